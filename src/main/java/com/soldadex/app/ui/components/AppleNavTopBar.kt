/*
 * Provides two top-of-screen headers: a centre-aligned app bar with an optional back arrow and
 * caller-supplied actions, and a large left-aligned page title meant to sit below it. Both are
 * stateless, and the bar's container takes the theme's background colour.
 */
package com.soldadex.app.ui.components

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.CenterAlignedTopAppBar
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.runtime.Composable
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.foundation.layout.padding
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

/** Centered title, a back arrow when [onBack] is given, and actions on the right. */
@Composable
fun AppleNavTopBar(
    title: String,
    onBack: (() -> Unit)? = null,
    actions: @Composable RowScope.() -> Unit = {},
) {
    // The title is limited to one line and ends in an ellipsis, so a long title never pushes the
    // back arrow or the actions aside.
    CenterAlignedTopAppBar(
        title = { Text(title, fontSize = 17.sp, fontWeight = FontWeight.SemiBold, maxLines = 1, overflow = TextOverflow.Ellipsis) },
        navigationIcon = {
            if (onBack != null) {
                // With onBack null the navigation slot stays empty, so no arrow is drawn; the
                // AutoMirrored icon flips in right-to-left layouts.
                IconButton(onClick = onBack) { Icon(Icons.AutoMirrored.Filled.ArrowBack, contentDescription = "返回") }
            }
        },
        actions = actions,
        colors = TopAppBarDefaults.centerAlignedTopAppBarColors(containerColor = MaterialTheme.colorScheme.background),
    )
}

/** A large left-aligned page title under the navigation bar. */
@Composable
fun AppleLargeTopBar(title: String) {
    // This is plain text rather than an app bar, padded 16dp sideways to line up with the inset
    // SectionCard uses.
    Text(
        title,
        fontSize = 30.sp,
        fontWeight = FontWeight.Bold,
        color = MaterialTheme.colorScheme.onBackground,
        modifier = Modifier.padding(horizontal = 16.dp, vertical = 4.dp),
    )
}
