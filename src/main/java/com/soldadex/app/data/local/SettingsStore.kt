/*
 * Exposes notification and sound preferences as Flows backed by the settingsDataStore preferences
 * DataStore, with suspend setters that each write one key. Every flow maps the whole preferences
 * snapshot, so a write to any key makes all three re-emit, possibly with unchanged values.
 */
package com.soldadex.app.data.local

import android.content.Context
import androidx.datastore.preferences.core.booleanPreferencesKey
import androidx.datastore.preferences.core.edit
import androidx.datastore.preferences.core.stringPreferencesKey
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.map

class SettingsStore(private val context: Context) {

    companion object {
        private val NOTIFICATION_ENABLED = booleanPreferencesKey("notification_enabled")
        private val SOUND_ENABLED = booleanPreferencesKey("sound_enabled")
        private val SOUND_URI = stringPreferencesKey("sound_uri")
    }

    /**
     * A missing key reads as true, so notifications and sound count as enabled until first turned
     * off.
     */
    val notificationEnabled: Flow<Boolean> =
        context.settingsDataStore.data.map { it[NOTIFICATION_ENABLED] ?: true }

    val soundEnabled: Flow<Boolean> =
        context.settingsDataStore.data.map { it[SOUND_ENABLED] ?: true }

    /**
     * An unset sound URI yields an empty string rather than null.
     */
    val soundUri: Flow<String> =
        context.settingsDataStore.data.map { it[SOUND_URI] ?: "" }

    /**
     * Suspends until the edit is written; it touches no other key.
     */
    suspend fun setNotificationEnabled(enabled: Boolean) {
        context.settingsDataStore.edit { it[NOTIFICATION_ENABLED] = enabled }
    }

    suspend fun setSoundEnabled(enabled: Boolean) {
        context.settingsDataStore.edit { it[SOUND_ENABLED] = enabled }
    }

    suspend fun setSoundUri(uri: String) {
        context.settingsDataStore.edit { it[SOUND_URI] = uri }
    }
}
