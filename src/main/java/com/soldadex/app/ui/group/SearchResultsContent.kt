/*
 * Adds one MessageSearchResultCard per search hit to a lazy list, keyed by msgId. Tapping a card
 * passes that message's groupId to onEnterGroup. The current list is read from messageResults on
 * each call.
 */
package com.soldadex.app.ui.group

import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.items
import androidx.compose.runtime.State
import com.soldadex.app.data.model.SearchResultMessage

private class SearchResultsContent(
    private val messageResults: State<List<SearchResultMessage>>,
    private val onEnterGroup: (Long) -> Unit
) : (LazyListScope) -> Unit {
    override fun invoke(scope: LazyListScope) {
        scope.items(messageResults.value, key = { it.msgId }) { msg ->
            MessageSearchResultCard(msg) { onEnterGroup(msg.groupId) }
        }
    }
}
