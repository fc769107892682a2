/*
 * Supplies the recall action's label as one reusable composable: red 14 sp text reading 撤回.
 */
package com.soldadex.app.ui.chat

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.unit.sp

import com.soldadex.app.ui.theme.appleRed

/** 撤回按钮 */
internal object RecallMenuLabel {
    /**
     * The RowScope receiver lets it fill a button's content slot directly.
     */
    val content: @Composable RowScope.() -> Unit = {
        Text(
            "撤回",
            color = appleRed,
            fontSize = 14.sp,
        )
    }
}
