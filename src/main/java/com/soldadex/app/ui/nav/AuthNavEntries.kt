/*
 * Shows the registration screen with the shared AuthViewModel; both back and go-to-login pop the
 * register entry, which returns to whatever lies below it.
 */
package com.soldadex.app.ui.nav

import androidx.compose.runtime.Composable
import androidx.navigation.NavHostController
import com.soldadex.app.ui.auth.AuthViewModel
import com.soldadex.app.ui.auth.RegisterScreen

@Composable
internal fun registerScreen(authViewModel: AuthViewModel, navController: NavHostController) {
    RegisterScreen(
        onBack = { navController.popBackStack() },
        onGoLogin = { navController.popBackStack() },
        viewModel = authViewModel,
    )
}
