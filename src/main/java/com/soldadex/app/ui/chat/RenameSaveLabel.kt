/*
 * Provides a composable lambda with a RowScope receiver showing fixed Chinese text tinted with the
 * theme's appleBlue color.
 */
package com.soldadex.app.ui.chat

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

import com.soldadex.app.ui.theme.appleBlue

internal object RenameSaveLabel {
    val content: @Composable RowScope.() -> Unit = {
        Text(text = "保存", color = appleBlue)
    }
}
