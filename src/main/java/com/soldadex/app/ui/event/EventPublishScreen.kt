/*
 * Builds the screen for publishing an event with a title, a description, a type, an urgency level,
 * up to nine images and the device location, and returns once the view model reports success. The
 * composable keeps each input in its own remembered MutableState and passes those state objects to
 * doPublish, so a publish always reads the values current at that moment. doPublish runs a busy
 * check and a two-second debounce, then either publishes at once or fetches a location with
 * doLocate and publishes from its callback. On entry the screen starts a location fetch
 * automatically, asking for permission first if it is missing. TypeChipRow and ImageGrid are
 * stateless and report taps back through callbacks.
 */
package com.soldadex.app.ui.event

import android.net.Uri
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.PickVisualMediaRequest
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ExperimentalLayoutApi
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.foundation.lazy.grid.items
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.LocationOn
import androidx.compose.material3.Button
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.OutlinedTextFieldDefaults
import androidx.compose.material3.Scaffold
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.runtime.collectAsState
import androidx.lifecycle.viewmodel.compose.viewModel
import coil.compose.AsyncImage
import com.soldadex.app.ui.components.AppleNavTopBar
import com.soldadex.app.ui.components.LocationPermissionRationale
import com.soldadex.app.ui.components.TopSnackbarHost
import com.soldadex.app.ui.theme.appleBlue
import com.soldadex.app.ui.theme.appleSecondary
import com.soldadex.app.util.UriUtil
import java.io.File
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.launch

/**
 * 发布事件页：标题、详情、事件类型、紧急程度、多图。
 * 发布成功后自动返回。
 */
@Composable
fun EventPublishScreen(
    onBack: () -> Unit,
    groupId: Long = 0L,
    viewModel: EventViewModel = viewModel()
) {
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    // The State object is kept as well as its delegated value, because doPublish and the top-bar
    // button read loading through it when tapped.
    val loadingState = viewModel.loading.collectAsState()
    val loading by loadingState
    val published by viewModel.published.collectAsState()

    val titleState = remember { mutableStateOf("") }
    val title by titleState
    val contentState = remember { mutableStateOf("") }
    val content by contentState
    val eventTypeState = remember { mutableStateOf(99) } // 默认选中"其他"
    val eventType by eventTypeState
    val levelState = remember { mutableStateOf(1) }      // 默认选中"低"
    var level by levelState

    // The same cap goes to the picker contract, to the merge that trims the selection, and to
    // ImageGrid, which hides its add tile once the cap is reached.
    val maxImages = 9
    var imageUris by remember { mutableStateOf<List<Uri>>(emptyList()) }
    val imageFilesState = remember { mutableStateOf<List<File>>(emptyList()) }
    var imageFiles by imageFilesState

    // 防止提交抖动：记录上次提交时间
    val lastSubmitTimeState = remember { mutableStateOf(0L) }

    val imagePicker = rememberLauncherForActivityResult(
        ActivityResultContracts.PickMultipleVisualMedia(maxImages)
    ) { list ->
        val selected = list.takeIf { it.isNotEmpty() } ?: return@rememberLauncherForActivityResult
        // New picks are appended to the old ones, duplicates are dropped and the list is cut to
        // the cap. For example, 7 existing plus 4 new distinct images make 11, so only the first 9
        // stay and the last two picked are lost.
        imageUris = (imageUris + selected).distinct().take(maxImages)
        // Every selected URI is converted again, not only the new ones, so imageFiles always has
        // the same order and length as imageUris.
        imageFiles = imageUris.map { uri ->
            UriUtil.toCompressedImageFile(context, uri, "jpg", 1080, 85)
        }
    }

    // 自动获取位置
    val locatingState = remember { mutableStateOf(false) }
    val locating by locatingState
    val locationState = remember { mutableStateOf<Pair<Double, Double>?>(null) }
    val location by locationState

    val locationPermissionLauncher = rememberLauncherForActivityResult(
        ActivityResultContracts.RequestMultiplePermissions()
    ) { result ->
        val granted = result.values.any { it }
        if (granted) {
            // Nothing happens on denial, so location stays null until the user taps the location
            // row or publishes.
            doLocate(viewModel, scope, EventPublishScreenLocatingSetter(locatingState), EventPublishScreenLocationSetter(locationState))
        }
    }

    // Keyed on Unit, so this runs once when the screen enters composition and not on
    // recomposition.
    LaunchedEffect(Unit) {
        if (viewModel.hasLocationPermission()) {
            doLocate(viewModel, scope, EventPublishScreenLocatingSetter(locatingState), EventPublishScreenLocationSetter(locationState))
        } else {
            locationPermissionLauncher.launch(arrayOf(
                android.Manifest.permission.ACCESS_FINE_LOCATION,
                android.Manifest.permission.ACCESS_COARSE_LOCATION
            ))
        }
    }

    val showLocationRationaleState = remember { mutableStateOf(false) }
    var showLocationRationale by showLocationRationaleState

    // publishedHandled is called before onBack, so the flag is acknowledged to the view model
    // before the screen leaves.
    LaunchedEffect(published) { if (published) { viewModel.publishedHandled(); onBack() } }

    // Snackbar 提示
    val snackbarHostState = remember { SnackbarHostState() }
    LaunchedEffect(Unit) {
        // collectLatest cancels the handling of a toast that is still running when a newer one
        // arrives.
        viewModel.toast.collectLatest(EventPublishScreenSnackbarHandler(snackbarHostState, viewModel))
    }

    // A title is always required, plus either text or at least one image. For example, a title of
    // "A" with a blank description and one image can publish, while a busy state or an active
    // location fetch turns it off.
    val canPublish = title.isNotBlank() && (content.isNotBlank() || imageFiles.isNotEmpty()) && !loading && !locating

    Scaffold(
        topBar = {
            AppleNavTopBar(
                title = "发布事件", onBack = onBack,
                actions = {
                    with(EventPublishScreenPublishButton(
                        canPublish, scope, viewModel, groupId, loadingState, locatingState, lastSubmitTimeState,
                        locationState, snackbarHostState, titleState, contentState, eventTypeState, levelState, imageFilesState,
                    )) { invoke() }
                }
            )
        },
        snackbarHost = { TopSnackbarHost(snackbarHostState) },
        containerColor = MaterialTheme.colorScheme.background,
        contentWindowInsets = WindowInsets(0, 0, 0, 0)
    ) { pad ->
        Column(
            modifier = Modifier
                .fillMaxSize()
                .padding(pad)
                .verticalScroll(rememberScrollState())
                .padding(horizontal = 16.dp, vertical = 12.dp)
        ) {
            // 位置信息（自动获取）
            val locText = when {
                locating -> "正在定位..."
                // The non-null assertions are needed because a delegated property cannot be
                // smart-cast. A location of (31.2304, 121.4737) shows as 31.23040, 121.47370.
                location != null -> "已定位：%.5f, %.5f".format(location!!.first, location!!.second)
                else -> "点击获取当前位置"
            }
            Row(
                modifier = Modifier.fillMaxWidth()
                    .clip(RoundedCornerShape(10.dp))
                    .background(MaterialTheme.colorScheme.surface)
                    .clickable {
                        // A manual tap shows the rationale first when permission is missing, while
                        // the automatic request on entry does not. A failed fetch clears any
                        // earlier location instead of keeping it.
                        if (!locating) {
                            // The locating check stops a second tap from starting a fetch that
                            // overlaps the one already running.
                            EventPublishScreenLocateAction(viewModel, scope, locatingState, locationState, showLocationRationaleState)()
                        }
                    }
                    .padding(horizontal = 12.dp, vertical = 10.dp),
                verticalAlignment = Alignment.CenterVertically
            ) {
                Icon(Icons.Default.LocationOn, contentDescription = null, modifier = Modifier.size(18.dp), tint = appleBlue)
                Spacer(Modifier.width(6.dp))
                Text(locText, fontSize = 13.sp,
                    color = if (location != null) MaterialTheme.colorScheme.onSurface else appleSecondary,
                    modifier = Modifier.weight(1f))
            }

            Spacer(Modifier.height(12.dp))

            OutlinedTextField(
                value = title, onValueChange = EventPublishScreenTitleSetter(titleState), modifier = Modifier.fillMaxWidth(),
                placeholder = { Text("标题") }, singleLine = true,
                shape = RoundedCornerShape(12.dp),
                colors = OutlinedTextFieldDefaults.colors(
                    focusedBorderColor = appleBlue, unfocusedBorderColor = MaterialTheme.colorScheme.outline.copy(alpha = 0.4f)
                )
            )
            Spacer(Modifier.height(12.dp))
            OutlinedTextField(
                value = content, onValueChange = EventPublishScreenContentSetter(contentState), modifier = Modifier.fillMaxWidth().heightIn(min = 140.dp),
                placeholder = { Text("详细描述") },
                shape = RoundedCornerShape(12.dp),
                colors = OutlinedTextFieldDefaults.colors(
                    focusedBorderColor = appleBlue, unfocusedBorderColor = MaterialTheme.colorScheme.outline.copy(alpha = 0.4f)
                )
            )

            Spacer(Modifier.height(16.dp))
            Text("事件类型", color = appleSecondary, fontSize = 13.sp)
            Spacer(Modifier.height(8.dp))
            val types = listOf(
                1 to "交通", 2 to "天气", 3 to "道路",
                4 to "活动", 5 to "安全", 6 to "求助", 99 to "其他"
            )
            // The default of 99 must stay one of these codes, or no chip will show as selected.
            TypeChipRow(types, eventType, EventPublishScreenEventTypeSetter(eventTypeState))

            Spacer(Modifier.height(16.dp))
            Text("紧急程度", color = appleSecondary, fontSize = 13.sp)
            Spacer(Modifier.height(8.dp))
            val levels = listOf(1 to "低", 2 to "中", 3 to "高")
            // The level is written straight through its delegated var, while the type chips use a
            // setter object. Both update the state that doPublish reads.
            TypeChipRow(levels, level, { level = it }, isLevel = true)

            Spacer(Modifier.height(16.dp))
            Text("图片（最多 $maxImages 张）", color = appleSecondary, fontSize = 13.sp)
            Spacer(Modifier.height(8.dp))
            ImageGrid(
                uris = imageUris,
                onAdd = {
                    if (imageUris.size < maxImages) {
                        imagePicker.launch(PickVisualMediaRequest(ActivityResultContracts.PickVisualMedia.ImageOnly))
                    }
                },
                onRemove = { uri ->
                    imageUris = imageUris - uri
                    imageFiles = imageUris.map { item ->
                        UriUtil.toCompressedImageFile(context, item, "jpg", 1080, 85)
                    }
                },
                maxImages = maxImages
            )

            Spacer(Modifier.height(24.dp))

            // 发布按钮放在内容底部（可滚动到最后看到）
            Button(
                onClick = {
                    doPublish(
                        scope, viewModel, groupId, loadingState, locatingState, lastSubmitTimeState, locationState,
                        snackbarHostState, titleState, contentState, eventTypeState, levelState, imageFilesState,
                    )
                },
                modifier = Modifier.fillMaxWidth().height(50.dp),
                enabled = canPublish,
                shape = RoundedCornerShape(14.dp)
            ) {
                with(EventPublishScreenSubmitLabel(loadingState)) { invoke() }
            }
        }
    }

    // The rationale dialog sits outside the Scaffold. Confirming hides it and requests both
    // location permissions, and dismissing only hides it.
    if (showLocationRationale) {
        LocationPermissionRationale(
            onConfirm = {
                showLocationRationale = false
                locationPermissionLauncher.launch(arrayOf(
                    android.Manifest.permission.ACCESS_FINE_LOCATION,
                    android.Manifest.permission.ACCESS_COARSE_LOCATION
                ))
            },
            onDismiss = { showLocationRationale = false }
        )
    }
}

/**
 * 执行发布：
 * 1. 防抖，2秒内不重复提交
 * 2. 有位置直接用，没有则获取后再发布
 */
internal fun doPublish(
    scope: CoroutineScope,
    viewModel: EventViewModel,
    groupId: Long,
    loadingState: State<Boolean>,
    locatingState: MutableState<Boolean>,
    lastSubmitTimeState: MutableState<Long>,
    locationState: MutableState<Pair<Double, Double>?>,
    snackbarHostState: SnackbarHostState,
    titleState: MutableState<String>,
    contentState: MutableState<String>,
    eventTypeState: MutableState<Int>,
    levelState: MutableState<Int>,
    imageFilesState: MutableState<List<File>>,
) {
    // All inputs are read through delegates, so every use below, including the deferred publish in
    // the locate callback, sees the state value current at that moment.
    val loading by loadingState
    var locating by locatingState
    var lastSubmitTime by lastSubmitTimeState
    var location by locationState
    val title by titleState
    val content by contentState
    val eventType by eventTypeState
    val level by levelState
    val imageFiles by imageFilesState

    // Even with the button enabled this guard matters, because a tap can arrive between a state
    // change and the next recomposition.
    if (loading || locating) return

    // 防抖检查（2秒内不重复提交）
    val now = System.currentTimeMillis()
    // The timestamp starts at 0, so the first tap always passes. With lastSubmitTime = 10000 and
    // now = 11500, the gap is 1500 and the tap is ignored.
    if (now - lastSubmitTime < 2000) return

    // 更新提交时间
    lastSubmitTime = now

    // A missing location becomes 0.0 here, so the check below treats it as "no location".
    val lat = location?.first ?: 0.0
    val lng = location?.second ?: 0.0

    // A fix whose latitude or longitude is exactly 0.0 also counts as missing and starts a new
    // fetch.
    if (lat == 0.0 || lng == 0.0) {
        scope.launch { snackbarHostState.showSnackbar("正在获取定位...") }
        // While this fetch runs, locating is true, which blocks further submits and turns off
        // canPublish.
        doLocate(viewModel, scope,
            onLocating = { locating = it },
            onLocated = { loc ->
                location = loc
                if (loc == null) {
                    scope.launch { snackbarHostState.showSnackbar("定位失败，请稍后重试") }
                } else {
                    // Title, description, type, level and images are read when the fetch
                    // completes, so edits made during locating are included.
                    viewModel.publishEvent(title, content, loc.first, loc.second, eventType, level, groupId, imageFiles)
                }
            }
        )
        // Returning here keeps the immediate publish below from also firing. Publishing happens
        // only from the callback.
        return
    }
    viewModel.publishEvent(title, content, lat, lng, eventType, level, groupId, imageFiles)
}

/** 执行定位：标记定位中 → 获取位置 → 回调结果 */
internal fun doLocate(
    viewModel: EventViewModel,
    scope: CoroutineScope,
    onLocating: (Boolean) -> Unit,
    onLocated: (Pair<Double, Double>?) -> Unit,
) {
    // The work runs in the caller's scope, so it is cancelled along with that scope, and the
    // callbacks run when the fetch resumes.
    scope.launch {
        onLocating(true)
        val loc = viewModel.fetchCurrentLocation()
        // onLocating(false) runs before onLocated, so any publish started from the result already
        // sees locating as false.
        onLocating(false)
        // The view model's result is turned into a (lat, lng) pair, and a null result is passed on
        // as null.
        onLocated(if (loc != null) loc.lat to loc.lng else null)
    }
}

@OptIn(ExperimentalLayoutApi::class)
@Composable
private fun TypeChipRow(
    options: List<Pair<Int, String>>,
    selected: Int,
    onSelect: (Int) -> Unit,
    isLevel: Boolean = false
) {
    FlowRow(
        modifier = Modifier.fillMaxWidth(),
        horizontalArrangement = Arrangement.spacedBy(8.dp),
        verticalArrangement = Arrangement.spacedBy(8.dp)
    ) {
        for ((code, name) in options) {
            val isSelected = code == selected
            // The chip color comes from the level lookup or the type lookup depending on isLevel.
            // Both are keyed by the same numeric code shown in the options.
            val color = if (isLevel) eventLevelMeta(code).color else eventTypeMeta(code).color
            Box(
                modifier = Modifier
                    .clip(RoundedCornerShape(8.dp))
                    .background(if (isSelected) color.copy(alpha = 0.2f) else MaterialTheme.colorScheme.surface)
                    .clickable { onSelect(code) }
                    .padding(horizontal = 14.dp, vertical = 8.dp)
            ) {
                Text(name, color = if (isSelected) color else appleSecondary,
                    fontSize = 13.sp, fontWeight = if (isSelected) FontWeight.SemiBold else FontWeight.Normal)
            }
        }
    }
}

/** 图片网格：已选图片可删除，未满时显示添加按钮 */
@Composable
private fun ImageGrid(
    uris: List<Uri>,
    onAdd: () -> Unit,
    onRemove: (Uri) -> Unit,
    maxImages: Int
) {
    val gap = 8.dp
    // The add tile appears only while fewer than maxImages are selected, so with 9 images the grid
    // holds exactly 9 tiles.
    val hasSpace = uris.size < maxImages
    LazyVerticalGrid(
        columns = GridCells.Fixed(3),
        modifier = Modifier.heightIn(max = ((maxImages / 3 + 1) * 110).dp),
        contentPadding = PaddingValues(0.dp),
        verticalArrangement = Arrangement.spacedBy(gap),
        horizontalArrangement = Arrangement.spacedBy(gap)
    ) {
        // Items are keyed by position only, so removing an image shifts the tiles after it.
        items(uris) { uri ->
            Box(
                modifier = Modifier.size(100.dp).clip(RoundedCornerShape(8.dp))
                    .background(MaterialTheme.colorScheme.surfaceVariant)
            ) {
                AsyncImage(
                    model = uri, contentDescription = null,
                    modifier = Modifier.fillMaxSize(),
                    contentScale = ContentScale.Crop
                )
                // The remove badge is drawn after the image so it sits on top in the corner and
                // takes the tap.
                Box(
                    modifier = Modifier.align(Alignment.TopEnd).padding(4.dp)
                        .size(20.dp).background(Color.Black.copy(alpha = 0.55f), RoundedCornerShape(10.dp))
                        .clickable { onRemove(uri) },
                    contentAlignment = Alignment.Center
                ) {
                    Text("×", color = Color.White, fontSize = 11.sp)
                }
            }
        }
        // The add tile always comes after all the images, so it is the last cell in the grid.
        if (hasSpace) {
            item {
                Box(
                    modifier = Modifier.size(100.dp).clip(RoundedCornerShape(8.dp))
                        .background(MaterialTheme.colorScheme.surface)
                        .clickable { onAdd() },
                    contentAlignment = Alignment.Center
                ) {
                    Text("+", color = appleSecondary, fontSize = 28.sp)
                }
            }
        }
    }
}
