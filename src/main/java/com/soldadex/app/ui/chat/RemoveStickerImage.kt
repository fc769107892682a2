/*
 * Suspending helper that asks the sticker store to remove the image for a URL.
 */
package com.soldadex.app.ui.chat

import com.soldadex.app.data.local.StickerStore

internal suspend fun removeStickerImage(stickerStore: StickerStore, url: String) {
    stickerStore.removeImage(url)
}
