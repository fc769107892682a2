/*
 * Footer for a paged event list: it asks the view model for the next page when it is composed, and
 * shows a small spinner with "加载中..." while a page is loading.
 */
package com.soldadex.app.ui.event

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.State
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.soldadex.app.data.model.NearbyEvent
import com.soldadex.app.ui.theme.appleSecondary

/** 列表底部：还有更多时加载下一页，加载中显示"加载中..." */
@Composable
internal fun EventListFooter(
    displayList: List<NearbyEvent>,
    loading: State<Boolean>,
    hasMore: State<Boolean>,
    viewModel: EventViewModel,
) {
    // Nothing is composed, and so no page is requested, when the last page has been reached or the
    // list is still empty, so an empty first load never triggers paging.
    if (!hasMore.value || displayList.isEmpty()) return
    // Keyed on Unit, this runs once each time the footer enters composition. A page that arrives
    // while the footer stays composed does not by itself request another one.
    LaunchedEffect(Unit) { viewModel.loadMore() }
    Row(
        modifier = Modifier.fillMaxWidth().padding(vertical = 12.dp),
        horizontalArrangement = Arrangement.Center,
        verticalAlignment = Alignment.CenterVertically
    ) {
        // The row is always laid out with its 12dp padding, and the indicator and text appear only
        // while loading is true.
        if (loading.value) {
            CircularProgressIndicator(strokeWidth = 2.dp, modifier = Modifier.size(16.dp))
            Spacer(Modifier.width(6.dp))
            Text("加载中...", color = appleSecondary, fontSize = 13.sp)
        }
    }
}
