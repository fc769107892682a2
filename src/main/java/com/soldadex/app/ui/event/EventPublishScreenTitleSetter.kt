/*
 * Stores each received string in the shared title state, for use as a callback.
 */
package com.soldadex.app.ui.event

import androidx.compose.runtime.MutableState

internal class EventPublishScreenTitleSetter(
    private val title: MutableState<String>,
) : (String) -> Unit {
    override fun invoke(value: String) {
        title.value = value
    }
}
