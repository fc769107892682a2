/*
 * Draws the inside of the pin button: a 16dp pin icon, a 6dp gap, then a label chosen from the
 * announcement's pinned state. Content is a RowScope extension, so it can only be called inside a
 * row scope, such as a button's content.
 */
package com.soldadex.app.ui.announcement

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.PushPin
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import com.soldadex.app.data.model.GroupAnnouncement

/** 置顶按钮内容：图标 + 置顶 / 取消置顶 文字 */
class PinButtonContent(private val current: GroupAnnouncement) {
    @Composable
    fun RowScope.Content() {
        Icon(
            Icons.Default.PushPin,
            contentDescription = null,
            modifier = Modifier.size(16.dp)
        )
        Spacer(Modifier.width(6.dp))
        // The label names the action a click would take: a pinned announcement shows the unpin
        // text.
        Text(text = if (current.isPinned) "取消置顶" else "置顶")
    }
}
