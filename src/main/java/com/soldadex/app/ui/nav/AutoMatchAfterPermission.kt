/*
 * Turns a freshly granted location permission into a group join. It raises the locating flag, then
 * reads the current position. With a fix, it loads the current group and auto-matches at those
 * coordinates; with none, it shows a retry snackbar.
 */
package com.soldadex.app.ui.nav

import androidx.compose.material3.SnackbarHostState
import androidx.compose.runtime.MutableState
import com.soldadex.app.ui.group.GroupViewModel
import com.soldadex.app.util.LocationHelper

/**
 * 授权后自动定位并加群
 */
internal suspend fun autoMatchAfterPermission(locationHelper: LocationHelper, groupViewModel: GroupViewModel, snackbarHostState: SnackbarHostState, locating: MutableState<Boolean>) {
    setLocating(locating, locating = true)
    try {
        val location = locationHelper.getCurrentLocation()
        if (location != null) {
            android.util.Log.i("MainScreen", "权限授权后定位成功，开始加群")
            groupViewModel.loadCurrentGroup(location.lat, location.lng)
            groupViewModel.autoMatch(location.lat, location.lng)
        } else {
            android.util.Log.w("MainScreen", "权限授权后定位失败")
            snackbarHostState.showSnackbar("定位失败，请到社区页面右上角点击定位按钮重试")
        }
    } finally {
        // This is in finally so the flag is cleared even on exceptions or cancellation. It clears
        // only after any snackbar is dismissed.
        setLocating(locating, locating = false)
    }
}
