/*
 * Reads the current location; with a fix it runs the view model's auto-match on its latitude and
 * longitude, otherwise it reloads joined groups and shows a snackbar asking to enable GPS or
 * network location.
 */
package com.soldadex.app.ui.group

import androidx.compose.material3.SnackbarHostState

import com.soldadex.app.util.LocationHelper

private suspend fun autoMatchByLocation(
    locationHelper: LocationHelper,
    viewModel: GroupViewModel,
    snackbarHostState: SnackbarHostState,
) {
    val loc = locationHelper.getCurrentLocation()
    if (loc != null) {
        viewModel.autoMatch(loc.lat, loc.lng)
    } else {
        // 定位失败时仍刷新"我的群"列表
        viewModel.loadMyGroups()
        snackbarHostState.showSnackbar("定位失败，请确认已开启 GPS 或网络定位后重试")
    }
}
