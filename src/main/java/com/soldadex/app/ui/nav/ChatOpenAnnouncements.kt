/*
 * Click callback that keeps a group id and, on each call, pushes that group's announcement list
 * route onto the back stack.
 */
package com.soldadex.app.ui.nav

import androidx.navigation.NavHostController

internal class ChatOpenAnnouncements(
    private val navController: NavHostController,
    private val groupId: Long,
) : () -> Unit {
    override fun invoke() {
                    navController.navigate(Routes.announcementList(groupId))
                
    }
}
