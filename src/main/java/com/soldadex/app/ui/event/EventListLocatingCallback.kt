/*
 * Wraps a boolean state as a callback that stores each value it receives.
 */
package com.soldadex.app.ui.event

import androidx.compose.runtime.MutableState

private class EventListLocatingCallback(private val locating: MutableState<Boolean>) : (Boolean) -> Unit {
    override fun invoke(value: Boolean) {
        locating.value = value
    }
}
