/*
 * Supplies one stored composable lambda that draws fixed 13sp Chinese placeholder text for the
 * rename input.
 */
package com.soldadex.app.ui.chat

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.unit.sp

internal object RenameInputPlaceholder {
    val content: @Composable () -> Unit = {
        Text(text = "请输入新的群名称", fontSize = 13.sp)
    }
}
