/*
 * Function object that navigates the held controller to the route Routes.chat builds from a group
 * id.
 */
package com.soldadex.app.ui.nav

import androidx.navigation.NavHostController

internal class GroupHistoryOpenChat(
    private val navController: NavHostController,
) : (Long) -> Unit {
    override fun invoke(groupId: Long) {
        navController.navigate(Routes.chat(groupId))
    }
}
