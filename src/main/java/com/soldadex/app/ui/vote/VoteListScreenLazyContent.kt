package com.soldadex.app.ui.vote

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.items
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.State
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.soldadex.app.data.model.GroupVote
import com.soldadex.app.ui.components.LoadingBox

/**
 * Returns a LazyColumn builder: one card per vote, keyed by voteId so cards keep their identity as
 * pages are appended, then one footer item.
 */
internal fun VoteListScreenLazyContent(
    list: State<List<GroupVote>>,
    onOpenDetail: (Long) -> Unit,
    isLoading: State<Boolean>,
    hasMore: State<Boolean>,
    viewModel: VoteViewModel
): (LazyListScope) -> Unit = { lazyColumn: LazyListScope ->
    lazyColumn.items(
        items = list.value,
        key = { vote: GroupVote -> vote.voteId }
    ) { vote ->
        VoteCard(
            vote = vote,
            onClick = { onOpenDetail(vote.voteId) }
        )
    }
    // Footer reads the current state so it can show loading / load-more / empty hints
    lazyColumn.item {
        // With an empty list, the footer never asks for another page.
        val listEmpty = list.value.isEmpty()
        VoteListFooter(
            isLoading = isLoading.value,
            hasMore = hasMore.value,
            onLoad = viewModel::loadMore,
            listEmpty = listEmpty,
            modifier = Modifier.fillMaxWidth()
        )
    }
}

/** The list's end: asks for the next page while more remain, with a spinner while one loads. */
@Composable
internal fun VoteListFooter(isLoading: Boolean, hasMore: Boolean, onLoad: () -> Unit, listEmpty: Boolean, modifier: Modifier) {
    // Keyed on Unit, the effect runs once each time this branch enters composition, for example
    // when the footer scrolls into view, and skips the call if a load was already running at that
    // moment.
    if (hasMore && !listEmpty) LaunchedEffect(Unit) { if (!isLoading) onLoad() }
    // The 48 dp height is chained onto the caller's full-width modifier.
    if (isLoading) LoadingBox(modifier.height(48.dp))
}
