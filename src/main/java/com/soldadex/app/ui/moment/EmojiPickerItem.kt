/*
 * Renders one emoji from a list as a padded, clickable cell in a lazy grid and reports the tapped
 * emoji through the callback.
 */
package com.soldadex.app.ui.moment

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.grid.LazyGridItemScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

@Composable
internal fun LazyGridItemScope.EmojiPickerItem(
    items: List<String>,
    index: Int,
    onEmojiSelected: (String) -> Unit,
) {
    // index must be within the bounds of items, or this read throws; the emoji is captured by the
    // click lambda.
    val emoji = items[index]
    Text(
        text = emoji,
        fontSize = 24.sp,
        modifier = Modifier
            .padding(4.dp)
            .clickable { onEmojiSelected(emoji) },
    )
}
