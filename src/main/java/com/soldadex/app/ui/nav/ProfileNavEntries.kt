/*
 * Profile-side destinations. Edit profile, notice list and about each wrap a destination class
 * that is given the entry being composed, and MainNavGraphTabProfile shows the profile tab with
 * its callbacks. The edit screen uses the ProfileViewModel passed into profileEditScreen instead
 * of creating its own.
 */
package com.soldadex.app.ui.nav

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavHostController
import com.soldadex.app.ui.auth.AuthViewModel
import com.soldadex.app.ui.profile.ProfileTabScreen
import com.soldadex.app.ui.profile.ProfileViewModel

@Composable
internal fun AnimatedContentScope.profileEditScreen(profileViewModel: ProfileViewModel, navController: NavHostController) {
    // The current entry is passed along, but ProfileEditDestination reads no arguments from it.
    ProfileEditDestination(profileViewModel, navController)(this, currentBackStackEntry())
}

@Composable
internal fun AnimatedContentScope.noticeListScreen(navController: NavHostController) {
    // The notice list takes no route arguments and needs the controller only for back.
    NoticeListDestination(navController)(this, currentBackStackEntry())
}

@Composable
internal fun AnimatedContentScope.aboutScreen(navController: NavHostController) {
    // Like the notice list, about only needs the controller to pop itself.
    AboutDestination(navController)(this, currentBackStackEntry())
}

internal class MainNavGraphTabProfile(
    private val authViewModel: AuthViewModel,
    private val profileViewModel: ProfileViewModel,
    private val onOpenProfileEdit: () -> Unit,
    private val onOpenMyMoments: () -> Unit,
    private val onOpenFollowingMoments: () -> Unit,
    private val onOpenFollowList: (String) -> Unit,
    private val onOpenNoticeList: () -> Unit,
    private val onOpenAbout: () -> Unit,
    private val onOpenEventList: () -> Unit,
) {
    @Composable
    operator fun invoke() {
        // onOpenProfileEdit is passed under the screen's name onEditProfile; every other callback
        // keeps its name.
        ProfileTabScreen(
            authViewModel = authViewModel,
            profileViewModel = profileViewModel,
            onEditProfile = onOpenProfileEdit,
            onOpenMyMoments = onOpenMyMoments,
            onOpenFollowingMoments = onOpenFollowingMoments,
            onOpenFollowList = onOpenFollowList,
            onOpenNoticeList = onOpenNoticeList,
            onOpenAbout = onOpenAbout,
            onOpenEventList = onOpenEventList,
        )
    }
}
