package com.soldadex.app.ui.theme

import androidx.compose.ui.graphics.Color

// Lower-case names that most screens import; they are the tokens of Color.kt.
val appleBlue = AppleBlue
val appleBackground = AppleBackground
val appleLabel = AppleLabel
val appleSecondary = AppleSecondary
val appleSeparatorOpaque = AppleSeparatorOpaque
val appleRed = AppleRed
val appleGreen = AppleGreen
val appleOrange = AppleOrange
val appleGray5 = Color(0xFFEFE6DA)
val bubbleMine = BubbleMine
val bubbleOther = BubbleOther
val bubbleTextMine = BubbleTextMine
val bubbleTextOther = BubbleTextOther
