/*
 * A form for writing a group announcement: title, one of four types, content and a pin switch. In
 * edit mode it asks the view model for the existing announcement and copies it into local field
 * state when the loaded id matches. Both the top bar save action and the bottom button end in
 * doSave, which publishes or updates with the current field values. The view model's saved flag
 * then sends the screen back once, and its toasts show in a top snackbar.
 */
package com.soldadex.app.ui.announcement

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.imePadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Button
import androidx.compose.material3.FilterChip
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Scaffold
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.Switch
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.viewmodel.compose.viewModel
import com.soldadex.app.ui.components.AppleNavTopBar
import com.soldadex.app.ui.components.TopSnackbarHost
import com.soldadex.app.ui.theme.appleSecondary
import kotlinx.coroutines.flow.collectLatest

/**
 * Publishes a new announcement (announcementId 0) or edits an existing one, prefilled from the
 * server. Goes back once the view model reports it saved.
 */
@Composable
fun AnnouncementEditScreen(
    groupId: Long,
    announcementId: Long,
    onBack: () -> Unit,
    viewModel: AnnouncementViewModel = viewModel(),
) {
    // Any id of 0 or below is treated as a new announcement.
    val isEdit = announcementId > 0
    // Kept as a State object rather than delegated, because doSave reads loading.value at click
    // time.
    val loading = viewModel.loading.collectAsState()
    val saved by viewModel.saved.collectAsState()
    val detail by viewModel.detail.collectAsState()
    // Form state starts empty, with type 1 and unpinned; remember keeps it across recompositions
    // but not across recreation of the activity.
    val title = remember { mutableStateOf("") }
    val content = remember { mutableStateOf("") }
    val type = remember { mutableStateOf(1) }
    val pinned = remember { mutableStateOf(false) }

    // Create mode loads nothing; the id check in the next effect stops a detail the view model
    // already holds from filling the form.
    LaunchedEffect(groupId, announcementId) { if (isEdit) viewModel.loadDetail(groupId, announcementId) }
    LaunchedEffect(detail) {
        // Example: while editing id 9, a detail still holding id 7 is skipped until id 9 arrives.
        // Each later change of detail with the matching id overwrites what the user has typed.
        detail?.takeIf { it.announcementId == announcementId }?.let {
            title.value = it.title
            content.value = it.content
            type.value = it.announcementType
            pinned.value = it.isPinned
        }
    }
    val snackbar = remember { SnackbarHostState() }
    LaunchedEffect(Unit) { viewModel.toast.collectLatest(AnnouncementEditSnackbarCollector(snackbar, viewModel)::onMessage) }
    LaunchedEffect(saved) {
        if (saved) {
            // The flag is reset before going back, so the next screen using this view model does
            // not leave at once.
            viewModel.savedHandled()
            onBack()
        }
    }
    // Example: a title of only spaces makes this false, and so does a request in progress.
    val canSave = title.value.isNotBlank() && content.value.isNotBlank() && !loading.value

    Scaffold(
        topBar = {
            AppleNavTopBar(
                title = if (isEdit) "编辑公告" else "新建公告",
                onBack = onBack,
                actions = {
                    AnnouncementEditSaveAction(canSave, isEdit, viewModel, groupId, announcementId, loading, title, content, type, pinned)
                },
            )
        },
        snackbarHost = { TopSnackbarHost(snackbar) },
        containerColor = MaterialTheme.colorScheme.background,
        contentWindowInsets = WindowInsets(0, 0, 0, 0),
    ) { inner ->
        Column(
            modifier = Modifier
                .fillMaxSize()
                .padding(inner)
                .verticalScroll(rememberScrollState())
                .imePadding()
                .padding(horizontal = 16.dp, vertical = 12.dp)
        ) {
            Text("标题", color = appleSecondary, fontSize = 13.sp)
            Spacer(Modifier.height(6.dp))
            // singleLine keeps the title on one line, so Enter does not insert a newline.
            OutlinedTextField(
                value = title.value,
                onValueChange = titleChangeHandler(title),
                modifier = Modifier.fillMaxWidth(),
                singleLine = true,
                placeholder = titlePlaceholder,
                shape = RoundedCornerShape(12.dp),
            )
            Spacer(Modifier.height(16.dp))
            Text("类型", color = appleSecondary, fontSize = 13.sp)
            Spacer(Modifier.height(6.dp))
            Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                // A chip shows as selected only when type.value equals its value, so a type
                // outside 1 to 4 from the server selects none.
                announcementTypeOptions.forEach { opt ->
                    FilterChip(
                        selected = type.value == opt.value,
                        onClick = typeSelectHandler(opt, type),
                        label = { AnnouncementTypeOptionLabel(opt) },
                    )
                }
            }
            Spacer(Modifier.height(16.dp))
            Text("内容", color = appleSecondary, fontSize = 13.sp)
            Spacer(Modifier.height(6.dp))
            // heightIn sets only a minimum, so the content field grows with longer text.
            OutlinedTextField(
                value = content.value,
                onValueChange = contentChangeHandler(content),
                modifier = Modifier.fillMaxWidth().heightIn(min = 160.dp),
                placeholder = contentPlaceholder,
                shape = RoundedCornerShape(12.dp),
            )
            Spacer(Modifier.height(16.dp))
            // The pin switch sits in a rounded, surface-coloured row, matching the card style of
            // the detail screen.
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .clip(RoundedCornerShape(12.dp))
                    .background(MaterialTheme.colorScheme.surface)
                    .padding(horizontal = 16.dp, vertical = 12.dp),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                Text("置顶公告", modifier = Modifier.weight(1f), fontSize = 14.sp, fontWeight = FontWeight.Medium)
                Switch(checked = pinned.value, onCheckedChange = pinnedChangeHandler(pinned))
            }
            Spacer(Modifier.height(24.dp))
            // Tappable with empty fields too: the view model then says what is missing.
            Button(
                onClick = saveClickHandler(isEdit, viewModel, groupId, announcementId, loading, title, content, type, pinned),
                modifier = Modifier.fillMaxWidth().height(48.dp),
            ) { SaveButtonLabel(isEdit, loading) }
        }
    }
}

/** The types the list's TypeTag tells apart. */
private val announcementTypeOptions = listOf(
    AnnouncementTypeOption(1, "公告"),
    AnnouncementTypeOption(2, "活动"),
    AnnouncementTypeOption(3, "群规"),
    AnnouncementTypeOption(4, "事件"),
)

/** Publishes or updates with the values the fields hold now; ignored while a request runs. */
internal fun doSave(
    isEdit: Boolean,
    viewModel: AnnouncementViewModel,
    groupId: Long,
    announcementId: Long,
    loading: State<Boolean>,
    title: MutableState<String>,
    content: MutableState<String>,
    type: MutableState<Int>,
    pinned: MutableState<Boolean>,
) {
    // The bottom button stays enabled, so this check is what stops a second request while one
    // runs. The values are read from the states at call time, so the latest typing is sent.
    if (loading.value) return
    // Edit updates the announcement by its id; create sends the same fields without an id.
    if (isEdit) {
        viewModel.updateAnnouncement(groupId, announcementId, title.value, content.value, type.value, pinned.value)
    } else {
        viewModel.createAnnouncement(groupId, title.value, content.value, type.value, pinned.value)
    }
}
