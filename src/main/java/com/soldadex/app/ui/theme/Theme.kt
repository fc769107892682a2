/*
 * Builds the app's Material3 theme from the palette tokens. Two color schemes map light and dark
 * tokens onto Material roles, and one shape set rounds corners. SoldaDexTheme picks a scheme and
 * passes it, with the shapes and AppleTypography, to MaterialTheme, which supplies them to
 * composables inside content.
 */
package com.soldadex.app.ui.theme

import androidx.compose.foundation.isSystemInDarkTheme
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Shapes
import androidx.compose.material3.darkColorScheme
import androidx.compose.material3.lightColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.unit.dp

/**
 * App theme.
 *
 * Material3 chrome (TopAppBar/Surface/Scaffold) is preserved; visible colors come
 * from the tokens in Color.kt, typography from [AppleTypography].
 */

private val LightColors = lightColorScheme(
    primary = AppleBlue,
    onPrimary = AppleCard,
    background = AppleBackground,
    onBackground = AppleLabel,
    surface = AppleCard,
    onSurface = AppleLabel,
    surfaceVariant = AppleBackground,
    onSurfaceVariant = AppleSecondary,
    error = AppleRed,
    outline = AppleSeparator,
)

/**
 * Only primary, onPrimary, background, surface and label roles switch to dark tokens;
 * onSurfaceVariant, error and outline reuse the light values, and surfaceVariant becomes the card
 * color rather than the background.
 */
private val DarkColors = darkColorScheme(
    primary = AppleBlueDark,
    onPrimary = AppleLabelDark,
    background = AppleBackgroundDark,
    onBackground = AppleLabelDark,
    surface = AppleCardDark,
    onSurface = AppleLabelDark,
    surfaceVariant = AppleCardDark,
    onSurfaceVariant = AppleSecondary,
    error = AppleRed,
    outline = AppleSeparator,
)

// Rounded corner shapes
private val AppShapes = Shapes(
    small = RoundedCornerShape(20.dp),
    medium = RoundedCornerShape(24.dp),
    large = RoundedCornerShape(28.dp),
)

/**
 * darkTheme defaults to the system setting read during composition; an explicit argument overrides
 * it.
 */
@Composable
fun SoldaDexTheme(
    darkTheme: Boolean = isSystemInDarkTheme(),
    content: @Composable () -> Unit,
) {
    // Roles not named in either builder keep Material3's default values.
    val scheme = if (darkTheme) DarkColors else LightColors

    MaterialTheme(
        colorScheme = scheme,
        shapes = AppShapes,
        typography = AppleTypography,
        content = content
    )
}
