/*
 * The about page: a scrolling column under a back-button top bar, holding the app-introduction
 * card.
 */
package com.soldadex.app.ui.profile

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.soldadex.app.ui.components.AppleNavTopBar
import com.soldadex.app.ui.components.SectionCard

/** The static about page: one card introducing the app. */
@Composable
fun AboutScreen(onBack: () -> Unit) {
    // WindowInsets(0) stops Scaffold from adding system-bar insets, so inner carries only the top
    // bar's height.
    Scaffold(
        topBar = { AppleNavTopBar("关于邻语", onBack = onBack) },
        containerColor = MaterialTheme.colorScheme.background,
        contentWindowInsets = WindowInsets(0),
    ) { inner ->
        Column(Modifier.fillMaxSize().padding(inner).verticalScroll(rememberScrollState()).padding(vertical = 16.dp)) {
            // appIntroContent runs in the card's ColumnScope.
            SectionCard(appIntroContent)
        }
    }
}
