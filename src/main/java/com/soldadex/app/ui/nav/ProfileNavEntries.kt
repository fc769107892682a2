package com.soldadex.app.ui.nav

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavHostController
import com.soldadex.app.ui.profile.ProfileViewModel

@Composable
internal fun AnimatedContentScope.profileEditScreen(profileViewModel: ProfileViewModel, navController: NavHostController) {
    AppNavHost2_6(profileViewModel, navController)(this, currentBackStackEntry())
}

@Composable
internal fun AnimatedContentScope.noticeListScreen(navController: NavHostController) {
    AppNavHost2_7(navController)(this, currentBackStackEntry())
}

@Composable
internal fun AnimatedContentScope.aboutScreen(navController: NavHostController) {
    AppNavHost2_8(navController)(this, currentBackStackEntry())
}
