/*
 * Stores each received Boolean in the shared locating flag, so it works as a callback.
 */
package com.soldadex.app.ui.event

import androidx.compose.runtime.MutableState

internal class EventPublishScreenLocatingSetter(
    private val locating: MutableState<Boolean>,
) : (Boolean) -> Unit {
    override fun invoke(value: Boolean) {
        locating.value = value
    }
}
