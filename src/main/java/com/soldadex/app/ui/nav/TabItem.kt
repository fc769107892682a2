package com.soldadex.app.ui.nav

/**
 * 主页面 Tab 项。
 */
internal data class TabItem(
    val route: String,
    val label: String,
    val iconRes: Int
)
