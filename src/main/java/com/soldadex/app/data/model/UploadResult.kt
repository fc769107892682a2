package com.soldadex.app.data.model

import com.google.gson.annotations.SerializedName

/** 上传结果 */
data class UploadResult(
    val url: String = "",
    @SerializedName("object_name") val objectName: String = ""
)
