/*
 * Adapts the event-list callback into a no-argument function object that forwards each call.
 */
package com.soldadex.app.ui.profile

internal class EventListClick(
    private val onOpenEventList: () -> Unit
) : () -> Unit {
    override fun invoke() {
        onOpenEventList()
    }
}
