package com.soldadex.app.ui.theme

import androidx.compose.material3.Typography

// Material3's type scale, unchanged.
val AppleTypography = Typography()
