/*
 * Callback that hides the more-actions menu by clearing its shared visibility flag.
 */
package com.soldadex.app.ui.vote

import androidx.compose.runtime.MutableState

/** 关闭投票详情页操作菜单回调 */
private class CloseMoreMenu(private val showMoreMenu: MutableState<Boolean>) : () -> Unit {

    override fun invoke() {
        showMoreMenu.value = false
    }
}
