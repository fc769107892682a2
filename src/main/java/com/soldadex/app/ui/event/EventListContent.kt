/*
 * Renders events into a lazy list as cards, one per entry of displayList, then appends one footer;
 * an instance serves as the list's content lambda.
 */
package com.soldadex.app.ui.event

import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import com.soldadex.app.data.model.NearbyEvent

private class EventListContent(
    private val displayList: List<NearbyEvent>,
    private val selectedTab: MutableState<String>,
    private val onOpenDetail: (Long) -> Unit,
    private val viewModel: EventViewModel,
    private val loading: State<Boolean>,
    private val hasMore: State<Boolean>,
) : (LazyListScope) -> Unit {
    override fun invoke(lazyColumn: LazyListScope) {
        lazyColumn.items(
            count = displayList.size,
            key = { index -> displayList[index].eventId },
            contentType = { null },
        ) { idx ->
            val event = displayList[idx]
            // The flag is true only while the selected tab equals nearby.
            EventCard(event, selectedTab.value == "nearby", { onOpenDetail(event.eventId) }, { viewModel.toggleLike(event.eventId) })
        }
        lazyColumn.item { EventListFooter(displayList, loading, hasMore, viewModel) }
    }
}
