/*
 * Builds the search screen for communities and chat records, reading region, result and loading
 * state from GroupViewModel flows and keeping the tab, keyword and picked province, city and
 * district as local Compose state. The search button hands all of these to the private search
 * extension at the end, which routes by tab to either region-and-keyword community search or
 * keyword-only message search. The province, city and district lists are filtered from one flat
 * regionList by level and parentId, and the bottom sheet writes each pick straight back into local
 * state, cascading a choice down to the first child. Community result cards either enter directly
 * or join first, depending on checkAlreadyJoined.
 */
package com.soldadex.app.ui.group

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowDropDown
import androidx.compose.material.icons.filled.LocationOn
import androidx.compose.material.icons.filled.Search
import androidx.compose.material3.Button
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.ModalBottomSheet
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Scaffold
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.Tab
import androidx.compose.material3.TabRow
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.VerticalDivider
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.runtime.collectAsState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.text.TextStyle
import androidx.lifecycle.viewmodel.compose.viewModel
import com.soldadex.app.data.model.GroupItem
import com.soldadex.app.data.model.Region
import com.soldadex.app.data.model.SearchResultMessage
import com.soldadex.app.ui.components.AppleNavTopBar
import com.soldadex.app.ui.components.EmptyBox
import com.soldadex.app.ui.components.LoadingBox
import com.soldadex.app.ui.components.TopSnackbarHost
import com.soldadex.app.ui.theme.AppleBlue
import com.soldadex.app.ui.theme.AppleSecondary
import com.soldadex.app.ui.theme.AppleSeparatorOpaque
import kotlinx.coroutines.flow.collectLatest

@Composable
fun GroupSearchScreen(
    onBack: () -> Unit,
    onEnterGroup: (Long) -> Unit,
    viewModel: GroupViewModel = viewModel()
) {
    // Each collectAsState subscription recomposes the screen whenever the view model publishes new
    // regions, community results, message results or a new loading flag.
    val regionList by viewModel.regionList.collectAsState()
    val searchList by viewModel.searchList.collectAsState()
    val searchMessages by viewModel.searchMessages.collectAsState()
    val loading by viewModel.loading.collectAsState()

    // Tab, keyword and region picks are held with remember, so they live only while this screen
    // stays in composition and start again from their defaults when it re-enters.
    var selectedTab by remember { mutableStateOf(SearchTab.GROUP) }
    var keyword by remember { mutableStateOf("") }
    // The three picks form a chain, a city under the picked province and a district under the
    // picked city, which the picker callbacks keep by resetting every lower level whenever a
    // higher one changes.
    var province by remember { mutableStateOf<Region?>(null) }
    var city by remember { mutableStateOf<Region?>(null) }
    var district by remember { mutableStateOf<Region?>(null) }
    var showRegionPicker by remember { mutableStateOf(false) }

    // 首次进入加载地区数据
    LaunchedEffect(Unit) { viewModel.loadRegions() }

    // 顶部提示条
    val snackbarHostState = remember { SnackbarHostState() }
    // Keyed on Unit, so one collector runs for the life of the screen; collectLatest cancels a
    // snackbar still showing if a newer toast arrives, and toastShown is called only after
    // showSnackbar returns.
    LaunchedEffect(Unit) {
        viewModel.toast.collectLatest { msg ->
            if (msg != null) {
                snackbarHostState.showSnackbar(msg)
                viewModel.toastShown()
            }
        }
    }

    // 省 / 市 / 区三级筛选数据联动
    val provinces = remember(regionList) { regionList.filter { it.level == 1 } }
    // Cities are level-2 regions whose parentId equals the picked province's id, e.g. a province
    // with id 11 keeps only level-2 rows with parentId 11; with no province the list is empty, so
    // the city column shows its placeholder.
    val cities = remember(regionList, province) {
        province?.let { p -> regionList.filter { it.level == 2 && it.parentId == p.id } } ?: emptyList()
    }
    // Same rule one level down: level-3 rows whose parentId is the picked city's id, and an empty
    // list while no city is picked.
    val districts = remember(regionList, city) {
        city?.let { c -> regionList.filter { it.level == 3 && it.parentId == c.id } } ?: emptyList()
    }

    // Joins the non-blank picked names with " / ", e.g. province and city picked with no district
    // gives two names and one slash; with nothing picked the label is blank, which selects the
    // placeholder text and hides the clear link below.
    val regionLabel = listOfNotNull(
        province?.name.takeUnless { it.isNullOrBlank() },
        city?.name.takeUnless { it.isNullOrBlank() },
        district?.name.takeUnless { it.isNullOrBlank() }
    ).joinToString(" / ")

    // Zero contentWindowInsets stops the Scaffold adding system-bar padding of its own, so the
    // padding passed to the content only makes room for the top bar.
    Scaffold(
        topBar = { AppleNavTopBar("搜索", onBack) },
        snackbarHost = { TopSnackbarHost(snackbarHostState) },
        contentWindowInsets = WindowInsets(0, 0, 0, 0)
    ) { padding ->
        Column(Modifier.fillMaxSize().padding(padding)) {
            // 搜索框 + 搜索按钮
            Row(
                Modifier.fillMaxWidth().padding(horizontal = 16.dp, vertical = 8.dp),
                verticalAlignment = Alignment.CenterVertically
            ) {
                // The keyword is edited locally and sent only when the search button is pressed;
                // typing alone starts no search.
                OutlinedTextField(
                    value = keyword, onValueChange = { keyword = it },
                    modifier = Modifier.weight(1f),
                    placeholder = { Text("搜索信息共享社区或聊天记录", fontSize = 14.sp) },
                    leadingIcon = { Icon(Icons.Default.Search, null, tint = AppleSecondary) },
                    singleLine = true, textStyle = TextStyle(fontSize = 14.sp),
                    shape = RoundedCornerShape(22.dp)
                )
                Spacer(Modifier.width(8.dp))
                // Passes the current tab, so the same button searches communities or messages
                // depending on which tab is showing; on the message tab the region picks are
                // ignored.
                Button(
                    onClick = {
                        viewModel.search(selectedTab, keyword, province, city, district)
                    },
                    shape = RoundedCornerShape(20.dp),
                    contentPadding = PaddingValues(horizontal = 16.dp, vertical = 10.dp)
                ) { Text("搜索", fontSize = 14.sp) }
            }

            // selectedTabIndex uses the enum ordinal, which matches the tab order below because
            // both follow SearchTab.values().
            TabRow(selectedTabIndex = selectedTab.ordinal, containerColor = MaterialTheme.colorScheme.background) {
                SearchTab.values().forEach { tab ->
                    Tab(
                        selected = selectedTab == tab,
                        onClick = { selectedTab = tab },
                        text = { Text(if (tab == SearchTab.GROUP) "信息共享社区" else "聊天记录", fontSize = 14.sp) }
                    )
                }
            }

            // Each tab reads its own result flow, so switching tabs runs no search and clears
            // neither list here.
            when (selectedTab) {
                SearchTab.GROUP -> {
                    // Tapping anywhere on this row opens the region picker sheet.
                    Row(
                        Modifier.fillMaxWidth().clickable { showRegionPicker = true }.padding(horizontal = 16.dp, vertical = 10.dp),
                        verticalAlignment = Alignment.CenterVertically
                    ) {
                        Icon(Icons.Default.LocationOn, null, modifier = Modifier.size(18.dp), tint = AppleBlue)
                        Spacer(Modifier.width(6.dp))
                        Text(
                            if (regionLabel.isBlank()) "选择地区（可选）" else regionLabel,
                            modifier = Modifier.weight(1f),
                            color = if (regionLabel.isBlank()) AppleSecondary else MaterialTheme.colorScheme.onSurface,
                            fontSize = 14.sp, maxLines = 1, overflow = TextOverflow.Ellipsis
                        )
                        // The clear link appears only when at least one region name is shown; its
                        // own clickable takes the tap, so it resets all three picks without also
                        // opening the picker.
                        if (regionLabel.isNotBlank()) {
                            Text(
                                "清除", color = AppleSecondary, fontSize = 13.sp,
                                modifier = Modifier.clickable { province = null; city = null; district = null }
                            )
                            Spacer(Modifier.width(8.dp))
                        }
                        Icon(Icons.Default.ArrowDropDown, null, modifier = Modifier.size(20.dp), tint = AppleSecondary)
                    }
                    HorizontalDivider()
                    // The spinner shows only while there are no results yet; when a list already
                    // exists, a new search keeps the old results on screen until new ones arrive.
                    when {
                        loading && searchList.isEmpty() -> LoadingBox()
                        // An empty list with loading false shows the hint, which also covers a
                        // search that found nothing.
                        searchList.isEmpty() -> EmptyBox("可选择地区后点击搜索，或直接搜索全部")
                        else -> {
                            Text(
                                "找到 ${searchList.size} 个信息共享社区",
                                color = AppleSecondary, fontSize = 12.sp,
                                modifier = Modifier.padding(start = 20.dp, top = 4.dp, bottom = 4.dp)
                            )
                            LazyColumn(
                                contentPadding = PaddingValues(horizontal = 16.dp, vertical = 4.dp),
                                verticalArrangement = Arrangement.spacedBy(8.dp)
                            ) {
                                // onEnterGroup for a not-yet-joined community runs only from the
                                // callback given to joinGroup, so leaving this screen waits on
                                // that callback; a non-null checkAlreadyJoined result skips the
                                // join.
                                items(searchList) { item ->
                                    // A community I am not in is joined first; one I am in just opens.
                                    GroupSearchResultCard(item = item, onClick = {
                                        if (viewModel.checkAlreadyJoined(item) != null) onEnterGroup(item.groupId)
                                        else viewModel.joinGroup(item.groupId) { onEnterGroup(item.groupId) }
                                    })
                                }
                            }
                        }
                    }
                }

                SearchTab.MESSAGE -> {
                    when {
                        // Same loading rule as the community tab: the spinner only when there is
                        // no earlier message result to keep showing.
                        loading && searchMessages.isEmpty() -> LoadingBox()
                        searchMessages.isEmpty() -> EmptyBox("输入关键词搜索聊天记录")
                        else -> {
                            Text(
                                "找到 ${searchMessages.size} 条记录",
                                color = AppleSecondary, fontSize = 12.sp,
                                modifier = Modifier.padding(start = 20.dp, top = 8.dp, bottom = 4.dp)
                            )
                            LazyColumn(
                                contentPadding = PaddingValues(horizontal = 16.dp, vertical = 4.dp),
                                verticalArrangement = Arrangement.spacedBy(8.dp)
                            ) {
                                // A message result opens the community it came from by groupId
                                // with no join check, unlike community results.
                                items(searchMessages) { message ->
                                    MessageSearchResultCard(message = message, onClick = { onEnterGroup(message.groupId) })
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    // The sheet exists only while showRegionPicker is true; picks are written to state as they are
    // tapped, so confirm and dismiss both just close it and keep whatever was picked.
    if (showRegionPicker) {
        // Picking a province preselects its first level-2 child in regionList order and then that
        // city's first level-3 child, reading the city just assigned; picking a city does the same
        // for districts. Where a parent has no children the lower picks become null, so the chain
        // never keeps a city from another province.
        RegionPickerBottomSheet(
            provinces = provinces, cities = cities, districts = districts,
            selectedProvince = province, selectedCity = city, selectedDistrict = district,
            onProvinceSelect = { p ->
                province = p
                city = regionList.firstOrNull { it.level == 2 && it.parentId == p.id }
                district = city?.let { c -> regionList.firstOrNull { it.level == 3 && it.parentId == c.id } }
            },
            onCitySelect = { c ->
                city = c
                district = regionList.firstOrNull { it.level == 3 && it.parentId == c.id }
            },
            onDistrictSelect = { d -> district = d },
            onClear = { province = null; city = null; district = null },
            onConfirm = { showRegionPicker = false },
            onDismiss = { showRegionPicker = false }
        )
    }
}

// ----------------------------------------------------------------------------------
// 底部地区选择面板：省 / 市 / 区 三列联动
// ----------------------------------------------------------------------------------
@Composable
private fun RegionPickerBottomSheet(
    provinces: List<Region>, cities: List<Region>, districts: List<Region>,
    selectedProvince: Region?, selectedCity: Region?, selectedDistrict: Region?,
    onProvinceSelect: (Region) -> Unit,
    onCitySelect: (Region) -> Unit,
    onDistrictSelect: (Region) -> Unit,
    onClear: () -> Unit,
    onConfirm: () -> Unit,
    onDismiss: () -> Unit
) {
    // The columns receive lists already filtered by the caller, so the sheet does no region
    // filtering and only forwards taps.
    ModalBottomSheet(onDismissRequest = onDismiss, containerColor = MaterialTheme.colorScheme.surface) {
        Column(Modifier.fillMaxWidth()) {
            // 顶部标题行：清除 / 选择地区 / 确定
            Row(
                Modifier.fillMaxWidth().padding(horizontal = 16.dp, vertical = 8.dp),
                verticalAlignment = Alignment.CenterVertically
            ) {
                // Clear resets all three picks through the caller but leaves the sheet open for a
                // new choice.
                TextButton(onClick = onClear) { Text("清除") }
                Spacer(Modifier.weight(1f))
                Text("选择地区", fontWeight = FontWeight.Medium, fontSize = 16.sp)
                Spacer(Modifier.weight(1f))
                TextButton(onClick = onConfirm) { Text("确定") }
            }
            HorizontalDivider()

            // The fixed 280dp height gives each column's LazyColumn a bounded height to scroll in,
            // and the three equal weights split the width into thirds.
            Row(Modifier.fillMaxWidth().height(280.dp), verticalAlignment = Alignment.Top) {
                RegionColumn(
                    title = "省", items = provinces, selected = selectedProvince,
                    modifier = Modifier.weight(1f),
                    onSelect = onProvinceSelect
                )
                VerticalDivider(Modifier.width(1.dp), color = AppleSeparatorOpaque)
                RegionColumn(
                    title = "市", items = cities, selected = selectedCity,
                    modifier = Modifier.weight(1f),
                    onSelect = onCitySelect
                )
                VerticalDivider(Modifier.width(1.dp), color = AppleSeparatorOpaque)
                RegionColumn(
                    title = "区/县", items = districts, selected = selectedDistrict,
                    modifier = Modifier.weight(1f),
                    onSelect = onDistrictSelect
                )
            }
            Spacer(Modifier.height(16.dp))
        }
    }
}

/**
 * Renders one titled region column; an empty list shows a placeholder instead of the list.
 * Selection is matched by id, so a row highlights even if the selected Region is a different
 * instance with the same id.
 */
@Composable
private fun RegionColumn(
    title: String,
    items: List<Region>,
    selected: Region?,
    modifier: Modifier = Modifier,
    onSelect: (Region) -> Unit
) {
    Column(modifier = modifier) {
        Box(Modifier.fillMaxWidth().background(AppleSeparatorOpaque.copy(alpha = 0.4f)).padding(vertical = 8.dp), contentAlignment = Alignment.Center) {
            Text(title, color = AppleSecondary, fontSize = 13.sp, fontWeight = FontWeight.Medium)
        }
        if (items.isEmpty()) {
            Box(Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
                Text("暂无数据", color = AppleSecondary, fontSize = 12.sp)
            }
        } else {
            LazyColumn(Modifier.fillMaxSize()) {
                // Rows are keyed by id, so ids must be unique within a column, since LazyColumn
                // rejects duplicate keys.
                items(items, key = { it.id }) { region ->
                    val isSelected = region.id == selected?.id
                    Text(
                        region.name,
                        color = if (isSelected) AppleBlue else MaterialTheme.colorScheme.onSurface,
                        fontSize = 14.sp, maxLines = 1, overflow = TextOverflow.Ellipsis,
                        modifier = Modifier.fillMaxWidth().clickable { onSelect(region) }
                            .padding(horizontal = 12.dp, vertical = 10.dp)
                    )
                }
            }
        }
    }
}

/**
 * Community result card; the whole card is clickable, and the trailing text is only a label with
 * no click of its own.
 */
@Composable
internal fun GroupSearchResultCard(item: GroupItem, onClick: () -> Unit) {
    // A groupType of 2 adds the blue badge next to the name; every other value shows the name
    // alone.
    val isOfficial = item.groupType == 2
    Row(
        Modifier.fillMaxWidth().clip(RoundedCornerShape(12.dp))
            .background(MaterialTheme.colorScheme.surface)
            .clickable(onClick = onClick).padding(14.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        Box(
            Modifier.size(42.dp).clip(RoundedCornerShape(10.dp))
                .background(AppleBlue.copy(alpha = 0.12f)),
            contentAlignment = Alignment.Center
        ) { Icon(Icons.Default.LocationOn, null, modifier = Modifier.size(22.dp), tint = AppleBlue) }
        Spacer(Modifier.width(12.dp))
        Column(Modifier.weight(1f)) {
            Row(verticalAlignment = Alignment.CenterVertically) {
                // weight with fill set to false lets a long name shrink and ellipsize so the badge
                // stays visible, while a short name does not push the badge to the far edge.
                Text(item.groupName, fontWeight = FontWeight.Medium, fontSize = 15.sp, maxLines = 1, overflow = TextOverflow.Ellipsis, modifier = Modifier.weight(1f, false))
                if (isOfficial) {
                    Spacer(Modifier.width(6.dp))
                    Text("官方", color = AppleBlue, fontSize = 10.sp, maxLines = 1,
                        modifier = Modifier.clip(RoundedCornerShape(4.dp))
                            .background(AppleBlue.copy(alpha = 0.1f)).padding(horizontal = 5.dp, vertical = 1.dp)
                    )
                }
            }
            Spacer(Modifier.height(3.dp))
            // Blank parts are dropped, e.g. province and city set with a blank district gives two
            // words and one space; when all three are blank the line ends with the dot separator
            // and nothing after it.
            val regionText = listOf(item.province, item.city, item.district).filter { it.isNotBlank() }.joinToString(" ")
            Text("${item.memberCount} 人 · $regionText", color = AppleSecondary, fontSize = 12.sp, maxLines = 1)
        }
        Text("进入", color = AppleBlue, fontSize = 13.sp)
    }
}

/**
 * Message result card: community name with a fallback label when blank, the send time as given,
 * and sender plus content clipped to two lines.
 */
@Composable
internal fun MessageSearchResultCard(message: SearchResultMessage, onClick: () -> Unit) {
    Column(
        Modifier.fillMaxWidth().clip(RoundedCornerShape(12.dp))
            .background(MaterialTheme.colorScheme.surface)
            .clickable(onClick = onClick).padding(14.dp)
    ) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            Text(
                message.groupName.ifBlank { "未知信息共享社区" },
                color = AppleBlue, fontSize = 14.sp, fontWeight = FontWeight.Medium,
                maxLines = 1
            )
            Spacer(Modifier.weight(1f))
            // sendTime is shown exactly as the model holds it; no date formatting happens here.
            Text(message.sendTime, color = AppleSecondary, fontSize = 11.sp)
        }
        Spacer(Modifier.height(6.dp))
        Text(
            "${message.senderNickname}: ${message.content}",
            color = AppleSecondary, fontSize = 13.sp, maxLines = 2, overflow = TextOverflow.Ellipsis
        )
    }
}

/** 按 Tab 搜索：社区按所选地区编码和关键词，聊天记录按关键词 */
private fun GroupViewModel.search(tab: SearchTab, keyword: String, province: Region?, city: Region?, district: Region?) {
    // The four-argument call below resolves by arity to another search, not back to this
    // five-argument extension. Missing picks become empty codes through orEmpty, so any subset of
    // province, city and district can be sent.
    if (tab == SearchTab.GROUP) {
        search(province?.code.orEmpty(), city?.code.orEmpty(), district?.code.orEmpty(), keyword)
    } else {
        // Message search sends only the keyword; region picks play no part in it.
        searchMessages(keyword)
    }
}
