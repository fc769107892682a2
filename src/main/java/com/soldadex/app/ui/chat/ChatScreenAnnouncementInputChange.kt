/*
 * Adapts the shared announcement input setter to the (String) -> Unit shape that a text field's
 * onValueChange expects, and forwards each edit unchanged.
 */
package com.soldadex.app.ui.chat

import androidx.compose.runtime.MutableState

internal class ChatScreenAnnouncementInputChange(
    private val announcementInputState: MutableState<String>,
) : (String) -> Unit {
    override fun invoke(text: String) {
        setChatScreenAnnouncementInput(announcementInputState, text)
    }
}
