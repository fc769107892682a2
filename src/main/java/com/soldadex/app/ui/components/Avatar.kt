/*
 * Draws a clipped avatar of a given size: a remote image loaded through Coil when a URL is
 * present, otherwise a person icon on the same background.
 */
package com.soldadex.app.ui.components

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Person
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Shape
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.unit.dp
import coil.compose.AsyncImage
import com.soldadex.app.ui.theme.AppleSecondary
import com.soldadex.app.ui.theme.AppleSeparatorOpaque
import com.soldadex.app.util.Constants

/** A picture of [size] dp from [url] (server-relative or full); a person icon when there is none. */
@Composable
fun Avatar(url: String?, size: Int, modifier: Modifier = Modifier, shape: Shape = CircleShape) {
    // Size, clip and background are built once and shared by both branches, so the icon and the
    // image fill the same shape.
    val box = modifier.size(size.dp).clip(shape).background(AppleSeparatorOpaque)
    // Null, empty and whitespace-only URLs all take the icon branch.
    if (url.isNullOrBlank()) {
        Box(box, contentAlignment = Alignment.Center) {
            // The icon is 60% of the box; for example, a 40dp avatar gets a 24dp icon.
            Icon(Icons.Default.Person, contentDescription = null, tint = AppleSecondary, modifier = Modifier.size((size * 0.6f).dp))
        }
    } else {
        // The URL passes through Constants.fullUrl first, and Crop fills the clipped shape.
        AsyncImage(model = Constants.fullUrl(url), contentDescription = null, contentScale = ContentScale.Crop, modifier = box)
    }
}
