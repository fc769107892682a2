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
 * Single navigation graph for the app. The caller supplies the auth and profile view models, so
 * every destination here shares one instance of each. groupViewModel defaults to viewModel(),
 * which is resolved once at this level rather than per destination.
 */
@Composable
fun AppNavHost(
    navController: NavHostController,
    startDestination: String,
    authViewModel: AuthViewModel,
    profileViewModel: ProfileViewModel,
    groupViewModel: GroupViewModel = viewModel(),
) {
    // Collected as state so the effect below sees each login change.
    val loggedIn by authViewModel.loggedIn.collectAsState()
    // Clear group state once the user is logged out
    LaunchedEffect(loggedIn) {
        // Keyed on loggedIn, so this reruns only when the value changes. It also runs on first
        // composition, so starting logged out resets the group state once.
        if (!loggedIn) groupViewModel.reset()
    }
    // startDestination must be one of the routes registered below, such as "login" or "main".
    NavHost(navController = navController, startDestination = startDestination) {
        composable("login") {
            LoginScreen(
                onGoRegister = { navController.navigate("register") },
                viewModel = authViewModel,
            )
        }
        composable("register") {
            registerScreen(authViewModel = authViewModel, navController = navController)
        }
        // Main receives all three shared view models. Besides login and register, it is the only
        // destination given authViewModel.
        composable("main") {
            mainScreen(
                authViewModel = authViewModel,
                profileViewModel = profileViewModel,
                groupViewModel = groupViewModel,
                navController = navController,
            )
        }
        composable("event_list") {
            eventListScreen(navController = navController)
        }
        composable("event_publish") {
            eventPublishScreen(navController = navController)
        }
        composable(
            route = "event_detail/{eventId}",
            arguments = listOf(navArgument("eventId") { type = NavType.LongType }),
        ) {
            eventDetailScreen(navController = navController)
        }
    }
}
