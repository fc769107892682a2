/*
 * Builds the app's navigation graph by mapping each string route to a screen composable, and
 * declares typed path arguments for the routes that carry ids. The auth and profile view models
 * come from the caller, and the group view model defaults to one obtained here. Each of the three
 * is handed to the screens that need it, so those screens share one instance across destinations.
 * A login-state observer resets the group and profile view models whenever the user is not logged
 * in. The caller owns the NavHostController and picks the start route.
 */
package com.soldadex.app.ui.nav

import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.navigation.NavHostController
import androidx.navigation.NavType
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.composable
import androidx.navigation.navArgument

import com.soldadex.app.ui.auth.AuthViewModel
import com.soldadex.app.ui.auth.LoginScreen
import com.soldadex.app.ui.group.GroupViewModel
import com.soldadex.app.ui.profile.ProfileViewModel

/**
 * startDestination must match one of the routes registered below. The default groupViewModel comes
 * from the ViewModelStoreOwner in scope where AppNavHost is called, not from a back stack entry,
 * so main and group_search get the same instance.
 */
@Composable
fun AppNavHost(
    navController: NavHostController,
    startDestination: String,
    authViewModel: AuthViewModel,
    profileViewModel: ProfileViewModel,
    groupViewModel: GroupViewModel = viewModel(),
) {
    // collectAsState recomposes whenever the flow emits a new value, and that value is the key of
    // the effect below.
    val loggedIn by authViewModel.loggedIn.collectAsState()
    // Clear group and profile state once the user is logged out
    LaunchedEffect(loggedIn) {
        if (!loggedIn) groupViewModel.reset()
        if (!loggedIn) profileViewModel.reset()
    }
    // Every screen gets the same navController, so navigation from any destination goes through
    // this one back stack.
    NavHost(navController = navController, startDestination = startDestination) {
        // navigate pushes register on top of login, so going back from register returns here.
        composable("login") {
            LoginScreen(
                onGoRegister = { navController.navigate("register") },
                viewModel = authViewModel,
            )
        }
        composable("register") {
            registerScreen(authViewModel = authViewModel, navController = navController)
        }
        // main is the only destination that receives all three view models.
        composable("main") {
            mainScreen(
                authViewModel = authViewModel,
                profileViewModel = profileViewModel,
                groupViewModel = groupViewModel,
                navController = navController,
            )
        }
        // The path segment is parsed as a Long, so chat/42 gives groupId 42L. Only login,
        // register, main, profile_edit and group_search receive view models; this and the other
        // screens get just the controller.
        composable(
            route = "chat/{groupId}",
            arguments = listOf(navArgument("groupId") { type = NavType.LongType }),
        ) {
            chatScreen(navController = navController)
        }
        composable("profile_edit") {
            profileEditScreen(profileViewModel = profileViewModel, navController = navController)
        }
        composable("notice_list") {
            noticeListScreen(navController = navController)
        }
        composable("about") {
            aboutScreen(navController = navController)
        }
        composable("group_search") {
            groupSearchScreen(groupViewModel = groupViewModel, navController = navController)
        }
        composable("group_history") {
            groupHistoryScreen(navController = navController)
        }
        composable("moment_publish") {
            momentPublishScreen(navController = navController)
        }
        composable(
            route = "moment_detail/{momentId}",
            arguments = listOf(navArgument("momentId") { type = NavType.LongType }),
        ) {
            momentDetailScreen(navController = navController)
        }
        composable("moment_my") {
            momentMyScreen(navController = navController)
        }
        composable("moment_following") {
            momentFollowingScreen(navController = navController)
        }
        composable(
            route = "moment_user/{userId}",
            arguments = listOf(navArgument("userId") { type = NavType.LongType }),
        ) {
            momentUserScreen(navController = navController)
        }
        // type is kept as a String, unlike the numeric id arguments elsewhere.
        composable(
            route = "moment_follow_list/{type}",
            arguments = listOf(navArgument("type") { type = NavType.StringType }),
        ) {
            momentFollowListScreen(navController = navController)
        }
        composable("tag_square") {
            tagSquareScreen(navController = navController)
        }
        composable(
            route = "tag_detail/{tagId}",
            arguments = listOf(navArgument("tagId") { type = NavType.LongType }),
        ) {
            tagDetailScreen(navController = navController)
        }
        composable(
            route = "announcement/{groupId}",
            arguments = listOf(navArgument("groupId") { type = NavType.LongType }),
        ) {
            announcementScreen(navController = navController)
        }
        // The two ids are read by position, so announcement_detail/7/3 gives groupId 7 and
        // announcementId 3. Swapping them at the call site would silently select another
        // announcement.
        composable(
            route = "announcement_detail/{groupId}/{announcementId}",
            arguments = listOf(
                navArgument("groupId") { type = NavType.LongType },
                navArgument("announcementId") { type = NavType.LongType },
            ),
        ) {
            announcementDetailScreen(navController = navController)
        }
        composable(
            route = "announcement_edit/{groupId}/{announcementId}",
            arguments = listOf(
                navArgument("groupId") { type = NavType.LongType },
                navArgument("announcementId") { type = NavType.LongType },
            ),
        ) {
            announcementEditScreen(navController = navController)
        }
        composable(
            route = "vote/{groupId}",
            arguments = listOf(navArgument("groupId") { type = NavType.LongType }),
        ) {
            voteScreen(navController = navController)
        }
        // Like the announcement routes, the group id comes first, so vote_detail/5/9 gives groupId
        // 5 and voteId 9.
        composable(
            route = "vote_detail/{groupId}/{voteId}",
            arguments = listOf(
                navArgument("groupId") { type = NavType.LongType },
                navArgument("voteId") { type = NavType.LongType },
            ),
        ) {
            voteDetailScreen(navController = navController)
        }
        composable(
            route = "vote_create/{groupId}",
            arguments = listOf(navArgument("groupId") { type = NavType.LongType }),
        ) {
            voteCreateScreen(navController = navController)
        }
        composable("event_list") {
            eventListScreen(navController = navController)
        }
        composable("event_publish") {
            eventPublishScreen(navController = navController)
        }
        // eventId is parsed as a Long like the other id arguments. event_list and event_publish
        // take no arguments.
        composable(
            route = "event_detail/{eventId}",
            arguments = listOf(navArgument("eventId") { type = NavType.LongType }),
        ) {
            eventDetailScreen(navController = navController)
        }
    }
}
