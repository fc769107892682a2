/*
 * Resets the shared pending-delete id state to null each time it is invoked.
 */
package com.soldadex.app.ui.moment

import androidx.compose.runtime.MutableState

private class MomentClearDeleteAction(
    private val deleteMomentId: MutableState<Long?>,
) : () -> Unit {
    override fun invoke() {
        deleteMomentId.value = null
    }
}
