/*
 * Appends the chosen emoji to the end of the shared comment draft.
 */
package com.soldadex.app.ui.moment

import androidx.compose.runtime.MutableState

internal class AppendEmojiAction(
    private val commentText: MutableState<String>
) : ((String) -> Unit) {
    override fun invoke(emoji: String) {
        commentText.value += emoji
    }
}
