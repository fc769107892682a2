/*
 * Function object that pops the held controller's top back stack entry and ignores the Boolean
 * result.
 */
package com.soldadex.app.ui.nav

import androidx.navigation.NavHostController

internal class GroupHistoryPopBack(
    private val navController: NavHostController,
) : () -> Unit {
    override fun invoke() {
        navController.popBackStack()
    }
}
