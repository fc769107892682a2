package com.soldadex.app.ui.vote

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.items
import androidx.compose.runtime.State
import androidx.compose.ui.Modifier
import com.soldadex.app.data.model.GroupVote

/**
 * Builds the LazyColumn content: one row per vote keyed by its id, so ids must be unique, then one
 * footer row that is always added, even for an empty list.
 */
internal fun VoteListScreenLazyContent(
    list: State<List<GroupVote>>,
    onOpenDetail: (Long) -> Unit,
    isLoadingDelegate: State<Boolean>,
    hasMoreDelegate: State<Boolean>,
    viewModel: VoteViewModel
): Function1<LazyListScope, Unit> = { lazyColumn: LazyListScope ->
    val listState = list
    lazyColumn.items(
        items = listState.value,
        key = { vote: GroupVote -> vote.id }
    ) { vote ->
        VoteListItem(
            vote = vote,
            onOpenDetail = onOpenDetail
        )
    }
    // Footer reads the current state so it can show loading / load-more / empty hints
    lazyColumn.item {
        // Read inside the footer item, so list updates also refresh the empty flag.
        val listEmpty = listState.value.isEmpty()
        VoteListFooter(
            isLoading = isLoadingDelegate.value,
            hasMore = hasMoreDelegate.value,
            onLoad = viewModel::loadVotes,
            listEmpty = listEmpty,
            modifier = Modifier.fillMaxWidth()
        )
    }
}
