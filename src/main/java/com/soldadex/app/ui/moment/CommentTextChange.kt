/*
 * Writes each new text straight into the shared comment text state, replacing the old value.
 */
package com.soldadex.app.ui.moment

import androidx.compose.runtime.MutableState

internal class CommentTextChange(private val commentText: MutableState<String>) : (String) -> Unit {
    override fun invoke(text: String) {
        commentText.value = text
    }
}
