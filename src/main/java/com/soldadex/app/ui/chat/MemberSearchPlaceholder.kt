package com.soldadex.app.ui.chat

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.unit.sp

// 搜索成员占位文字
internal object MemberSearchPlaceholder {
    /**
     * Block body returns Unit like the expression-bodied siblings; with no receiver, any
     * placeholder slot accepts it.
     */
    @Composable
    operator fun invoke() {
        Text("搜索成员", fontSize = 13.sp)
    }
}
