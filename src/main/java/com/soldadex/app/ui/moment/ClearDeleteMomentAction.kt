/*
 * Resets the stored moment id awaiting deletion to null when invoked as a callback.
 */
package com.soldadex.app.ui.moment

import androidx.compose.runtime.MutableState

internal class ClearDeleteMomentAction(private val deleteMomentId: MutableState<Long?>) : () -> Unit {
    override fun invoke() {
        deleteMomentId.value = null
    }
}
