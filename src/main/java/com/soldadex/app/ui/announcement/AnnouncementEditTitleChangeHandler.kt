/*
 * Returns a callback that stores every edited title in its state.
 */
package com.soldadex.app.ui.announcement

import androidx.compose.runtime.MutableState

internal fun titleChangeHandler(title: MutableState<String>): (String) -> Unit = { title.value = it }
