/*
 * Shows the semibold 15 sp title 撤回消息 (Recall message); unlike the button labels, it needs no row
 * scope.
 */
package com.soldadex.app.ui.chat

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.sp

@Composable
internal fun RecallMessageTitle() {
    Text("撤回消息", fontSize = 15.sp, fontWeight = FontWeight.SemiBold)
}
