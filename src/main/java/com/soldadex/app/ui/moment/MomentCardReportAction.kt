/*
 * Same order for reporting: the more menu state is set to false first, then the report callback
 * runs.
 */
package com.soldadex.app.ui.moment

import androidx.compose.runtime.MutableState

internal class MomentCardReportAction(
    private val onReport: () -> Unit,
    private val showMoreMenu: MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() {
        showMoreMenu.value = false
        onReport()
    }
}
