/*
 * Stores each received integer in the shared event-type state, acting as an Int callback.
 */
package com.soldadex.app.ui.event

import androidx.compose.runtime.MutableState

internal class EventPublishScreenEventTypeSetter(
    private val eventType: MutableState<Int>,
) : (Int) -> Unit {
    override fun invoke(value: Int) {
        eventType.value = value
    }
}
