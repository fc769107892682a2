/*
 * Shows a tag's page, with a header card of the tag's details above an endlessly scrolling list of
 * moments carrying that tag. TagDetailScreen collects TagViewModel's state flows, asks it for the
 * detail and the first page whenever tagId changes, and forwards its toast messages to a top
 * snackbar. Further pages are requested from inside the list, by a trailing item that triggers a
 * load once it is composed. TagInfoHeader renders one MomentTag into the card.
 */
package com.soldadex.app.ui.tag

import androidx.compose.foundation.background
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
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.viewmodel.compose.viewModel

import com.soldadex.app.data.model.MomentTag
import com.soldadex.app.ui.components.AppleNavTopBar
import com.soldadex.app.ui.components.LoadingBox
import com.soldadex.app.ui.components.TopSnackbarHost
import com.soldadex.app.ui.moment.MomentCardSkeleton
import com.soldadex.app.ui.moment.MomentLoadingMore
import com.soldadex.app.ui.moment.MomentNoMore
import com.soldadex.app.ui.moment.momentItems
import com.soldadex.app.ui.theme.AppleBlue
import com.soldadex.app.ui.theme.AppleSecondary

import kotlinx.coroutines.flow.collectLatest

@Composable
fun TagDetailScreen(
    tagId: Long,
    onBack: () -> Unit,
    onOpenMoment: (Long) -> Unit,
    onOpenUser: (Long) -> Unit,
    viewModel: TagViewModel = viewModel()
) {
    // Each collected flow recomposes the screen on every emission, so every branch below reflects
    // the latest view-model state.
    val detail by viewModel.detail.collectAsState()
    val moments by viewModel.moments.collectAsState()
    val refreshing by viewModel.refreshing.collectAsState()
    val loading by viewModel.loading.collectAsState()
    val hasMore by viewModel.hasMore.collectAsState()

    // Keyed on tagId, so both loads run again if the same screen is reused for another tag.
    LaunchedEffect(tagId) {
        viewModel.loadDetail(tagId)
        viewModel.refreshMoments(tagId)
    }
    val snackbarHostState = remember { SnackbarHostState() }
    // Keyed on Unit, so collection starts once for the screen's lifetime. collectLatest cancels a
    // snackbar still waiting on showSnackbar when a newer message arrives, so the newer one
    // replaces it.
    LaunchedEffect(Unit) { viewModel.toast.collectLatest { snackbarHostState.showSnackbar(it) } }

    // The title falls back to "话题" while detail is null or its name is blank. A name of "cats"
    // gives "#cats".
    Scaffold(
        topBar = {
            AppleNavTopBar(
                title = detail?.name?.takeIf { it.isNotBlank() }?.let { "#$it" } ?: "话题",
                onBack = onBack
            )
        },
        snackbarHost = { TopSnackbarHost(snackbarHostState) },
        containerColor = MaterialTheme.colorScheme.background,
        contentWindowInsets = WindowInsets(0, 0, 0, 0)
    ) { padding ->
        if (refreshing && moments.isEmpty() && detail == null) {
            // The full-screen loader appears only while the first refresh has nothing to show.
            // return@Scaffold then skips the list entirely.
            LoadingBox(modifier = Modifier.padding(padding))
            return@Scaffold
        }
        LazyColumn(
            modifier = Modifier
                .fillMaxSize()
                .padding(padding),
            contentPadding = PaddingValues(12.dp, 8.dp),
            verticalArrangement = Arrangement.spacedBy(10.dp)
        ) {
            // The header appears as soon as detail arrives, even while moments are still
            // refreshing.
            detail?.let { item { TagInfoHeader(it) } }
            // Three skeleton cards stand in only when a refresh has no moments yet. A refresh over
            // an existing list keeps showing the old moments.
            if (refreshing && moments.isEmpty()) {
                items(3) { MomentCardSkeleton() }
            } else {
                momentItems(moments, onOpenMoment, onOpenUser)
            }
            // The empty state waits until refreshing ends, so it never flashes next to the
            // skeletons.
            if (!refreshing && moments.isEmpty()) item(content = TagDetailEmptyItem)
            if (loading) item { MomentLoadingMore() }
            // The end marker needs a non-empty list, so an empty tag shows only the empty state.
            if (!hasMore && moments.isNotEmpty()) item { MomentNoMore() }
            item {
                // LazyColumn composes this item only near the end of the list, which makes it a
                // scroll trigger. The keys restart the effect when a page lands or loading ends.
                // For example, with 20 moments, hasMore true and loading false, a load starts.
                // Loading then turns true and the check fails. When loading returns to false, the
                // check passes again if the item is still visible.
                LaunchedEffect(moments.size, hasMore, loading) {
                    if (moments.isNotEmpty() && hasMore && !loading) {
                        viewModel.loadMoreMoments(tagId)
                    }
                }
            }
        }
    }
}

@Composable
private fun TagInfoHeader(tag: MomentTag) {
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .clip(RoundedCornerShape(14.dp))
            .background(MaterialTheme.colorScheme.surface)
            .padding(16.dp)
    ) {
        // weight(1f) lets a long name ellipsize while leaving room for the HOT badge.
        Row(verticalAlignment = Alignment.CenterVertically) {
            Text(
                text = "#${tag.name}",
                color = AppleBlue,
                fontSize = 20.sp,
                fontWeight = FontWeight.Bold,
                maxLines = 1,
                overflow = TextOverflow.Ellipsis,
                modifier = Modifier.weight(1f)
            )
            if (tag.isHot) {
                Text(
                    text = "HOT",
                    color = MaterialTheme.colorScheme.error,
                    fontSize = 11.sp,
                    fontWeight = FontWeight.Bold,
                    modifier = Modifier
                        .clip(RoundedCornerShape(4.dp))
                        .background(MaterialTheme.colorScheme.error.copy(alpha = 0.1f))
                        .padding(horizontal = 6.dp, vertical = 2.dp)
                )
            }
        }
        // The description and its spacer are both skipped when the description is blank, so no
        // empty gap remains.
        if (tag.description.isNotBlank()) {
            Spacer(Modifier.height(8.dp))
            Text(
                text = tag.description,
                color = MaterialTheme.colorScheme.onSurface.copy(alpha = 0.85f),
                fontSize = 14.sp,
                lineHeight = 20.sp
            )
        }
        Spacer(Modifier.height(12.dp))
        Row(verticalAlignment = Alignment.CenterVertically) {
            // Counts are printed as raw numbers, with no abbreviation or grouping.
            Text("${tag.momentCount} 篇时刻", color = AppleSecondary, fontSize = 13.sp)
            Spacer(Modifier.width(16.dp))
            Text("${tag.viewCount} 次浏览", color = AppleSecondary, fontSize = 13.sp)
        }
    }
}
