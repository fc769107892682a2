/*
 * Shows snackbars from the given SnackbarHostState at the top centre of a Box that fills the
 * available space. The status-bar padding is applied to the host itself, so messages start just
 * below the status bar.
 */
package com.soldadex.app.ui.components

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.material3.SnackbarHost
import androidx.compose.material3.SnackbarHostState
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier

/** Snackbars shown at the top of the screen. */
@Composable
fun TopSnackbarHost(hostState: SnackbarHostState) {
    Box(Modifier.fillMaxSize(), contentAlignment = Alignment.TopCenter) {
        SnackbarHost(hostState, Modifier.statusBarsPadding())
    }
}
