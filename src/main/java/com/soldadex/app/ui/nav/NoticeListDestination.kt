/*
 * Shows the notice list screen for any back stack entry, reading no arguments, and wires the
 * screen's back action to pop the stack.
 */
package com.soldadex.app.ui.nav

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.soldadex.app.ui.profile.NoticeListScreen

internal class NoticeListDestination(
    private val navController: NavHostController,
) {
    @Composable
    operator fun invoke(scope: AnimatedContentScope, backStackEntry: NavBackStackEntry) {
    NoticeListScreen(
            onBack = NoticeListPopBack(navController))
}
}
