/*
 * Shows the fixed Chinese label 关闭 (Close) as row content, such as a button body.
 */
package com.soldadex.app.ui.chat

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

@Composable
internal fun RowScope.CloseButtonLabel() {
    Text("关闭")
}
