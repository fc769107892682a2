/*
 * Draws the rename dialog body: a hint line, a single-line text field bound to the shared rename
 * input, and a right-aligned character counter. The field and the counter both read that one
 * state, so both recompose on every edit.
 */
package com.soldadex.app.ui.chat

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.soldadex.app.ui.theme.appleSecondary

internal class RenameDialogTextContent(
    private val renameInput: MutableState<String>,
) : @Composable () -> Unit {
    @Composable
    override fun invoke() {
        Column(verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start) {
            Text(text = "修改后将在群内发送 @所有人 通知", color = appleSecondary, fontSize = 12.sp)
            Spacer(Modifier.height(8.dp))
            OutlinedTextField(
                value = renameInput.value,
                // Group names are capped at 50 characters
                onValueChange = { renameInput.value = it.take(50) },
                modifier = Modifier.fillMaxWidth(),
                placeholder = RenameInputPlaceholder.content,
                singleLine = true,
            )
            Spacer(Modifier.height(4.dp))
            // The counter reads the already-truncated value, so it never goes above 50/50. Pasting
            // a 60-character name stores only its first 50 characters and shows 50/50.
            Text(
                text = "${renameInput.value.length}/50",
                modifier = Modifier.align(Alignment.End),
                color = appleSecondary,
                fontSize = 11.sp,
            )
        }
    }
}
