package com.soldadex.app.ui.chat

/**
 * Shared callback that does nothing, for slots that require an action.
 */
private object EmptyCallback : () -> Unit {
    override fun invoke() = Unit
}
