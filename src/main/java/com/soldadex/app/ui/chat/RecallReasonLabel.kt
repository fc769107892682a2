/*
 * Shows the 13 sp label 撤回原因（选填）, which marks the recall reason as optional.
 */
package com.soldadex.app.ui.chat

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.unit.sp

@Composable
internal fun RecallReasonLabel() {
    Text("撤回原因（选填）", fontSize = 13.sp)
}
