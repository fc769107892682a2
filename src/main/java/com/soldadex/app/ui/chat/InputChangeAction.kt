package com.soldadex.app.ui.chat

import androidx.compose.runtime.MutableState
import androidx.compose.ui.text.input.TextFieldValue

@Suppress("FunctionName", "UNUSED")
internal class InputChangeAction(
    private val inputTextDelegate: MutableState<TextFieldValue>,
    private val mentionQueryDelegate: MutableState<String>,
    private val showMentionPickerDelegate: MutableState<Boolean>
) : (TextFieldValue) -> Unit {
    override fun invoke(newValue: TextFieldValue) {
                        val oldInline = chatScreenInputText(inputTextDelegate).text
                        val newInline = newValue.text
                        // Open the mention picker when exactly one '@' was just typed before the cursor
                        if (newInline.length > oldInline.length && newInline.length - oldInline.length == 1) {
                            // The selection end is taken as the cursor. An insert that lengthens
                            // the text by one also matches when it replaces a selection.
                            val cursorPos = newValue.selection.end
                            // cursorPos > 0 keeps the index from going negative.
                            if (cursorPos > 0 && newInline[cursorPos - 1] == '@') {
                                // The query starts empty each time the picker opens.
                                setMentionQuery(mentionQueryDelegate, "")
                                setMentionPickerShown(showMentionPickerDelegate, true)
                            }
                        }
                        // The new value is always stored, and the '@' stays in the text. Storing
                        // comes last because the old text must be read before it is overwritten.
                        setChatScreenInputText( inputTextDelegate, newValue)

    }
}
