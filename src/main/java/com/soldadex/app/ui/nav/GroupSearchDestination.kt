/*
 * Shows the group search screen with a view model handed in by the caller rather than created
 * here. The screen therefore works on that caller-owned instance and its state.
 */
package com.soldadex.app.ui.nav

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.soldadex.app.ui.group.GroupSearchScreen
import com.soldadex.app.ui.group.GroupViewModel

internal class GroupSearchDestination(
    private val groupViewModel: GroupViewModel,
    private val navController: NavHostController,
) {
    @Composable
    operator fun invoke(scope: AnimatedContentScope, backStackEntry: NavBackStackEntry) {
    // Entering a group pops everything above main before it pushes the chat. Back from that chat
    // then returns to main, not to this search screen.
    GroupSearchScreen(
            onBack = GroupSearchPopBack(navController),
            onEnterGroup =
            GroupSearchOpenChat(navController),
            viewModel = groupViewModel)
}
}
