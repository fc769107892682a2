/*
 * Delegates foreground-triggered auto matching entirely to doAutoMatchAndJoin, passing every
 * argument through unchanged.
 */
package com.soldadex.app.ui.nav

import androidx.compose.material3.SnackbarHostState
import androidx.compose.runtime.MutableState
import com.soldadex.app.ui.group.GroupViewModel
import com.soldadex.app.util.LocationHelper

/**
 * 前台观察者触发的自动定位加群
 */
internal suspend fun autoMatchOnForeground(locationHelper: LocationHelper, snackbarHostState: SnackbarHostState, groupViewModel: GroupViewModel, locating: MutableState<Boolean>) {
    doAutoMatchAndJoin(locationHelper, snackbarHostState, groupViewModel, locating)
}
