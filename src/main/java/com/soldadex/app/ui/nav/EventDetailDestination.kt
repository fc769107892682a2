/*
 * Shows the event detail screen for the event id read from the back stack entry, with back wired
 * to pop the stack.
 */
package com.soldadex.app.ui.nav

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.soldadex.app.ui.event.EventDetailScreen

internal class EventDetailDestination(
    private val navController: NavHostController,
) {
    @Composable
    operator fun invoke(scope: AnimatedContentScope, backStackEntry: NavBackStackEntry) {
    // A missing argument bundle or eventId key yields 0, and that id still goes to the screen.
    EventDetailScreen(
                    eventId = backStackEntry.arguments?.getLong("eventId") ?: 0L,
                    onBack =
                    EventDetailPopBack(navController))
}
}
