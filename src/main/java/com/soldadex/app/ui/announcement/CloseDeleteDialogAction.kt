/*
 * A no-argument callback that hides the delete dialog by clearing shared state.
 */
package com.soldadex.app.ui.announcement

import androidx.compose.runtime.MutableState

/** 关闭删除确认对话框 */
class CloseDeleteDialogAction(private val showDeleteDialog: MutableState<Boolean>) : () -> Unit {
    override fun invoke() { showDeleteDialog.value = false }
}
