/*
 * Gson-mapped moment tag; SerializedName maps its snake_case JSON keys onto camelCase properties.
 */
package com.soldadex.app.data.model

import com.google.gson.annotations.SerializedName

/**
 * Because every parameter has a default, keys missing from the JSON keep zero, empty or false
 * values.
 */
data class MomentTag(
    @SerializedName("tag_id") val tagId: Long = 0,
    val name: String = "",
    val description: String = "",
    val cover: String = "",
    @SerializedName("moment_count") val momentCount: Int = 0,
    @SerializedName("view_count") val viewCount: Int = 0,
    @SerializedName("is_hot") val isHot: Boolean = false
)
