/*
 * Flips the shared emoji panel visibility flag each time it is invoked.
 */
package com.soldadex.app.ui.moment

import androidx.compose.runtime.MutableState

internal class ToggleEmojiPanelAction(
    private val showEmojiPanel: MutableState<Boolean>
) : (() -> Unit) {
    override fun invoke() {
        showEmojiPanel.value = !showEmojiPanel.value
    }
}
