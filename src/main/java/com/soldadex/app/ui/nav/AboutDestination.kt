/*
 * Renders the about screen for any back stack entry, ignoring the animation scope and the entry's
 * arguments, and wires the screen's back action to pop the stack.
 */
package com.soldadex.app.ui.nav

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.soldadex.app.ui.profile.AboutScreen

internal class AboutDestination(
    private val navController: NavHostController,
) {
    @Composable
    operator fun invoke(scope: AnimatedContentScope, backStackEntry: NavBackStackEntry) {
    AboutScreen(onBack = AboutPopBack(navController))
}
}
