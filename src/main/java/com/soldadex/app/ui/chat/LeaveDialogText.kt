package com.soldadex.app.ui.chat

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.unit.sp

// 退群确认弹窗文本
internal object LeaveDialogText {
    /**
     * The operator invoke lets callers write LeaveDialogText() like a stateless composable.
     */
    @Composable
    operator fun invoke() = Text("确定要退出该群聊吗？", fontSize = 14.sp)
}
