/*
 * Wraps the doSave call in a no-argument lambda, ready to use as an onClick.
 */
package com.soldadex.app.ui.announcement

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State

/**
 * Each state holder is passed through unchanged, so doSave sees the values as they are when
 * clicked.
 */
internal fun saveClickHandler(isEdit: Boolean, viewModel: AnnouncementViewModel, groupId: Long, announcementId: Long, loading: State<Boolean>, title: MutableState<String>, content: MutableState<String>, type: MutableState<Int>, pinned: MutableState<Boolean>): () -> Unit = {
    doSave(isEdit, viewModel, groupId, announcementId, loading, title, content, type, pinned)
}
