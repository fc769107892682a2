/*
 * Moment, follow and tag destinations. Each one reads its arguments from the entry being composed
 * through currentBackStackEntry and links onward by pushing moment detail or user routes.
 * momentMyScreen and momentFollowingScreen share one private list builder and differ only in mode
 * and title. MainNavGraphTabMoment plugs the caller's callbacks into MomentTabScreen.
 */
package com.soldadex.app.ui.nav

import androidx.compose.runtime.Composable
import androidx.navigation.NavHostController
import com.soldadex.app.ui.moment.FollowListScreen
import com.soldadex.app.ui.moment.MomentDetailScreen
import com.soldadex.app.ui.moment.MomentListScreen
import com.soldadex.app.ui.moment.MomentPublishScreen
import com.soldadex.app.ui.moment.MomentTabScreen
import com.soldadex.app.ui.moment.MomentUserScreen
import com.soldadex.app.ui.tag.TagDetailScreen
import com.soldadex.app.ui.tag.TagSquareScreen

// The moment, follow and tag destinations. Ids come from the back stack entry's arguments (0L or
// "following" when missing); back pops the entry.

@Composable
internal fun momentPublishScreen(navController: NavHostController) {
    MomentPublishScreen(onBack = { navController.popBackStack() })
}

@Composable
internal fun momentDetailScreen(navController: NavHostController) {
    // Opening a user pushes the user screen, and this detail stays below it.
    MomentDetailScreen(
        momentId = currentBackStackEntry().arguments?.getLong("momentId") ?: 0L,
        onBack = { navController.popBackStack() },
        onOpenUser = { navController.navigate(Routes.momentUser(it)) },
    )
}

@Composable
internal fun momentMyScreen(navController: NavHostController) {
    // Mode "my" with title 我的动态; the following variant below passes "following" and 我的关注 through
    // the same helper.
    momentListScreen(navController, "my", "我的动态")
}

@Composable
internal fun momentFollowingScreen(navController: NavHostController) {
    momentListScreen(navController, "following", "我的关注")
}

@Composable
private fun momentListScreen(navController: NavHostController, mode: String, title: String) {
    // Detail and user links push new entries, so back from either one returns to this list.
    MomentListScreen(
        mode = mode,
        title = title,
        onBack = { navController.popBackStack() },
        onOpenDetail = { navController.navigate(Routes.momentDetail(it)) },
        onOpenUser = { navController.navigate(Routes.momentUser(it)) },
    )
}

@Composable
internal fun momentUserScreen(navController: NavHostController) {
    // The user screen wires only back, with no onward links here.
    MomentUserScreen(
        userId = currentBackStackEntry().arguments?.getLong("userId") ?: 0L,
        onBack = { navController.popBackStack() },
    )
}

@Composable
internal fun momentFollowListScreen(navController: NavHostController) {
    // Each user in the list opens that user's moments screen on top of the list.
    FollowListScreen(
        type = currentBackStackEntry().arguments?.getString("type") ?: "following",
        onBack = { navController.popBackStack() },
        onOpenUser = { navController.navigate(Routes.momentUser(it)) },
    )
}

@Composable
internal fun tagSquareScreen(navController: NavHostController) {
    // Square, tag, moment and user screens can stack in that order, and each back press pops one
    // of them.
    TagSquareScreen(
        onBack = { navController.popBackStack() },
        onOpenTag = { navController.navigate(Routes.tagDetail(it)) },
    )
}

@Composable
internal fun tagDetailScreen(navController: NavHostController) {
    // Both links push, so back from a moment or a user returns to this tag.
    TagDetailScreen(
        tagId = currentBackStackEntry().arguments?.getLong("tagId") ?: 0L,
        onBack = { navController.popBackStack() },
        onOpenMoment = { navController.navigate(Routes.momentDetail(it)) },
        onOpenUser = { navController.navigate(Routes.momentUser(it)) },
    )
}

internal class MainNavGraphTabMoment(
    private val onOpenMomentPublish: () -> Unit,
    private val onOpenMomentDetail: (Long) -> Unit,
    private val onOpenMomentUser: (Long) -> Unit,
    private val onOpenTagSquare: () -> Unit,
) {
    @Composable
    operator fun invoke() {
        // No view model is passed, so MomentTabScreen falls back to its viewModel() default,
        // scoped to the current store owner.
        MomentTabScreen(
            onOpenPublish = onOpenMomentPublish,
            onOpenDetail = onOpenMomentDetail,
            onOpenUser = onOpenMomentUser,
            onOpenTagSquare = onOpenTagSquare,
        )
    }
}
