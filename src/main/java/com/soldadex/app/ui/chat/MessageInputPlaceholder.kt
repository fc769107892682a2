/*
 * Supplies the chat input box's placeholder text at 13sp, called like a composable function.
 */
package com.soldadex.app.ui.chat

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.unit.sp

// 输入框占位文字
internal object MessageInputPlaceholder {
    @Composable
    operator fun invoke() = Text("说点什么\u2026", fontSize = 13.sp)
}
