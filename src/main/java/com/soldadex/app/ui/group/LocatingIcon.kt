/*
 * Fills one icon slot with a 20 dp spinner with a 2 dp stroke while locating is true, and
 * otherwise with a blue location pin. The pin's content description names joining nearby sharing
 * communities.
 */
package com.soldadex.app.ui.group

import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.LocationOn
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import com.soldadex.app.ui.theme.appleBlue

@Composable
private fun LocatingIcon(locating: Boolean) {
    if (locating) {
        CircularProgressIndicator(
            modifier = Modifier.size(20.dp),
            strokeWidth = 2.dp,
        )
    } else {
        Icon(
            Icons.Default.LocationOn,
            contentDescription = "加入附近的信息共享社区",
            tint = appleBlue,
        )
    }
}
