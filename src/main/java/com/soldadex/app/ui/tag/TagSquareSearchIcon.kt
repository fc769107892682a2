package com.soldadex.app.ui.tag

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Search
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color

// Search button icon
internal val TagSquareSearchIcon: @Composable RowScope.() -> Unit = {
                    Icon(Icons.Default.Search, "搜索", tint = Color.White)
                }
