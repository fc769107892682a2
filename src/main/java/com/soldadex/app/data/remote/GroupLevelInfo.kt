/*
 * Gson model of a group's level and activity score; level defaults to 1.
 */
package com.soldadex.app.data.remote

import com.google.gson.annotations.SerializedName

data class GroupLevelInfo(
    @SerializedName("group_id") val groupId: Long = 0,
    val level: Int = 1,
    @SerializedName("activity_score") val activityScore: Int = 0
)
