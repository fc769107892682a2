package com.soldadex.app.ui.components

/**
 * A data class, so entries with the same key and label compare equal.
 */
private data class ReportReason(val key: Int, val label: String)
