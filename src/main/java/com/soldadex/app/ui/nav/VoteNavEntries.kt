/*
 * Composable destinations for a group's announcements and votes, each wired to a
 * NavHostController. Each reads its ids from currentBackStackEntry()'s arguments, builds the
 * matching screen, and turns the screen's callbacks into navigation. Back always pops the stack,
 * and forward moves push a new route built by Routes. Routes pass the groupId on, so list, detail,
 * edit and create screens all work on the same group.
 */
package com.soldadex.app.ui.nav

import androidx.compose.runtime.Composable
import androidx.navigation.NavHostController
import com.soldadex.app.ui.announcement.AnnouncementDetailScreen
import com.soldadex.app.ui.announcement.AnnouncementEditScreen
import com.soldadex.app.ui.announcement.AnnouncementListScreen
import com.soldadex.app.ui.vote.VoteCreateScreen
import com.soldadex.app.ui.vote.VoteDetailScreen
import com.soldadex.app.ui.vote.VoteListScreen

// Entries of the group announcement and vote destinations. The ids come from the entry's route
// arguments; announcement_edit with announcementId 0 creates a new announcement.

@Composable
internal fun announcementScreen(navController: NavHostController) {
    // A null arguments bundle gives groupId 0. Bundle.getLong also returns 0 for a missing key.
    val groupId = currentBackStackEntry().arguments?.getLong("groupId") ?: 0L
    // onOpenDetail receives the tapped announcement's id. Create reuses the edit route with id 0L.
    AnnouncementListScreen(
        groupId = groupId,
        onBack = { navController.popBackStack() },
        onOpenDetail = { navController.navigate(Routes.announcementDetail(groupId, it)) },
        onOpenCreate = { navController.navigate(Routes.announcementEdit(groupId, 0L)) },
    )
}

/**
 * Reaches the edit screen with the real announcementId, unlike create, which passes 0L.
 */
@Composable
internal fun announcementDetailScreen(navController: NavHostController) {
    val args = currentBackStackEntry().arguments
    val groupId = args?.getLong("groupId") ?: 0L
    val announcementId = args?.getLong("announcementId") ?: 0L
    AnnouncementDetailScreen(
        groupId = groupId,
        announcementId = announcementId,
        onBack = { navController.popBackStack() },
        onOpenEdit = { navController.navigate(Routes.announcementEdit(groupId, announcementId)) },
    )
}

@Composable
internal fun announcementEditScreen(navController: NavHostController) {
    val args = currentBackStackEntry().arguments
    AnnouncementEditScreen(
        groupId = args?.getLong("groupId") ?: 0L,
        announcementId = args?.getLong("announcementId") ?: 0L,
        onBack = { navController.popBackStack() },
    )
}

/**
 * Same pattern as the announcement list: detail gets the tapped vote's id, and create needs only
 * the group.
 */
@Composable
internal fun voteScreen(navController: NavHostController) {
    val groupId = currentBackStackEntry().arguments?.getLong("groupId") ?: 0L
    VoteListScreen(
        groupId = groupId,
        onBack = { navController.popBackStack() },
        onOpenDetail = { navController.navigate(Routes.voteDetail(groupId, it)) },
        onOpenCreate = { navController.navigate(Routes.voteCreate(groupId)) },
    )
}

@Composable
internal fun voteDetailScreen(navController: NavHostController) {
    val args = currentBackStackEntry().arguments
    VoteDetailScreen(
        groupId = args?.getLong("groupId") ?: 0L,
        voteId = args?.getLong("voteId") ?: 0L,
        onBack = { navController.popBackStack() },
    )
}

@Composable
internal fun voteCreateScreen(navController: NavHostController) {
    VoteCreateScreen(
        groupId = currentBackStackEntry().arguments?.getLong("groupId") ?: 0L,
        onBack = { navController.popBackStack() },
    )
}
