/*
 * Click callback that keeps a group id and pushes that group's vote list route on each call.
 */
package com.soldadex.app.ui.nav

import androidx.navigation.NavHostController

internal class ChatOpenVotes(
    private val navController: NavHostController,
    private val groupId: Long,
) : () -> Unit {
    override fun invoke() {
                    navController.navigate(Routes.voteList(groupId))
                
    }
}
