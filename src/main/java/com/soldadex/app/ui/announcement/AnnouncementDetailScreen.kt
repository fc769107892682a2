/*
 * Shows one announcement of a group with the actions its managers may take. The detail comes from
 * AnnouncementViewModel and the user's role from VoteViewModel, and a loading box fills the screen
 * until the detail arrives. Pin toggling and deletion go to AnnouncementViewModel through small
 * action objects, and editing leaves through onOpenEdit. The top bar actions and the buttons under
 * the text share the same dialog state. When the view model reports the delete done, the screen
 * consumes that flag once and goes back.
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
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.PushPin
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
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
import com.soldadex.app.data.local.SessionManager
import com.soldadex.app.ui.components.AppleNavTopBar
import com.soldadex.app.ui.components.LoadingBox
import com.soldadex.app.ui.components.TopSnackbarHost
import com.soldadex.app.ui.theme.appleOrange
import com.soldadex.app.ui.vote.VoteViewModel
import kotlinx.coroutines.flow.collectLatest

/**
 * One announcement. Its publisher, the 社长 and the 管理员 may edit, pin or unpin and delete it, from
 * the top-bar menu or the buttons under the text; after a delete the screen goes back.
 */
@Composable
fun AnnouncementDetailScreen(
    groupId: Long,
    announcementId: Long,
    onBack: () -> Unit,
    onOpenEdit: () -> Unit,
    viewModel: AnnouncementViewModel = viewModel(),
    roleViewModel: VoteViewModel = viewModel(),
) {
    val detail by viewModel.detail.collectAsState()
    val myRole by roleViewModel.myRole.collectAsState()
    // The role is loaded per group; myRole values 1 and 2 grant manage rights below, alongside
    // being the publisher.
    LaunchedEffect(groupId) { roleViewModel.loadMyRole(groupId) }
    val deleted by viewModel.deleted.collectAsState()
    // Also reruns on return from the edit screen, so the saved text shows.
    LaunchedEffect(groupId, announcementId) { viewModel.loadDetail(groupId, announcementId) }
    val snackbar = remember { SnackbarHostState() }
    // Keyed on Unit, the toast collection starts once and lasts while the screen is composed; with
    // collectLatest, a newer toast cancels the handling of an older one.
    LaunchedEffect(Unit) { viewModel.toast.collectLatest(AnnouncementDetailSnackbarEffect(snackbar, viewModel)) }
    LaunchedEffect(deleted) {
        if (deleted) {
            // The flag is reset before leaving, so a later screen reading the same view model does
            // not see true and go back at once.
            viewModel.deletedHandled()
            onBack()
        }
    }
    // Kept as MutableState objects rather than delegated vars because the action helpers receive
    // them and change .value themselves.
    val showMoreMenu = remember { mutableStateOf(false) }
    val showDeleteDialog = remember { mutableStateOf(false) }
    // detail is a delegated property, so copying it to a local lets the compiler smart-cast
    // current to non-null in the checks below.
    val current = detail
    // Example: a viewer who is not the publisher and has myRole 0 gets false and sees no buttons
    // under the text. While detail is null, canManage is always false.
    val canManage = current != null && (current.publisherId == SessionManager.userId || myRole == 1 || myRole == 2)

    // With contentWindowInsets set to zero, inner padding covers only the bars the Scaffold draws,
    // not system insets.
    Scaffold(
        topBar = {
            AppleNavTopBar(
                title = "公告详情",
                onBack = onBack,
                actions = {
                    AnnouncementDetailNavActions(
                        canManage, showMoreMenu, onOpenEdit, current, viewModel, groupId, announcementId, showDeleteDialog,
                    )(this)
                },
            )
        },
        snackbarHost = { TopSnackbarHost(snackbar) },
        containerColor = MaterialTheme.colorScheme.background,
        contentWindowInsets = WindowInsets(0, 0, 0, 0),
    ) { inner ->
        current?.let { a ->
            Column(
                modifier = Modifier
                    .fillMaxSize()
                    .padding(inner)
                    .verticalScroll(rememberScrollState())
                    .padding(horizontal = 16.dp, vertical = 12.dp)
            ) {
                Column(
                    modifier = Modifier
                        .fillMaxWidth()
                        .clip(RoundedCornerShape(12.dp))
                        .background(MaterialTheme.colorScheme.surface)
                        .padding(16.dp)
                ) {
                    Row(verticalAlignment = Alignment.CenterVertically) {
                        // weight(1f) lets the title take the remaining width, which keeps the pin
                        // icon at the row's end.
                        Text(
                            a.title.ifBlank { "无标题" },
                            modifier = Modifier.weight(1f),
                            fontSize = 18.sp,
                            fontWeight = FontWeight.Bold,
                        )
                        if (a.isPinned) {
                            Icon(Icons.Default.PushPin, contentDescription = "置顶", modifier = Modifier.size(16.dp), tint = appleOrange)
                        }
                    }
                    Spacer(Modifier.height(12.dp))
                    DetailRow(typeLabel) { TypeTag(a.announcementType) }
                    DetailRow(publisherLabel) {
                        publisherAvatar()
                        Spacer(Modifier.width(8.dp))
                        Text(a.publisherNickname.ifBlank { "群管理员" }, fontSize = 13.sp)
                    }
                    DetailRow(createTimeLabel) { Text(a.createTime, fontSize = 13.sp) }
                    // The update row is shown only when an update time exists and differs from the
                    // creation time, so equal times are not listed twice.
                    if (a.updateTime.isNotBlank() && a.updateTime != a.createTime) {
                        DetailRow(updateTimeLabel) { Text(a.updateTime, fontSize = 13.sp) }
                    }
                    Spacer(Modifier.height(12.dp))
                    Text(a.content, fontSize = 15.sp, lineHeight = 22.sp)
                }
                if (canManage) {
                    Spacer(Modifier.height(8.dp))
                    Row(modifier = Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.SpaceEvenly) {
                        TextButton(onClick = onOpenEdit, content = editButtonContent)
                        // Both the click action and the label are built from a, the announcement
                        // rendered now, so they follow each reload of detail.
                        TextButton(onClick = TogglePinAction(viewModel, groupId, announcementId, a)) {
                            with(PinButtonContent(a)) { Content() }
                        }
                        TextButton(onClick = OpenDeleteDialogAction(showDeleteDialog), content = deleteButtonContent)
                    }
                }
            }
        } ?: LoadingBox(Modifier.padding(inner))
    }

    // The dialog is outside the Scaffold and overlays the whole screen; dismissing and Cancel both
    // close it through the same action.
    if (showDeleteDialog.value) {
        AlertDialog(
            onDismissRequest = CloseDeleteDialogAction(showDeleteDialog),
            confirmButton = {
                TextButton(
                    onClick = ConfirmDeleteAction(viewModel, groupId, announcementId, showDeleteDialog),
                    content = confirmDeleteButtonLabel,
                )
            },
            dismissButton = { TextButton(onClick = CloseDeleteDialogAction(showDeleteDialog), content = cancelButtonLabel) },
            title = deleteDialogTitle,
            text = deleteDialogText,
        )
    }
}

/**
 * Places a label slot and a value slot side by side, vertically centred; the labels used here fix
 * their own width so the values line up.
 */
@Composable
private fun DetailRow(label: @Composable () -> Unit, value: @Composable () -> Unit) {
    Row(modifier = Modifier.fillMaxWidth().padding(vertical = 4.dp), verticalAlignment = Alignment.CenterVertically) {
        label()
        value()
    }
}
