/*
 * Wraps OutlinedTextField with a plain-string API: empty label or placeholder strings mean no slot
 * at all, and one password flag drives both masking and keyboard type. The field is stateless, so
 * the caller holds the value and applies each change passed to onValueChange.
 */
package com.soldadex.app.ui.components

import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.text.input.VisualTransformation

/** Text field; [isPassword] hides the text. */
@Composable
fun AppleTextField(
    value: String,
    onValueChange: (String) -> Unit,
    label: String = "",
    modifier: Modifier = Modifier.fillMaxWidth(),
    placeholder: String = "",
    isPassword: Boolean = false,
    imeDone: Boolean = false,
    singleLine: Boolean = true,
) {
    // An empty label or placeholder becomes a null slot, so no empty Text is drawn; imeDone only
    // sets the Done key, and no keyboard action handler is attached here.
    OutlinedTextField(
        value = value,
        onValueChange = onValueChange,
        modifier = modifier,
        label = if (label.isNotEmpty()) ({ Text(label) }) else null,
        placeholder = if (placeholder.isNotEmpty()) ({ Text(placeholder) }) else null,
        singleLine = singleLine,
        visualTransformation = if (isPassword) PasswordVisualTransformation() else VisualTransformation.None,
        keyboardOptions = KeyboardOptions(
            keyboardType = if (isPassword) KeyboardType.Password else KeyboardType.Text,
            imeAction = if (imeDone) ImeAction.Done else ImeAction.Default,
        ),
    )
}
