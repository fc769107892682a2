package com.soldadex.app.ui.nav

import androidx.compose.runtime.Composable
import androidx.lifecycle.viewmodel.compose.LocalViewModelStoreOwner
import androidx.navigation.NavBackStackEntry

/** The back stack entry whose destination is being composed: NavHost provides it as the view model store owner. */
@Composable
internal fun currentBackStackEntry(): NavBackStackEntry = LocalViewModelStoreOwner.current as NavBackStackEntry
