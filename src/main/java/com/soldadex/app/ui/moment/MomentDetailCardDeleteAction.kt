/*
 * Closes the more-options menu state first, then runs the supplied delete callback.
 */
package com.soldadex.app.ui.moment

import androidx.compose.runtime.MutableState

internal class MomentDetailCardDeleteAction(
    private val onDelete: () -> Unit,
    private val showMoreMenu: MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() {
        showMoreMenu.value = false
        onDelete()
    }
}
