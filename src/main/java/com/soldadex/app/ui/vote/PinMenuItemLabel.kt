package com.soldadex.app.ui.vote

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

import com.soldadex.app.data.model.GroupVote

/** 置顶/取消置顶菜单项文字 */
internal fun PinMenuItemLabel(currentDetail: GroupVote?): @Composable () -> Unit = {
        // A null detail counts as unpinned, so the pin label shows.
        Text(
            if (currentDetail?.isPinned == true) "取消置顶" else "置顶投票"
        )
}
