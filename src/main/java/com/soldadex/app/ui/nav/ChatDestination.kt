/*
 * Shows the chat screen for the group id carried by the back stack entry and turns each of its
 * actions into a navigation call. Back pops the stack, and the list buttons open this group's
 * announcement or vote lists. The pinned items open a single announcement or vote, using the id
 * the screen passes in.
 */
package com.soldadex.app.ui.nav

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.soldadex.app.ui.chat.ChatScreen

internal class ChatDestination(
    private val navController: NavHostController,
) {
    @Composable
    operator fun invoke(scope: AnimatedContentScope, backStackEntry: NavBackStackEntry) {
    // A missing argument bundle gives group 0, and Bundle.getLong also returns 0 for a missing
    // key.
    val groupId = backStackEntry.arguments?.getLong("groupId") ?: 0L
            // The one groupId feeds every callback built here, so each route opened from this chat
            // stays within the same group.
            ChatScreen(
                groupId = groupId,
                onBack = ChatPopBack(navController),
                onOpenAnnouncements =
                ChatOpenAnnouncements(navController, groupId),
                onOpenVotes =
                ChatOpenVotes(navController, groupId),
                // The pinned announcement and vote above the messages open their detail.
                onOpenAnnouncement = { navController.navigate(Routes.announcementDetail(groupId, it)) },
                onOpenVote = { navController.navigate(Routes.voteDetail(groupId, it)) })
}
}
