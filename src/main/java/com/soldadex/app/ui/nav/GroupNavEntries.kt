/*
 * Wires up the main screen and the group-side destinations. mainScreen turns each open request
 * from MainScreen into a navigate call on the one NavHostController, and event list opens go
 * through openEventList so the tab string survives. Group search and history use small action
 * classes. MainNavGraphTabGroup shows the group tab with the view model and callbacks its caller
 * supplies.
 */
package com.soldadex.app.ui.nav

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavHostController
import com.soldadex.app.ui.auth.AuthViewModel
import com.soldadex.app.ui.group.GroupHistoryScreen
import com.soldadex.app.ui.group.GroupTabScreen
import com.soldadex.app.ui.group.GroupViewModel
import com.soldadex.app.ui.profile.ProfileViewModel

@Composable
internal fun mainScreen(
    authViewModel: AuthViewModel,
    profileViewModel: ProfileViewModel,
    groupViewModel: GroupViewModel,
    navController: NavHostController,
) {
    // Every open pushes a new entry with default options, and ids or follow-list types go straight
    // into the route. For example, onOpenChat(7) navigates to Routes.chat(7) and leaves main below
    // it.
    MainScreen(
        authViewModel = authViewModel,
        profileViewModel = profileViewModel,
        groupViewModel = groupViewModel,
        onOpenChat = { navController.navigate(Routes.chat(it)) },
        onOpenProfileEdit = { navController.navigate(Routes.PROFILE_EDIT) },
        onOpenGroupSearch = { navController.navigate(Routes.GROUP_SEARCH) },
        onOpenMomentPublish = { navController.navigate(Routes.MOMENT_PUBLISH) },
        onOpenMomentDetail = { navController.navigate(Routes.momentDetail(it)) },
        onOpenMomentUser = { navController.navigate(Routes.momentUser(it)) },
        onOpenMyMoments = { navController.navigate(Routes.MOMENT_MY) },
        onOpenFollowingMoments = { navController.navigate(Routes.MOMENT_FOLLOWING) },
        onOpenFollowList = { navController.navigate(Routes.momentFollowList(it)) },
        onOpenTagSquare = { navController.navigate(Routes.TAG_SQUARE) },
        onOpenEventList = { navController.openEventList(it) },
        onOpenNoticeList = { navController.navigate(Routes.NOTICE_LIST) },
        onOpenAbout = { navController.navigate(Routes.ABOUT) },
        onOpenGroupHistory = { navController.navigate(Routes.GROUP_HISTORY) },
    )
}

/**
 * This function hands the shared group view model and the current entry to GroupSearchDestination,
 * where joining clears search through PopUpToMain.
 */
@Composable
internal fun AnimatedContentScope.groupSearchScreen(groupViewModel: GroupViewModel, navController: NavHostController) {
    GroupSearchDestination(groupViewModel, navController)(this, currentBackStackEntry())
}

@Composable
internal fun groupHistoryScreen(navController: NavHostController) {
    // Back from history pops the history entry itself.
    GroupHistoryScreen(onBack = GroupHistoryPopBack(navController), onOpenChat = GroupHistoryOpenChat(navController))
}

/**
 * onOpenGroupHistory defaults to a no-op, so a caller that omits it gets a history action that
 * does nothing.
 */
internal class MainNavGraphTabGroup(
    private val onOpenChat: (Long) -> Unit,
    private val onOpenGroupSearch: () -> Unit,
    private val onOpenEventList: () -> Unit,
    private val groupViewModel: GroupViewModel,
    private val onOpenGroupHistory: () -> Unit = {},
) {
    @Composable
    operator fun invoke() {
        // The screen's own names differ: onOpenSearch and onOpenHistory receive the group search
        // and history callbacks.
        GroupTabScreen(
            onOpenChat = onOpenChat,
            onOpenSearch = onOpenGroupSearch,
            onOpenEventList = onOpenEventList,
            viewModel = groupViewModel,
            onOpenHistory = onOpenGroupHistory,
        )
    }
}
