/*
 * Shows the Chinese label 发布 (Publish) in the theme's blue, for use inside a row such as a button.
 */
package com.soldadex.app.ui.chat

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

import com.soldadex.app.ui.theme.appleBlue

@Composable
internal fun RowScope.PublishButtonLabel() {
    Text("发布", color = appleBlue)
}
