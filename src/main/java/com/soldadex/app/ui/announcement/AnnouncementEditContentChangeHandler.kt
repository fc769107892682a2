/*
 * Returns a callback that writes each edited content string into the shared state.
 */
package com.soldadex.app.ui.announcement

import androidx.compose.runtime.MutableState

internal fun contentChangeHandler(content: MutableState<String>): (String) -> Unit = { content.value = it }
