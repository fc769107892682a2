/*
 * Wraps a boolean state as a callback that sets it true on every call.
 */
package com.soldadex.app.ui.event

import androidx.compose.runtime.MutableState

private class EventListRationaleCallback(private val showRationale: MutableState<Boolean>) : () -> Unit {
    override fun invoke() {
        showRationale.value = true
    }
}
