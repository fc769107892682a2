/*
 * Back callback for the chat screen; each call pops the top back stack entry.
 */
package com.soldadex.app.ui.nav

import androidx.navigation.NavHostController

internal class ChatPopBack(
    private val navController: NavHostController,
) : () -> Unit {
    override fun invoke() {
                navController.popBackStack()
            
    }
}
