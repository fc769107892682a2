package com.soldadex.app.data.local

import android.content.Context
import androidx.datastore.preferences.core.edit
import androidx.datastore.preferences.core.stringPreferencesKey
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.map

/**
 * Images the user saved from the chat ("图片库"), kept on this device only: their URLs, newest
 * first, one per line.
 */
class StickerStore(private val context: Context) {

    companion object {
        private val STICKER_IMAGES = stringPreferencesKey("sticker_images")
    }

    val images: Flow<List<String>> =
        context.settingsDataStore.data.map { prefs -> prefs[STICKER_IMAGES].orEmpty().lines().filter { it.isNotBlank() } }

    /** Saving an image again moves it to the front instead of adding it twice. */
    suspend fun addImage(url: String) {
        context.settingsDataStore.edit { prefs ->
            val old = prefs[STICKER_IMAGES].orEmpty().lines().filter { it.isNotBlank() && it != url }
            prefs[STICKER_IMAGES] = (listOf(url) + old).joinToString("\n")
        }
    }

    suspend fun removeImage(url: String) {
        context.settingsDataStore.edit { prefs ->
            prefs[STICKER_IMAGES] = prefs[STICKER_IMAGES].orEmpty().lines().filter { it.isNotBlank() && it != url }.joinToString("\n")
        }
    }
}
