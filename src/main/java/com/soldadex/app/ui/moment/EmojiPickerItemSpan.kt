/*
 * Adapts a per-item span function to the index-based form a lazy grid takes by looking up the
 * emoji first.
 */
package com.soldadex.app.ui.moment

import androidx.compose.foundation.lazy.grid.GridItemSpan
import androidx.compose.foundation.lazy.grid.LazyGridItemSpanScope

private class EmojiPickerItemSpan(
    private val span: LazyGridItemSpanScope.(item: String) -> GridItemSpan,
    private val items: List<String>,
) : (LazyGridItemSpanScope, Int) -> GridItemSpan {
    /**
     * span is an extension lambda, so scope is passed as its receiver.
     */
    override fun invoke(scope: LazyGridItemSpanScope, index: Int): GridItemSpan = span(scope, items[index])
}
