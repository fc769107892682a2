package com.soldadex.app.ui.tag

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.soldadex.app.ui.components.EmptyBox
import com.soldadex.app.ui.theme.AppleBlue

// Empty-list placeholder item
internal val TagDetailEmptyItem: @Composable LazyItemScope.() -> Unit = {
            EmptyBox("还没有相关时刻", Modifier.padding(top = 40.dp))
        }

// "Load more" button label
internal val TagDetailLoadMoreText: @Composable RowScope.() -> Unit = {
                Text("加载更多", color = AppleBlue, fontSize = 13.sp)
            }
