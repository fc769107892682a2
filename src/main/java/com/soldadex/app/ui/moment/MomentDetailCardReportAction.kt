/*
 * Closes the more-options menu state first, then runs the supplied report callback.
 */
package com.soldadex.app.ui.moment

import androidx.compose.runtime.MutableState

internal class MomentDetailCardReportAction(
    private val onReport: () -> Unit,
    private val showMoreMenu: MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() {
        showMoreMenu.value = false
        onReport()
    }
}
