package com.soldadex.app.data.model

/** 通用 ok 结果 */
data class OkResult(val ok: Boolean = false)
