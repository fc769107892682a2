/*
 * Cancel path of the close confirmation: it clears the shared flag without contacting the view
 * model.
 */
package com.soldadex.app.ui.vote

import androidx.compose.runtime.MutableState

/**
 * 投票详情页关闭确认回调。
 */
internal class DismissCloseConfirmAction(
    private val showCloseConfirm: MutableState<Boolean>
) : () -> Unit {
    override fun invoke() {
        showCloseConfirm.value = false
    }
}
