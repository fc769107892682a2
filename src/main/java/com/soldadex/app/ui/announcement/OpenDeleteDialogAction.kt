/*
 * A no-argument callback that shows the delete dialog by setting shared state to true.
 */
package com.soldadex.app.ui.announcement

import androidx.compose.runtime.MutableState

/** 打开删除确认对话框 */
class OpenDeleteDialogAction(private val showDeleteDialog: MutableState<Boolean>) : () -> Unit {
    override fun invoke() { showDeleteDialog.value = true }
}
