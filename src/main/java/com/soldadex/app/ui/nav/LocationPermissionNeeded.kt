/*
 * Suspends while a snackbar explains why location permission is needed and where to re-grant it.
 */
package com.soldadex.app.ui.nav

import androidx.compose.material3.SnackbarHostState

/**
 * 定位权限说明回调
 */
internal suspend fun showLocationPermissionNeeded(snackbarHostState: SnackbarHostState) {
    snackbarHostState.showSnackbar("需要定位权限才能加入附近的信息共享社区，请到社区页面右上角点击定位按钮重新授权")
}
