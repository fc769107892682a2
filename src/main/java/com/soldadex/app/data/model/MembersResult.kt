/*
 * Holds a list of group members and a count, which Gson matches to JSON keys named members and
 * count.
 */
package com.soldadex.app.data.model

data class MembersResult(
    val members: List<GroupMember> = emptyList(),
    val count: Int = 0
)
