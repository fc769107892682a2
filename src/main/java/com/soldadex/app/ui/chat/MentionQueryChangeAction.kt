/*
 * Wraps a mention-query MutableState as a String callback that passes each new query, with that
 * state, to setMentionQuery.
 */
package com.soldadex.app.ui.chat

import androidx.compose.runtime.MutableState

@Suppress("FunctionName", "UNUSED")
internal class MentionQueryChangeAction(
    private val mentionQuery: MutableState<String>
) : (String) -> Unit {
    override fun invoke(query: String) {
        setMentionQuery(mentionQuery, query)
                    }

}
