/*
 * On invoke, passes the captured event's id to the view model's toggleLike method.
 */
package com.soldadex.app.ui.event

import com.soldadex.app.data.model.NearbyEvent

internal data class ToggleLikeAction(
    private val viewModel: EventViewModel,
    private val event: NearbyEvent
) : () -> Unit {
    override fun invoke() {
        viewModel.toggleLike(event.eventId)
    }
}
