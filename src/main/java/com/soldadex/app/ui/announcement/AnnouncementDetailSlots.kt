/*
 * Top-level composable lambdas stored as vals, so each read returns the same lambda instance on
 * every recomposition. Plain `() -> Unit` values fit slots such as a dialog's title and text,
 * while the `RowScope.() -> Unit` ones need a RowScope receiver, such as a Row-based button
 * content slot. Every row label goes through DetailLabel, so all info rows share one width, color
 * and size.
 */
package com.soldadex.app.ui.announcement

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material.icons.filled.Edit
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.soldadex.app.ui.components.Avatar
import com.soldadex.app.ui.theme.appleBlue
import com.soldadex.app.ui.theme.appleRed
import com.soldadex.app.ui.theme.appleSecondary

/**
 * Fixed slot contents of AnnouncementDetailScreen: dialog texts, row labels and button contents
 */
internal val deleteDialogTitle: @Composable () -> Unit = { Text("删除公告") }
internal val deleteDialogText: @Composable () -> Unit = { Text("删除后无法恢复，确定要删除这条公告吗？") }
internal val publisherLabel: @Composable () -> Unit = { DetailLabel("发布者") }
/**
 * The url is fixed at null, so this slot carries no image specific to an announcement.
 */
internal val publisherAvatar: @Composable () -> Unit = { Avatar(url = null, size = 20) }
internal val createTimeLabel: @Composable () -> Unit = { DetailLabel("发布时间") }
internal val deleteIcon: @Composable () -> Unit = {
    Icon(Icons.Default.Delete, null, Modifier.size(18.dp), tint = appleRed)
}
/**
 * Reuses deleteIcon rather than repeating the Icon call, so this button and any other use of
 * deleteIcon keep the same 18dp size and red tint, followed by a 4dp gap and red text.
 */
internal val deleteButtonContent: @Composable RowScope.() -> Unit = {
    deleteIcon()
    Spacer(Modifier.width(4.dp))
    Text("删除", color = appleRed)
}
internal val cancelButtonLabel: @Composable RowScope.() -> Unit = { Text("取消") }
/**
 * Red text only, with no icon, unlike deleteButtonContent.
 */
internal val confirmDeleteButtonLabel: @Composable RowScope.() -> Unit = { Text("删除", color = appleRed) }
/**
 * Same icon, gap and text layout as deleteButtonContent, written inline and tinted appleBlue.
 */
internal val editButtonContent: @Composable RowScope.() -> Unit = {
    Icon(Icons.Default.Edit, null, Modifier.size(18.dp), tint = appleBlue)
    Spacer(Modifier.width(4.dp))
    Text("编辑", color = appleBlue)
}
internal val updateTimeLabel: @Composable () -> Unit = { DetailLabel("更新时间") }
internal val typeLabel: @Composable () -> Unit = { DetailLabel("类型") }

/** Label of one info row; the 72dp width lines the values up in one column. */
@Composable
private fun DetailLabel(text: String) {
    // The appleSecondary color and 13sp size are shared by every label that calls this function.
    Text(text, modifier = Modifier.width(72.dp), color = appleSecondary, fontSize = 13.sp)
}
