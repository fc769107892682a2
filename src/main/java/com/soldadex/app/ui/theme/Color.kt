package com.soldadex.app.ui.theme

import androidx.compose.ui.graphics.Color

// Palette tokens for the SoldaDex app.

// Primary tint
val AppleBlue = Color(0xFFFF8C42)
val AppleBlueDark = Color(0xFFC9703A)

// Backgrounds
val AppleBackground = Color(0xFFFFF9F2)
val AppleBackgroundDark = Color(0xFF3D2B1F)

// Cards / sheets / surfaces
val AppleCard = Color(0xFFFFFFFF)
val AppleCardDark = Color(0xFF5A3F2E)

// Text colors
val AppleLabel = Color(0xFF3D2B1F)             // primary text light
val AppleLabelDark = Color(0xFFFFF9F2)         // primary text dark
val AppleSecondary = Color(0xFF8B7355)         // secondary text
val AppleTertiary = Color(0xFFC4B5A0)          // tertiary text

// Separators
val AppleSeparator = Color(0xFFF4D9B8)
val AppleSeparatorOpaque = Color(0xFFF7E4C8)

// Semantic colors
val AppleRed = Color(0xFFE74C3C)
val AppleGreen = Color(0xFF6BBF59)
/**
 * Same value as AppleBlue and BubbleMine; they are separate constants, so changing one leaves the
 * others as they are.
 */
val AppleOrange = Color(0xFFFF8C42)

// Chat bubble colors
val BubbleMine = Color(0xFFFF8C42)
val BubbleOther = Color(0xFFFFFFFF)
val BubbleTextMine = Color(0xFFFFFFFF)
/**
 * Aliases AppleLabel, so it follows any change to that token.
 */
val BubbleTextOther = AppleLabel
