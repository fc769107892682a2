/*
 * String callback that removes a sticker image by URL without suspending the caller.
 */
package com.soldadex.app.ui.chat

import com.soldadex.app.data.local.StickerStore
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

internal class RemoveStickerAction(
    private val scope: CoroutineScope,
    private val stickerStore: StickerStore,
) : (String) -> Unit {
    override fun invoke(url: String) {
        // The removal is launched asynchronously, so invoke returns before the store finishes, and
        // cancelling scope cancels it.
        scope.launch { removeStickerImage(stickerStore, url) }
    }
}
