/*
 * Callback that shows the more-actions menu by setting its shared visibility flag to true.
 */
package com.soldadex.app.ui.vote

import androidx.compose.runtime.MutableState

/** 打开投票详情页操作菜单回调 */
private class OpenMoreMenu(private val showMoreMenu: MutableState<Boolean>) : () -> Unit {

    override fun invoke() {
        showMoreMenu.value = true
    }
}
