/*
 * Returns a click callback that stores the option's value as the selected type.
 */
package com.soldadex.app.ui.announcement

import androidx.compose.runtime.MutableState

internal fun typeSelectHandler(opt: AnnouncementTypeOption, type: MutableState<Int>): () -> Unit = { type.value = opt.value }
