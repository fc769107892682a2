/*
 * Stores each received string in the shared content state, so it can serve as a text callback.
 */
package com.soldadex.app.ui.event

import androidx.compose.runtime.MutableState

internal class EventPublishScreenContentSetter(
    private val content: MutableState<String>,
) : (String) -> Unit {
    override fun invoke(value: String) {
        content.value = value
    }
}
