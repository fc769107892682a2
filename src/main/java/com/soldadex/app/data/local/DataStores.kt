/*
 * Declares two Preferences DataStores as Context extensions; the delegate gives one shared
 * instance per file name.
 */
package com.soldadex.app.data.local

import android.content.Context
import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.preferencesDataStore

val Context.userStore: DataStore<Preferences> by preferencesDataStore(name = "user_store")
val Context.settingsDataStore: DataStore<Preferences> by preferencesDataStore(name = "settings")
