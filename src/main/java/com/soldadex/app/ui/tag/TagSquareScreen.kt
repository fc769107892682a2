/*
 * Renders a topic square that shows either a hot-tag list or search results, and lets the user
 * open a tag. The screen collects the view model's hot list, search list, keyword and loading
 * flags as Compose state. Typed text stays local until the search button passes it to
 * viewModel.search. The list switches to search results only when the view model's keyword becomes
 * non-blank. Each row is drawn by TagSquareCard, whose tap forwards the tag's tagId to onOpenTag,
 * and non-blank toast messages from the view model appear as snackbars.
 */
package com.soldadex.app.ui.tag

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.MaterialTheme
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
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.viewmodel.compose.viewModel
import com.soldadex.app.data.model.MomentTag
import com.soldadex.app.ui.components.AppleLargeTopBar
import com.soldadex.app.ui.components.AppleNavTopBar
import com.soldadex.app.ui.components.AppleTextField
import com.soldadex.app.ui.components.EmptyBox
import com.soldadex.app.ui.components.LoadingBox
import com.soldadex.app.ui.components.TopSnackbarHost
import com.soldadex.app.ui.theme.AppleBlue
import com.soldadex.app.ui.theme.AppleSecondary
import kotlinx.coroutines.flow.collectLatest

/**
 * 话题广场
 * - 热门话题列表 + 搜索
 */
@Composable
fun TagSquareScreen(
    onBack: () -> Unit,
    onOpenTag: (Long) -> Unit,
    viewModel: TagViewModel = viewModel(),
) {
    // Each StateFlow is collected as Compose state, so any emission from the view model recomposes
    // the screen with the new value.
    val hot by viewModel.hotList.collectAsState()
    val search by viewModel.searchList.collectAsState()
    val keyword by viewModel.searchKeyword.collectAsState()
    val refreshing by viewModel.refreshing.collectAsState()
    // The search-side spinner keys off viewModel.loading, while the hot list uses refreshing, so
    // the two lists have separate busy flags.
    val searching by viewModel.loading.collectAsState()

    // Text typed into the field lives only here; editing it alone never changes the displayed
    // list, because the mode follows the view model's keyword.
    var searchText by remember { mutableStateOf("") }
    // Keyed on Unit, this runs once when the screen enters composition, not on every
    // recomposition.
    LaunchedEffect(Unit) { viewModel.loadHot() }

    val snackHost = remember { SnackbarHostState() }
    // collectLatest cancels a snackbar still being shown when a newer message arrives, so only the
    // latest toast stays visible; blank messages are dropped.
    LaunchedEffect(Unit) { viewModel.toast.collectLatest { if (it.isNotBlank()) snackHost.showSnackbar(it) } }

    // 根据是否搜索切换列表 (true=搜索结果, false=热门)
    val isSearchMode = keyword.isNotBlank()
    // This picks which list is shown. For example, keyword "cat" shows search, while an empty or
    // whitespace-only keyword falls back to hot.
    val displayList = if (isSearchMode) search else hot

    Scaffold(
        topBar = {
            Column(Modifier.fillMaxWidth().background(MaterialTheme.colorScheme.background)) {
                // The navigation bar has an empty title and supplies only the back action; the
                // visible title comes from the large bar below it.
                AppleNavTopBar(title = "", onBack = onBack)
                AppleLargeTopBar(title = "话题广场")
                // 搜索栏
                Row(
                    Modifier.fillMaxWidth().padding(horizontal = 16.dp, vertical = 8.dp),
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    // weight(1f) gives the field all the row width left after the spacer and
                    // button.
                    AppleTextField(
                        value = searchText, onValueChange = { searchText = it },
                        placeholder = "搜索话题",
                        modifier = Modifier.weight(1f),
                    )
                    Spacer(Modifier.width(8.dp))
                    // The current field text is passed as is, including an empty string.
                    Button(
                        onClick = { viewModel.search(searchText) },
                        modifier = Modifier.height(52.dp),
                        shape = RoundedCornerShape(12.dp),
                        contentPadding = PaddingValues(horizontal = 14.dp, vertical = 14.dp),
                        colors = ButtonDefaults.buttonColors(containerColor = MaterialTheme.colorScheme.primary),
                    ) { Text("搜索", color = Color.White, fontSize = 14.sp) }
                }
                // The header count is read from the collected search list, so it updates whenever
                // new results arrive.
                Text(
                    text = if (isSearchMode) "搜索结果（${search.size}）" else "热门话题",
                    color = AppleSecondary,
                    fontSize = 13.sp,
                    modifier = Modifier.padding(horizontal = 20.dp, vertical = 4.dp),
                )
            }
        },
        snackbarHost = { TopSnackbarHost(snackHost) },
        containerColor = MaterialTheme.colorScheme.background,
        contentWindowInsets = WindowInsets(0, 0, 0, 0),
    ) { padding ->
        when {
            (refreshing && hot.isEmpty() && !isSearchMode) ||
                    (searching && search.isEmpty() && isSearchMode) -> LoadingBox(Modifier.padding(padding))
            // A spinner shows only while the current mode's list is empty and its flag is set. If
            // hot already holds 5 items during a refresh, the list stays visible instead. The
            // empty box appears once loading ends with nothing to show.
            displayList.isEmpty() -> EmptyBox(
                if (isSearchMode) "没有找到相关话题" else "暂无热门话题",
                Modifier.padding(padding)
            )
            else -> LazyColumn(
                modifier = Modifier.fillMaxSize().padding(padding),
                contentPadding = PaddingValues(horizontal = 12.dp, vertical = 8.dp),
                verticalArrangement = Arrangement.spacedBy(10.dp),
            ) {
                // Keys must be unique within the LazyColumn, so two entries with the same tagId
                // would make Compose throw.
                items(displayList, key = { it.tagId }) { tag ->
                    TagSquareCard(tag) { onOpenTag(tag.tagId) }
                }
                // The result-count footer is appended only in search mode, after the last card.
                if (isSearchMode && search.isNotEmpty()) {
                    item {
                        Text(
                            text = "— 共 ${search.size} 个结果 —",
                            color = AppleSecondary, fontSize = 12.sp,
                            modifier = Modifier.fillMaxWidth().padding(16.dp),
                            textAlign = TextAlign.Center,
                        )
                    }
                }
            }
        }
    }
}

// ——— 单个话题卡片 ———
@Composable
private fun TagSquareCard(tag: MomentTag, onClick: () -> Unit) {
    // Clipping comes before background and clickable so the fill and the ripple follow the rounded
    // corners. Padding comes last, so the padding area is also clickable.
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .clip(RoundedCornerShape(12.dp))
            .background(MaterialTheme.colorScheme.surface)
            .clickable(onClick = onClick)
            .padding(14.dp)
    ) {
        // 标签名 + HOT 角标
        Row(verticalAlignment = Alignment.CenterVertically) {
            // weight(1f) lets a long name ellipsize on one line and still leave room for the HOT
            // badge.
            Text(
                text = "#${tag.name}",
                fontSize = 17.sp,
                fontWeight = FontWeight.SemiBold,
                color = AppleBlue,
                maxLines = 1,
                overflow = TextOverflow.Ellipsis,
                modifier = Modifier.weight(1f),
            )
            // The badge and its leading spacer are added only for hot tags, so other names reach
            // the row's end.
            if (tag.isHot) {
                Spacer(Modifier.width(8.dp))
                Text(
                    text = "HOT",
                    fontSize = 11.sp,
                    fontWeight = FontWeight.Bold,
                    color = MaterialTheme.colorScheme.error,
                    modifier = Modifier
                        .clip(RoundedCornerShape(4.dp))
                        .background(MaterialTheme.colorScheme.error.copy(alpha = 0.1f))
                        .padding(horizontal = 6.dp, vertical = 2.dp),
                )
            }
        }
        // 描述
        if (tag.description.isNotBlank()) {
            // The spacer is placed inside the description check, so a blank description leaves no
            // extra gap above the count.
            Spacer(Modifier.height(6.dp))
            Text(
                tag.description,
                fontSize = 13.sp,
                color = AppleSecondary,
                maxLines = 2,
                overflow = TextOverflow.Ellipsis,
                lineHeight = 18.sp,
            )
        }
        // The moment count is always shown, with a fixed 8dp gap above it.
        Spacer(Modifier.height(8.dp))
        // 统计
        Text(
            text = "${tag.momentCount} 篇时刻",
            fontSize = 12.sp,
            color = AppleSecondary,
        )
    }
}
