/*
 * Renders regions as selectable rows inside a lazy list. The class acts as a function of
 * LazyListScope, so an instance can be passed as a lazy column's content. Each call adds one row
 * per region, keys it with RegionIdKey, and sends row clicks to onSelect.
 */
package com.soldadex.app.ui.group

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.soldadex.app.data.model.Region
import com.soldadex.app.ui.theme.appleBlue

private class RegionItemContent(
    private val items: List<Region>,
    private val selectedRegion: Region?,
    private val onSelect: (Region) -> Unit
) : (LazyListScope) -> Unit {
    override fun invoke(scope: LazyListScope) {
        // Keying by id keeps per-row state, such as scroll position, with its region when the list
        // reorders. Ids must be unique across items, because lazy lists reject duplicate keys.
        scope.items(items, key = RegionIdKey) { region ->
            // The selected region is highlighted with a tinted background and accent text.
            val isSelected = selectedRegion?.id == region.id
            // Selection matches by id rather than by equality, so a different Region instance with
            // the same id still highlights. A null selectedRegion highlights no row.
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .background(if (isSelected) appleBlue.copy(alpha = 0.1f) else MaterialTheme.colorScheme.surface)
                    .clickable { onSelect(region) }
                    .padding(horizontal = 12.dp, vertical = 11.dp),
                horizontalArrangement = Arrangement.Start,
                verticalAlignment = Alignment.CenterVertically
            ) {
                Text(
                    text = region.name,
                    fontSize = 14.sp,
                    fontWeight = if (isSelected) FontWeight.Medium else FontWeight.Normal,
                    color = if (isSelected) appleBlue else MaterialTheme.colorScheme.onSurface,
                    maxLines = 1,
                    overflow = TextOverflow.Ellipsis
                )
            }
        }
    }
}
