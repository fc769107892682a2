package com.soldadex.app.ui.chat

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.sp

// 成员信息标题
internal object MemberInfoTitle {
    /**
     * With no receiver, it fits any plain composable slot, such as a dialog title.
     */
    @Composable
    operator fun invoke() = Text("成员信息", fontSize = 15.sp, fontWeight = FontWeight.SemiBold)
}
