/*
 * Holds one stored composable lambda that draws the rename dialog title as fixed 15sp semibold
 * Chinese text, styled like the announcement title.
 */
package com.soldadex.app.ui.chat

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.sp

internal object RenameDialogTitle {
    val content: @Composable () -> Unit = {
        Text(text = "修改群名称", fontSize = 15.sp, fontWeight = FontWeight.SemiBold)
    }
}
