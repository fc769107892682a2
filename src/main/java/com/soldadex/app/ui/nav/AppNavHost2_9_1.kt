package com.soldadex.app.ui.nav

import androidx.navigation.NavHostController

internal class AppNavHost2_9_1(
    private val navController: NavHostController,
) : () -> Unit {
    override fun invoke() {
                // Back action for group search; pops the search screen itself.
                navController.popBackStack()
            
    }
}
