/*
 * Callable for the emoji panel that appends the chosen emoji to the end of the input, ignoring the
 * current cursor position.
 */
package com.soldadex.app.ui.chat

import androidx.compose.runtime.MutableState
import androidx.compose.ui.text.TextRange
import androidx.compose.ui.text.input.TextFieldValue

// 表情面板点击回调：追加到输入末尾
internal class InsertEmojiAction(
    private val inputText: MutableState<TextFieldValue>,
) : (String) -> Unit {
    override fun invoke(emoji: String) {
        val newText = inputText.value.text + emoji
        // Caret moves to the end, e.g. "hi" plus a one-char emoji gives length 3 with caret at 3.
        inputText.value = TextFieldValue(newText, TextRange(newText.length))
    }
}
