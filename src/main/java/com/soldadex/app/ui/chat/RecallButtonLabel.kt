/*
 * Shows the Chinese label 撤回 (Recall) in the theme's red, for use inside a row such as a button.
 */
package com.soldadex.app.ui.chat

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

import com.soldadex.app.ui.theme.appleRed

@Composable
internal fun RowScope.RecallButtonLabel() {
    Text("撤回", color = appleRed)
}
