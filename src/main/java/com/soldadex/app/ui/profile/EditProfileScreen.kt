/*
 * Compose screen for editing the user's nickname, signature and avatar, with the edits handed to
 * ProfileViewModel when saved. Tapping the avatar opens the system photo picker; the picked image
 * goes to a square cropper, and the cropped result is compressed into a file that is held in local
 * state along with a preview URI. The save button sends the two text fields and that file to
 * updateProfile. Two effects react to the view model: the saved flag is acknowledged before
 * navigating back, and each toast message is shown in a top snackbar and then acknowledged.
 */
package com.soldadex.app.ui.profile

import android.net.Uri
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.PickVisualMediaRequest
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.CameraAlt
import androidx.compose.material3.Button
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.Scaffold
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.canhub.cropper.CropImageContract
import com.canhub.cropper.CropImageContractOptions
import com.canhub.cropper.CropImageOptions
import com.soldadex.app.ui.components.AppleNavTopBar
import com.soldadex.app.ui.components.Avatar
import com.soldadex.app.ui.components.AppleTextField
import com.soldadex.app.ui.components.TopSnackbarHost
import com.soldadex.app.ui.theme.appleBlue
import com.soldadex.app.ui.theme.appleSecondary
import com.soldadex.app.util.UriUtil
import java.io.File
import kotlinx.coroutines.flow.collectLatest

@Composable
fun EditProfileScreen(onBack: () -> Unit, profileViewModel: ProfileViewModel) {
    val profile by profileViewModel.profile.collectAsState()
    val loading by profileViewModel.loading.collectAsState()
    val saved by profileViewModel.saved.collectAsState()
    val context = LocalContext.current

    // Keying remember on the profile's nickname means that when the profile arrives or changes,
    // the field is reset to the new value; otherwise typed edits survive recomposition. A null
    // profile or nickname starts the field empty.
    var nickname by remember(profile?.nickname) { mutableStateOf(profile?.nickname ?: "") }
    var signature by remember(profile?.signature) { mutableStateOf(profile?.signature ?: "") }
    // Stays null until a crop succeeds, so a save without a new avatar passes null to
    // updateProfile.
    var avatarFile by remember { mutableStateOf<File?>(null) }
    var avatarPreview by remember { mutableStateOf<String?>(null) }

    // 头像裁剪
    val cropLauncher = rememberLauncherForActivityResult(CropImageContract()) { result ->
        if (result.isSuccessful) {
            // A successful result can still carry a null uriContent, and in that case the current
            // avatar state is left unchanged. The timestamp in the name gives each crop its own
            // file name.
            result.uriContent?.let { uri ->
                val file = UriUtil.toCompressedImageFile(context, uri, "avatar_${System.currentTimeMillis()}.jpg")
                avatarFile = file
                // The preview points at the compressed file itself, so the avatar shows the same
                // image that will be sent on save.
                avatarPreview = Uri.fromFile(file).toString()
            }
        }
    }
    // The picker returns null when the user cancels, and then nothing is launched. A picked image
    // goes straight to the cropper, which is locked to a 1:1 ratio to match the circular avatar.
    val imagePicker = rememberLauncherForActivityResult(ActivityResultContracts.PickVisualMedia()) { uri ->
        uri?.let {
            cropLauncher.launch(
                CropImageContractOptions(
                    uri,
                    CropImageOptions(
                        imageSourceIncludeGallery = true,
                        imageSourceIncludeCamera = false,
                        fixAspectRatio = true,
                        aspectRatioX = 1,
                        aspectRatioY = 1
                    )
                )
            )
        }
    }

    // Runs whenever saved changes; savedHandled is called before onBack so the flag is
    // acknowledged before this screen leaves.
    LaunchedEffect(saved) {
        if (saved) {
            profileViewModel.savedHandled()
            onBack()
        }
    }

    // 页面内 top Snackbar
    val snackbarHostState = remember { SnackbarHostState() }
    // Keyed on Unit, so collection starts once and lasts while the screen is composed.
    // showSnackbar suspends until the snackbar is dismissed, so toastShown runs only afterwards.
    // Because of collectLatest, a newer message cancels the one still showing, and toastShown is
    // not called for the cancelled one. Null or blank messages are skipped.
    LaunchedEffect(Unit) {
        profileViewModel.toast.collectLatest { msg ->
            if (!msg.isNullOrBlank()) {
                snackbarHostState.showSnackbar(msg)
                profileViewModel.toastShown()
            }
        }
    }

    // WindowInsets(0) stops the Scaffold from adding system bar insets, so the content padding
    // comes only from the top bar.
    Scaffold(
        topBar = { AppleNavTopBar("编辑资料", onBack = onBack) },
        snackbarHost = { TopSnackbarHost(snackbarHostState) },
        contentWindowInsets = WindowInsets(0)
    ) { padding ->
        Column(
            modifier = Modifier
                .fillMaxSize()
                .padding(padding)
                .verticalScroll(rememberScrollState())
                .padding(horizontal = 16.dp, vertical = 16.dp),
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            // 头像
            Box(
                modifier = Modifier
                    .size(100.dp)
                    .clip(CircleShape)
                    .clickable { imagePicker.launch(PickVisualMediaRequest(ActivityResultContracts.PickVisualMedia.ImageOnly)) },
                contentAlignment = Alignment.BottomEnd
            ) {
                // A freshly cropped preview takes priority over the stored avatar. Before any crop
                // it falls back to profile.avatar, which may be null.
                val currentAvatar = avatarPreview ?: profile?.avatar
                Avatar(currentAvatar, 100)
                // This small badge sits at the bottom-end corner because the outer Box uses
                // BottomEnd alignment.
                Box(
                    modifier = Modifier
                        .size(28.dp)
                        .clip(CircleShape),
                    contentAlignment = Alignment.Center
                ) {
                    Icon(
                        imageVector = Icons.Default.CameraAlt,
                        contentDescription = "更换头像",
                        modifier = Modifier.size(20.dp),
                        tint = appleBlue
                    )
                }
            }
            Text("点击更换头像", color = appleSecondary, fontSize = 13.sp)

            Spacer(Modifier.height(8.dp))
            Text("支持 JPG / PNG", color = appleSecondary, fontSize = 12.sp)

            Spacer(Modifier.height(28.dp))

            // 昵称
            Column(Modifier.fillMaxWidth(), horizontalAlignment = Alignment.Start) {
                Text("昵称", color = appleSecondary, fontSize = 14.sp)
                Spacer(Modifier.height(6.dp))
                AppleTextField(
                    value = nickname,
                    onValueChange = { nickname = it },
                    placeholder = "请输入昵称"
                )
            }

            Spacer(Modifier.height(16.dp))

            // 个性签名
            Column(Modifier.fillMaxWidth(), horizontalAlignment = Alignment.Start) {
                Text("个性签名", color = appleSecondary, fontSize = 14.sp)
                Spacer(Modifier.height(6.dp))
                // With singleLine off, the signature can span several lines.
                AppleTextField(
                    value = signature,
                    onValueChange = { signature = it },
                    placeholder = "写点什么介绍一下自己吧",
                    singleLine = false
                )
            }

            Spacer(Modifier.height(32.dp))

            // The fields are sent exactly as typed, with no trimming or validation on this screen.
            // While loading is true the button is disabled, which blocks repeated submits, and it
            // shows a spinner in place of the label.
            Button(
                onClick = {
                    profileViewModel.updateProfile(nickname, signature, avatarFile)
                },
                modifier = Modifier.fillMaxWidth().height(50.dp),
                enabled = !loading,
                shape = RoundedCornerShape(14.dp)
            ) {
                if (loading) {
                    CircularProgressIndicator(modifier = Modifier.size(22.dp), strokeWidth = 2.dp)
                } else {
                    Text("保存", fontSize = 17.sp, fontWeight = FontWeight.SemiBold)
                }
            }
        }
    }
}
