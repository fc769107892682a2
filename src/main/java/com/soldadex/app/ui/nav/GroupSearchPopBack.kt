/*
 * Back callback for the group search screen; each call pops the top back stack entry.
 */
package com.soldadex.app.ui.nav

import androidx.navigation.NavHostController

internal class GroupSearchPopBack(
    private val navController: NavHostController,
) : () -> Unit {
    override fun invoke() {
                navController.popBackStack()
            
    }
}
