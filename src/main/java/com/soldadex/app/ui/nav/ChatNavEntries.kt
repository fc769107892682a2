/*
 * Chat wrappers: chatScreen passes the entry being composed into ChatDestination, and
 * MainNavGraphTabChat shows the chat tab with an opener supplied by its caller.
 */
package com.soldadex.app.ui.nav

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavHostController
import com.soldadex.app.ui.chat.ChatTabScreen

@Composable
internal fun AnimatedContentScope.chatScreen(navController: NavHostController) {
    // The current entry is the one whose arguments carry groupId.
    ChatDestination(navController)(this, currentBackStackEntry())
}

/** The chat tab of the main screen: my groups' conversations. */
internal class MainNavGraphTabChat(private val onOpenChat: (Long) -> Unit) {
    @Composable
    operator fun invoke() {
        ChatTabScreen(onOpenChat = onOpenChat)
    }
}
