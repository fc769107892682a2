package com.soldadex.app.ui.nav

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.soldadex.app.ui.profile.AboutScreen

internal class AppNavHost2_8(
    private val navController: NavHostController,
) {
    @Composable
    operator fun invoke(scope: AnimatedContentScope, backStackEntry: NavBackStackEntry) {
    // About destination. It reads no route arguments; only back navigation is wired.
    AboutScreen(onBack = AppNavHost2_8_1(navController))
}
}
