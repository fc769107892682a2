/*
 * Shows a snackbar saying location permission is needed to join nearby communities, and suspends
 * until it is dismissed.
 */
package com.soldadex.app.ui.group

import androidx.compose.material3.SnackbarHostState

private suspend fun showLocationPermissionDenied(snackbarHostState: SnackbarHostState) {
    snackbarHostState.showSnackbar("需要定位权限才能加入附近的信息共享社区")
}
