/*
 * Shows the Chinese label 删除 (Delete) in the theme's red at 14 sp; the RowScope receiver limits it
 * to row content.
 */
package com.soldadex.app.ui.chat

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.unit.sp

import com.soldadex.app.ui.theme.appleRed

@Composable
internal fun RowScope.DeleteButtonLabel() {
    Text("删除", color = appleRed, fontSize = 14.sp)
}
