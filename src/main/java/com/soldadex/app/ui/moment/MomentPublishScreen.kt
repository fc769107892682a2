/*
 * Builds the screen where a user writes a moment and attaches up to nine picked images, then
 * submits it through MomentViewModel. Local state holds the text, the picked Uris and a matching
 * list of Files, which UriUtil rebuilds from the Uri list each time that list changes. The Files,
 * not the Uris, are what gets published, while the Uris feed the thumbnail grid. When the model's
 * published flag turns true, the screen acknowledges it and calls onBack, and toast events from
 * the model go to a snackbar host.
 */
package com.soldadex.app.ui.moment

import android.net.Uri
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.PickVisualMediaRequest
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.foundation.lazy.grid.items
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Button
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.OutlinedTextFieldDefaults
import androidx.compose.material3.Scaffold
import androidx.compose.material3.SnackbarHost
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.viewmodel.compose.viewModel
import com.soldadex.app.ui.components.AppleNavTopBar
import com.soldadex.app.ui.theme.appleBlue
import com.soldadex.app.ui.theme.appleSecondary
import com.soldadex.app.util.UriUtil
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Add
import androidx.compose.material.icons.filled.Close
import androidx.compose.material3.Icon
import androidx.compose.ui.Alignment
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import coil.compose.AsyncImage
import com.soldadex.app.ui.theme.appleSeparatorOpaque
import java.io.File
import kotlinx.coroutines.flow.collectLatest

@Composable
fun MomentPublishScreen(onBack: () -> Unit, viewModel: MomentViewModel = viewModel()) {
    val context = LocalContext.current
    val loading = viewModel.loading.collectAsState()
    val published = viewModel.published.collectAsState()
    // These are held with remember, so they last across recompositions. imageFiles is kept
    // index-aligned with imageUris by rebuilding it whenever imageUris is reassigned.
    val content = remember { mutableStateOf("") }
    val imageUris = remember { mutableStateOf<List<Uri>>(emptyList()) }
    val imageFiles = remember { mutableStateOf<List<File>>(emptyList()) }
    // Holds the epoch milliseconds of the last accepted submit. It starts at 0 so the first tap
    // always passes the two-second check in doPublish.
    val lastSubmitTime = remember { mutableStateOf(0L) }
    // This one limit drives the picker contract, the add guard, the grid's add tile and the hint
    // text.
    val maxImages = 9
    val imagePicker = rememberLauncherForActivityResult(
        ActivityResultContracts.PickMultipleVisualMedia(maxImages)
    ) { uris ->
        if (uris.isNotEmpty()) {
            // Merges, de-duplicates and trims in that order. For example, [a,b] plus picked [b,c]
            // becomes [a,b,c]. With eight already held and three new ones, the first nine are
            // kept, so the last two picks are dropped.
            val newUris = (imageUris.value + uris).distinct().take(maxImages)
            imageUris.value = newUris
            // Every file is regenerated, not just the new ones, so the file list stays in the same
            // order as the Uri list.
            imageFiles.value = newUris.map {
                UriUtil.toCompressedImageFile(context, it, "jpg", 1080, 85)
            }
        }
    }

    // Keyed on the flag, so it reruns each time the flag changes. It acts only on true,
    // acknowledging on the model before navigating away.
    LaunchedEffect(published.value) {
        if (published.value) { viewModel.publishedHandled(); onBack() }
    }

    val snackbarHostState = remember { SnackbarHostState() }
    // The Unit key runs this once for as long as the screen is composed. collectLatest cancels a
    // snackbar handler that is still running when a newer toast arrives.
    LaunchedEffect(Unit) {
        viewModel.toast.collectLatest { showToastSnackbar(it, snackbarHostState, viewModel) }
    }

    // Needs non-blank text or at least one image file, and no publish in flight. Text of only
    // spaces with no images gives false.
    val canPublish = (content.value.isNotBlank() || imageFiles.value.isNotEmpty()) && !loading.value

    Scaffold(
        topBar = {
            AppleNavTopBar(
                title = "发布时刻",
                onBack = onBack,
                actions = {
                    TextButton(onClick = PublishAction(viewModel, loading, lastSubmitTime, content, imageFiles), enabled = canPublish) {
                        // The label colour tracks canPublish, so the disabled state also shows in
                        // the text.
                        Text("发布", color = if (canPublish) appleBlue else appleSecondary)
                    }
                }
            )
        },
        snackbarHost = { SnackbarHost(snackbarHostState) },
        containerColor = MaterialTheme.colorScheme.background,
        contentWindowInsets = WindowInsets(0)
    ) { padding ->
        Column(
            modifier = Modifier
                .fillMaxSize()
                .padding(padding)
                .verticalScroll(rememberScrollState())
                .padding(horizontal = 16.dp, vertical = 12.dp)
        ) {
            OutlinedTextField(
                value = content.value,
                onValueChange = { content.value = it },
                modifier = Modifier
                    .fillMaxWidth()
                    .heightIn(min = 160.dp),
                placeholder = { Text("分享这一刻的想法…") },
                shape = RoundedCornerShape(12.dp),
                colors = OutlinedTextFieldDefaults.colors(
                    focusedBorderColor = appleBlue,
                    unfocusedBorderColor = MaterialTheme.colorScheme.outline.copy(alpha = 0.4f)
                ),
            )

            Spacer(Modifier.height(16.dp))

            Text(
                "图片（最多 $maxImages 张）",
                fontSize = 13.sp,
                color = appleSecondary
            )
            Spacer(Modifier.height(8.dp))

            ImageGrid(
                uris = imageUris.value,
                onAdd = {
                    if (imageUris.value.size < maxImages) {
                        imagePicker.launch(PickVisualMediaRequest(ActivityResultContracts.PickVisualMedia.ImageOnly))
                    }
                },
                onRemove = { uri ->
                    imageUris.value = imageUris.value - uri
                    imageFiles.value = imageUris.value.map {
                        UriUtil.toCompressedImageFile(context, it, "jpg", 1080, 85)
                    }
                },
                maxImages = maxImages
            )

            Spacer(Modifier.height(24.dp))

            // Taps here go through doPublish, so its loading and two-second checks apply on top of
            // enabled.
            Button(
                onClick = { doPublish(viewModel, loading, lastSubmitTime, content, imageFiles) },
                modifier = Modifier
                    .fillMaxWidth()
                    .height(50.dp),
                enabled = canPublish,
                shape = RoundedCornerShape(14.dp)
            ) {
                LoadingButtonContent(loading)
            }
        }
    }
}

// Ignores taps while loading or within 2 s of the previous submit.
internal fun doPublish(model: MomentViewModel, loading: State<Boolean>, lastSubmit: MutableState<Long>, content: MutableState<String>, files: MutableState<List<File>>) {
    // Checks the passed-in state again, because a tap can arrive before recomposition turns the
    // button off.
    if (loading.value) return
    val now = System.currentTimeMillis()
    // With a last submit at 10,000 ms and a tap at 11,500 ms, the difference is 1,500, so the tap
    // is dropped.
    if (now - lastSubmit.value < 2000L) return
    // The time is stored before publishing starts, so a second tap in quick succession fails the
    // window check even if loading has not yet turned true.
    lastSubmit.value = now
    model.publishMoment(content.value, files.value)
}

@Composable
private fun ImageGrid(
    uris: List<Uri>,
    onAdd: () -> Unit,
    onRemove: (Uri) -> Unit,
    maxImages: Int
) {
    // The add tile appears only below the limit. At nine images there are three full rows and no
    // tile.
    val showAdd = uris.size < maxImages
    LazyVerticalGrid(
        columns = GridCells.Fixed(3),
        modifier = Modifier.heightIn(max = (((maxImages / 3) + 1) * 110).dp),
        contentPadding = PaddingValues(0.dp),
        verticalArrangement = Arrangement.spacedBy(8.dp),
        horizontalArrangement = Arrangement.spacedBy(8.dp)
    ) {
        // Each item gets the same onRemove, which receives the Uri of the tile that was tapped.
        items(uris) { uri ->
            GridImageItem(uri = uri, onRemove = onRemove)
        }
        // The add tile comes after all the images, so it fills the next free cell.
        if (showAdd) {
            item {
                AddImageItem(onAdd = onAdd)
            }
        }
    }
}

/** A picked picture, 100 dp, with a × that removes it. */
@Composable
private fun GridImageItem(uri: Uri, onRemove: (Uri) -> Unit) {
    Box(Modifier.size(100.dp).clip(RoundedCornerShape(8.dp)).background(appleSeparatorOpaque)) {
        // Crop scales the image to fill the square tile, cutting off any overflow.
        AsyncImage(model = uri, contentDescription = null, contentScale = ContentScale.Crop, modifier = Modifier.fillMaxSize())
        // This 22 dp circle in the top-right corner is the only tap target for removing the image.
        // The rest of the tile does nothing.
        Box(
            Modifier.align(Alignment.TopEnd).padding(4.dp).size(22.dp).clip(CircleShape)
                .background(Color.Black.copy(alpha = 0.5f)).clickable { onRemove(uri) },
            contentAlignment = Alignment.Center
        ) {
            Icon(Icons.Default.Close, contentDescription = "移除图片", tint = Color.White, modifier = Modifier.size(14.dp))
        }
    }
}

/** The "+" tile that opens the picker. */
@Composable
private fun AddImageItem(onAdd: () -> Unit) {
    Box(
        Modifier.size(100.dp).clip(RoundedCornerShape(8.dp)).background(appleSeparatorOpaque).clickable(onClick = onAdd),
        contentAlignment = Alignment.Center
    ) {
        // The grey tint follows the secondary colour used for the hint text above the grid.
        Icon(Icons.Default.Add, contentDescription = "添加图片", tint = appleSecondary, modifier = Modifier.size(32.dp))
    }
}
