/*
 * Draws three tappable rows, each with a light grey ">" chevron on the right, separated by
 * dividers inset 16 dp from the start edge. Each tap goes straight to the matching callback passed
 * in, and no state is kept here.
 */
package com.soldadex.app.ui.profile

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.soldadex.app.ui.components.RowItem

/**
 * As an extension on ColumnScope it can only be called inside a Column, where the rows and
 * dividers stack in the order written.
 */
@Composable
fun ColumnScope.ProfileSectionContent(onOpenMyMoments: () -> Unit, onOpenFollowingMoments: () -> Unit, onOpenEventList: () -> Unit) {
    RowItem(
        title = "我的时刻",
        action = { Text(">", fontSize = 16.sp, color = Color(0xFFD1D5DB)) },
        ifRight = true,
        click = onOpenMyMoments
    )
    HorizontalDivider(modifier = Modifier.padding(start = 16.dp))
    RowItem(
        title = "我的关注",
        action = { Text(">", fontSize = 16.sp, color = Color(0xFFD1D5DB)) },
        ifRight = true,
        click = onOpenFollowingMoments
    )
    HorizontalDivider(modifier = Modifier.padding(start = 16.dp))
    RowItem(
        title = "我的事件",
        action = { Text(">", fontSize = 16.sp, color = Color(0xFFD1D5DB)) },
        ifRight = true,
        click = onOpenEventList
    )
}
