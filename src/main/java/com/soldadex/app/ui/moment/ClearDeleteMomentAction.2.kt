package com.soldadex.app.ui.moment

import androidx.compose.runtime.MutableState

internal class ClearDeleteMomentAction(
    private val deleteMomentId: MutableState<Long?>
) : Function0<Unit> {
    /**
     * Dismissal only clears the pending id; no delete is requested.
     */
    override fun invoke() {
        deleteMomentId.value = null
    }
}
