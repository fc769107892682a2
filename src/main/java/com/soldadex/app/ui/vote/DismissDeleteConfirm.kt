/*
 * Dismisses the delete confirmation by clearing its shared flag; nothing is deleted.
 */
package com.soldadex.app.ui.vote

import androidx.compose.runtime.MutableState

/** 删除投票确认弹窗关闭回调 */
private class DismissDeleteConfirm(
    private val showDeleteConfirm: MutableState<Boolean>,
) : () -> Unit {

    override fun invoke() {
        showDeleteConfirm.value = false
    }
}
