/*
 * Switch callback that copies the new pinned flag straight into the isPinned state.
 */
package com.soldadex.app.ui.vote

import androidx.compose.runtime.MutableState

internal class PinnedChangeHandler(
    private val isPinned: MutableState<Boolean>
) : (Boolean) -> Unit {
    override fun invoke(pinned: Boolean) {
        isPinned.value = pinned
    }
}
