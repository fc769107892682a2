/*
 * Shows the fixed Chinese label 取消 (Cancel) as row content, such as a button body.
 */
package com.soldadex.app.ui.chat

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

@Composable
internal fun RowScope.CancelButtonLabel() {
    Text("取消")
}
