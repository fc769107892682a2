/*
 * Returns a callback that copies the toggled pinned flag into its state.
 */
package com.soldadex.app.ui.announcement

import androidx.compose.runtime.MutableState

internal fun pinnedChangeHandler(pinned: MutableState<Boolean>): (Boolean) -> Unit = { pinned.value = it }
