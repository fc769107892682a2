package com.soldadex.app.ui.nav

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.soldadex.app.ui.chat.ChatScreen

internal class AppNavHost2_5(
    private val navController: NavHostController,
) {
    @Composable
    operator fun invoke(scope: AnimatedContentScope, backStackEntry: NavBackStackEntry) {
    // Read once so the chat and both list actions use the same id. A missing argument bundle gives
    // 0L.
    val groupId = backStackEntry.arguments?.getLong("groupId") ?: 0L
            ChatScreen(
                groupId = groupId,
                onBack = AppNavHost2_5_1(navController),
                onOpenAnnouncements =
                AppNavHost2_5_2(navController, groupId),
                onOpenVotes =
                AppNavHost2_5_3(navController, groupId),
                // The pinned announcement and vote above the messages open their detail.
                onOpenAnnouncement = { navController.navigate(Routes.announcementDetail(groupId, it)) },
                onOpenVote = { navController.navigate(Routes.voteDetail(groupId, it)) })
}
}
