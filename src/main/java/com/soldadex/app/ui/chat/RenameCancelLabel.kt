/*
 * Provides a composable lambda with a RowScope receiver showing fixed Chinese text, so it fits
 * Row-scoped slots.
 */
package com.soldadex.app.ui.chat

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

internal object RenameCancelLabel {
    val content: @Composable RowScope.() -> Unit = {
        Text(text = "取消")
    }
}
