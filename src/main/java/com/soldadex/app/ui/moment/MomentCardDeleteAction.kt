/*
 * Hides the card's more menu by setting its shared state to false, then runs the delete callback.
 */
package com.soldadex.app.ui.moment

import androidx.compose.runtime.MutableState

internal class MomentCardDeleteAction(
    private val onDelete: () -> Unit,
    private val showMoreMenu: MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() {
        showMoreMenu.value = false
        onDelete()
    }
}
