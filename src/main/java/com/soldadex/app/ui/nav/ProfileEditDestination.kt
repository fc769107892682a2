/*
 * Shows the profile edit screen using the profile view model passed to this class's constructor.
 * Edits therefore go through that caller-owned instance, and back pops the stack.
 */
package com.soldadex.app.ui.nav

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.soldadex.app.ui.profile.EditProfileScreen
import com.soldadex.app.ui.profile.ProfileViewModel

internal class ProfileEditDestination(
    private val profileViewModel: ProfileViewModel,
    private val navController: NavHostController,
) {
    @Composable
    operator fun invoke(scope: AnimatedContentScope, backStackEntry: NavBackStackEntry) {
    // The animation scope and the entry's arguments are not read here, so the screen gets only the
    // back callback and the view model.
    EditProfileScreen(
            onBack = ProfileEditPopBack(navController),
            profileViewModel = profileViewModel)
}
}
