/*
 * Draws the save button for a row, such as a top bar. Clicking it hands every form state and both
 * ids to doSave. The button is enabled only when canSave is true. While loading is true, a small
 * spinner replaces the label.
 */
package com.soldadex.app.ui.announcement

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.size
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.soldadex.app.ui.theme.appleBlue
import com.soldadex.app.ui.theme.appleSecondary

/**
 * loading is only read here, so something else must set it. isEdit is only forwarded to doSave.
 */
@Composable
internal fun RowScope.AnnouncementEditSaveAction(canSave: Boolean, isEdit: Boolean, viewModel: AnnouncementViewModel, groupId: Long, announcementId: Long, loading: State<Boolean>, title: MutableState<String>, content: MutableState<String>, type: MutableState<Int>, pinned: MutableState<Boolean>) {
    // The click reads the current values when it runs, because it receives the MutableState
    // holders, not copies of their values.
    TextButton(onClick = { doSave(isEdit, viewModel, groupId, announcementId, loading, title, content, type, pinned) }, enabled = canSave) {
        // If canSave is false, the text is shown in the secondary colour. While loading is true,
        // the spinner shows no matter what canSave is.
        if (loading.value) CircularProgressIndicator(modifier = Modifier.size(18.dp), color = appleBlue, strokeWidth = 2.dp) else Text("保存", color = if (canSave) appleBlue else appleSecondary, fontWeight = FontWeight.SemiBold)
    }
}
