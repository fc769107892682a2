package com.soldadex.app.ui.nav

/**
 * 主页面 Tab 项。
 */
private data class TabItem(
    val route: String,
    val label: String,
    val icon: Int
)
