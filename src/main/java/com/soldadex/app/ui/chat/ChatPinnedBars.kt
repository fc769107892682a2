package com.soldadex.app.ui.chat

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.PushPin
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.soldadex.app.ui.theme.appleBlue
import com.soldadex.app.ui.theme.appleOrange

/** The group's pinned announcement and pinned vote, above the messages; a tap opens it. */
@Composable
internal fun ChatPinnedBars(viewModel: ChatViewModel, onOpenAnnouncement: (Long) -> Unit, onOpenVote: (Long) -> Unit) {
    val announcement by viewModel.pinnedAnnouncement.collectAsState()
    val vote by viewModel.pinnedVote.collectAsState()
    announcement?.let { a -> PinnedBar("公告", a.title.ifBlank { a.content }, appleOrange) { onOpenAnnouncement(a.announcementId) } }
    vote?.let { v -> PinnedBar("投票", v.title, appleBlue) { onOpenVote(v.voteId) } }
}

@Composable
private fun PinnedBar(tag: String, text: String, color: Color, onClick: () -> Unit) {
    Row(
        Modifier.fillMaxWidth().clickable(onClick = onClick).background(color.copy(alpha = 0.08f))
            .padding(horizontal = 12.dp, vertical = 8.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Icon(Icons.Default.PushPin, contentDescription = null, modifier = Modifier.size(14.dp), tint = color)
        Spacer(Modifier.width(6.dp))
        Text(tag, fontSize = 12.sp, color = color, fontWeight = FontWeight.SemiBold)
        Spacer(Modifier.width(8.dp))
        Text(text, fontSize = 13.sp, maxLines = 1, overflow = TextOverflow.Ellipsis, modifier = Modifier.weight(1f))
    }
}
