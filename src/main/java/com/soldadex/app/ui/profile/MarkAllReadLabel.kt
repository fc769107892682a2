package com.soldadex.app.ui.profile

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.unit.sp

/**
 * 「全部已读」文字按钮的内容，使用主题主色。
 */
internal val markAllReadLabel: @Composable RowScope.() -> Unit = {
                        Text("全部已读", color = MaterialTheme.colorScheme.primary, fontSize = 14.sp)
                    }
