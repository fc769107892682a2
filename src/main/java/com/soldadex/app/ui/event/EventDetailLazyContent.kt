/*
 * Fills a lazy list for one event in a fixed order: header, optional content card, optional image
 * row, then the meta card.
 */
package com.soldadex.app.ui.event

import androidx.compose.foundation.lazy.LazyListScope
import com.soldadex.app.data.model.NearbyEvent

internal data class EventDetailLazyContent(
    private val event: NearbyEvent
) : (LazyListScope) -> Unit {
    override fun invoke(lazyColumn: LazyListScope) {
        lazyColumn.item {
            EventDetailHeader(event = event)
        }
        // Content made only of whitespace counts as blank, so no card is added.
        if (event.content.isNotBlank()) {
            lazyColumn.item {
                EventContentCard(event = event)
            }
        }
        // An empty image list adds no row.
        if (event.images.isNotEmpty()) {
            lazyColumn.item {
                EventImagesRow(images = event.images)
            }
        }
        lazyColumn.item {
            EventMetaCard(event = event)
        }
    }
}
