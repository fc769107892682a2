/*
 * Starts the app: it hands the application context to the global MQTT handler, registers the
 * network monitor, then reads the saved token before any UI to pick the start screen. Inside
 * Compose, changes of the auth view model's loggedIn flow drive navigation between "main" and
 * "login", and a saved session is restored once on first composition.
 */
package com.soldadex.app

import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.navigation.compose.rememberNavController
import com.soldadex.app.data.local.UserStore
import com.soldadex.app.data.remote.GlobalMqttHandler
import com.soldadex.app.data.remote.NetworkMonitor
import com.soldadex.app.ui.auth.AuthViewModel
import com.soldadex.app.ui.nav.AppNavHost
import com.soldadex.app.ui.profile.ProfileViewModel
import com.soldadex.app.ui.theme.SoldaDexTheme
import kotlinx.coroutines.runBlocking

class MainActivity : ComponentActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // init keeps only the application context, so the handler can post notifications after
        // this activity is gone.
        GlobalMqttHandler.init(this)
        NetworkMonitor.register(this)
        // A saved token opens the main screen and restores the session; without one the user logs in.
        val hasSession = runBlocking { UserStore(this@MainActivity).readToken() }.isNotEmpty()
        setContent {
            SoldaDexTheme {
                val navController = rememberNavController()
                val authViewModel: AuthViewModel = viewModel()
                val profileViewModel: ProfileViewModel = viewModel()
                val loggedIn by authViewModel.loggedIn.collectAsState()
                // Starts equal to the first loggedIn value, so the effect's first run returns
                // early and leaves the start destination chosen from hasSession.
                var wasLoggedIn by remember { mutableStateOf(loggedIn) }
                LaunchedEffect(Unit) { if (hasSession) authViewModel.restore() }
                // Login and register lead to the main screen, logout and account deletion back to login.
                LaunchedEffect(loggedIn) {
                    if (loggedIn == wasLoggedIn) return@LaunchedEffect
                    wasLoggedIn = loggedIn
                    val target = if (loggedIn) "main" else "login"
                    if (navController.currentDestination?.route != target) {
                        // popUpTo(0) clears the whole back stack, so after a logout Back cannot
                        // return to the main screen.
                        navController.navigate(target) { popUpTo(0) }
                    }
                }
                AppNavHost(navController, if (hasSession) "main" else "login", authViewModel, profileViewModel)
            }
        }
    }
}
