/*
 * Takes the chosen group id, builds its chat route and navigates there after the stack is cleared
 * down to main.
 */
package com.soldadex.app.ui.nav

import androidx.navigation.NavHostController

internal class GroupSearchOpenChat(
    private val navController: NavHostController,
) : (Long) -> Unit {
    override fun invoke(groupId: Long) {
                    navController.navigate(Routes.chat(groupId), PopUpToMain)
                
    }
}
