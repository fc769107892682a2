package com.soldadex.app.ui.moment

import androidx.compose.runtime.MutableState

private class ClearDeleteMomentAction(private val deleteMomentId: MutableState<Long?>) : () -> Unit {
    override fun invoke() {
        // Cancels the pending delete without touching the moment itself.
        deleteMomentId.value = null
    }
}
