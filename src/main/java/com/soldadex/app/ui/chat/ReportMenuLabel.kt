/*
 * Provides a red 14sp text label, drawn by invoking the object as a composable inside a Row scope.
 */
package com.soldadex.app.ui.chat

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.unit.sp
import com.soldadex.app.ui.theme.appleRed

// 举报按钮
internal object ReportMenuLabel {
    /**
     * The RowScope receiver limits calls to Row-like content lambdas, such as a button's content.
     */
    @Composable
    operator fun RowScope.invoke() = Text("举报", color = appleRed, fontSize = 14.sp)
}
