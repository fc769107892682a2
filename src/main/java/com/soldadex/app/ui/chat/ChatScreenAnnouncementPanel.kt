/*
 * Composable that shows the group's current announcement and its time, or a fallback line when
 * there is none. For admins it adds an editable field bound to the shared announcement input
 * state. Group info is read through chatScreenGroupInfo from the State it is given. The text field
 * reads and writes the same MutableState that the announcement dismiss handler clears.
 */
package com.soldadex.app.ui.chat

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.soldadex.app.data.model.GroupInfo
import com.soldadex.app.ui.theme.appleSecondary

internal class ChatScreenAnnouncementPanel(
    private val isAdmin: Boolean,
    private val groupInfoState: State<GroupInfo?>,
    private val announcementInputState: MutableState<String>,
) : @Composable () -> Unit {
    @Composable
    override fun invoke() {
        Column(
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start,
        ) {
            // A null group info gives an empty string here, which sends rendering to the fallback
            // branch below.
            val currentAnnouncement = chatScreenGroupInfo(groupInfoState)?.announcement ?: ""
            // isNotBlank treats a whitespace-only announcement such as "  " the same as no
            // announcement, so the fallback text is shown.
            if (currentAnnouncement.isNotBlank()) {
                Text("\u5f53\u524d\u516c\u544a\uff1a", fontSize = 12.sp, color = appleSecondary)
                Text(currentAnnouncement, fontSize = 13.sp)
                Spacer(modifier = Modifier.height(8.dp))
                // The time line sits inside the non-blank branch, so a timestamp with a blank
                // announcement is never displayed.
                val time = chatScreenGroupInfo(groupInfoState)?.announcementTime ?: ""
                if (time.isNotBlank()) {
                    Text("\u53d1\u5e03\u65f6\u95f4\uff1a$time", fontSize = 11.sp, color = appleSecondary)
                    Spacer(modifier = Modifier.height(8.dp))
                }
            } else {
                Text("\u6682\u65e0\u7fa4\u516c\u544a", fontSize = 13.sp, color = appleSecondary)
                Spacer(modifier = Modifier.height(8.dp))
            }
            // isAdmin is fixed when the panel is constructed, so a change in admin status takes
            // effect only with a new instance.
            if (isAdmin) {
                HorizontalDivider()
                Spacer(modifier = Modifier.height(8.dp))
                Text("\u53d1\u5e03\u65b0\u516c\u544a\uff1a", fontSize = 12.sp, color = appleSecondary)
                Spacer(modifier = Modifier.height(4.dp))
                // remember with no keys keeps a single callback object across recompositions
                // instead of allocating one on every pass.
                val onValueChange = remember { ChatScreenAnnouncementInputChange(announcementInputState) }
                // maxLines 5 with minLines 3 keeps the field between three and five visible lines
                // tall, whatever the length of the input.
                OutlinedTextField(
                    value = chatScreenAnnouncementInput(announcementInputState),
                    onValueChange = onValueChange,
                    modifier = Modifier.fillMaxWidth(),
                    placeholder = AnnouncementInputPlaceholder.content,
                    maxLines = 5,
                    minLines = 3,
                )
            }
        }
    }
}
