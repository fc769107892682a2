package com.soldadex.app.ui.nav

import androidx.navigation.NavOptionsBuilder

/**
 * Every entry above main is popped, so the search screen is dropped and back from chat lands on
 * main.
 */
internal object PopUpToMain : (NavOptionsBuilder) -> Unit {
    override fun invoke(builder: NavOptionsBuilder) {
                        // Keep the main screen on the back stack below the opened chat
                        builder.popUpTo("main") { inclusive = false }
                    
    }
}
