/*
 * Groups a display name, color and vector icon as one immutable value.
 */
package com.soldadex.app.ui.event

import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector

/**
 * Equality and copy() cover all three properties.
 */
data class EventTypeMeta(
    val name: String,
    val color: Color,
    val icon: ImageVector,
)
