/*
 * Back callback for the notice list screen; each call pops the top back stack entry.
 */
package com.soldadex.app.ui.nav

import androidx.navigation.NavHostController

internal class NoticeListPopBack(
    private val navController: NavHostController,
) : () -> Unit {
    override fun invoke() {
                navController.popBackStack()
            
    }
}
