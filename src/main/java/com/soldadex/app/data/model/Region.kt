/*
 * Describes a region by id, name, level and code, with a parent id that defaults to null.
 */
package com.soldadex.app.data.model

import com.google.gson.annotations.SerializedName

data class Region(
    val id: String = "",
    val name: String = "",
    val level: Int = 1,
    val code: String = "",
    @SerializedName("parent_id") val parentId: String? = null
)
