/*
 * Gson-mapped result that reads the JSON key group_name into groupName.
 */
package com.soldadex.app.data.remote

import com.google.gson.annotations.SerializedName

data class GroupNameResult(
    @SerializedName("group_name") val groupName: String = ""
)
