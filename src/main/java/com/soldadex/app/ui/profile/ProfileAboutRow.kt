/*
 * Draws the profile's "about" row inside a Column and calls onOpenAbout when it is tapped. Being a
 * ColumnScope extension, it can only be placed inside a Column.
 */
package com.soldadex.app.ui.profile

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Info
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.soldadex.app.ui.components.RowItem
import com.soldadex.app.ui.theme.AppleBlue

@Composable
fun ColumnScope.ProfileAboutRow(onOpenAbout: () -> Unit) {
    // The icon has no content description, so screen readers rely on the row's text label.
    RowItem("关于邻语", null, { Icon(Icons.Default.Info, contentDescription = null, tint = AppleBlue, modifier = Modifier.size(20.dp)) }, true, onOpenAbout)
}
