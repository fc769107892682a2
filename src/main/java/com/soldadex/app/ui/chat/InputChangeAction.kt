package com.soldadex.app.ui.chat

import androidx.compose.runtime.MutableState
import androidx.compose.ui.text.input.TextFieldValue

@Suppress("FunctionName", "UNUSED")
internal class InputChangeAction(
    private val inputText: MutableState<TextFieldValue>,
    private val mentionQuery: MutableState<String>,
    private val showMentionPicker: MutableState<Boolean>
) : (TextFieldValue) -> Unit {
    override fun invoke(newValue: TextFieldValue) {
                        val oldText = chatScreenInputText(inputText).text
                        val newText = newValue.text
                        // Open the mention picker when exactly one '@' was just typed before the cursor
                        if (newText.length > oldText.length && newText.length - oldText.length == 1) {
                            // The selection end is taken as the cursor. An insert that lengthens
                            // the text by one also matches when it replaces a selection.
                            val cursorPos = newValue.selection.end
                            // cursorPos > 0 keeps the index from going negative.
                            if (cursorPos > 0 && newText[cursorPos - 1] == '@') {
                                // The query starts empty each time the picker opens.
                                setMentionQuery(mentionQuery, "")
                                setMentionPickerShown(showMentionPicker, true)
                            }
                        }
                        // The new value is always stored, and the '@' stays in the text. Storing
                        // comes last because the old text must be read before it is overwritten.
                        setChatScreenInputText(inputText, newValue)

    }
}
