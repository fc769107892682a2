package com.soldadex.app.ui.components

/**
 * A data class, so entries with the same key and label compare equal.
 */
internal data class ReportReason(val key: Int, val label: String)

/** The reasons a report can give; key is the reason code the server takes. */
internal val reportReasons = listOf(
    ReportReason(1, "垃圾广告"),
    ReportReason(2, "色情低俗"),
    ReportReason(3, "违法违规"),
    ReportReason(4, "人身攻击"),
    ReportReason(5, "诈骗信息"),
    ReportReason(6, "其他"),
)
