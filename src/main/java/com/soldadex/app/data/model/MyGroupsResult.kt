/*
 * Pairs a MyGroupItem list with a count that Gson reads separately from the list size.
 */
package com.soldadex.app.data.model

data class MyGroupsResult(
    val list: List<MyGroupItem> = emptyList(),
    val count: Int = 0
)
