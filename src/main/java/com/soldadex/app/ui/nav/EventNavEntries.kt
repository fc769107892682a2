/*
 * Event list, publish and detail destinations. openEventList navigates by node id so that the tab
 * string can travel in the argument bundle, and eventListScreen reads it back from the entry being
 * composed. The !! in openEventList throws if the graph has no EVENT_LIST node.
 */
package com.soldadex.app.ui.nav

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.core.os.bundleOf
import androidx.navigation.NavHostController
import com.soldadex.app.ui.event.EventListScreen
import com.soldadex.app.ui.event.EventPublishScreen

/**
 * Opens "event_list" on [tab] ("nearby" / "my"). The route takes no argument, so the tab rides in
 * the entry's argument bundle.
 */
internal fun NavHostController.openEventList(tab: String) =
    navigate(graph.findNode(Routes.EVENT_LIST)!!.id, bundleOf("tab" to tab))

@Composable
internal fun eventListScreen(navController: NavHostController) {
    EventListScreen(
        onBack = { navController.popBackStack() },
        onOpenDetail = { navController.navigate(Routes.eventDetail(it)) },
        onOpenPublish = { navController.navigate(Routes.EVENT_PUBLISH) },
        initialTab = currentBackStackEntry().arguments?.getString("tab") ?: "nearby",
    )
}

@Composable
internal fun eventPublishScreen(navController: NavHostController) {
    // Publishing only wires back; the list below is not told directly.
    EventPublishScreen(onBack = { navController.popBackStack() })
}

@Composable
internal fun AnimatedContentScope.eventDetailScreen(navController: NavHostController) {
    // Passes the current entry so EventDetailDestination can read eventId.
    EventDetailDestination(navController)(this, currentBackStackEntry())
}
