/*
 * Adds two icon buttons to a row, in this order: a bold "#" text button that calls
 * onOpenTagSquare, then an add icon that calls onOpenPublish.
 */
package com.soldadex.app.ui.moment

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Add
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.text.font.FontWeight

@Composable
internal fun RowScope.MomentTabTopBarActions(
    onOpenTagSquare: () -> Unit,
    onOpenPublish: () -> Unit,
) {
    IconButton(onClick = onOpenTagSquare) {
        Text("#", style = MaterialTheme.typography.titleMedium, fontWeight = FontWeight.Bold)
    }
    IconButton(onClick = onOpenPublish) {
        // Accessibility services read this content description, since the button shows only an
        // icon.
        Icon(Icons.Default.Add, contentDescription = "发布说说")
    }
}
