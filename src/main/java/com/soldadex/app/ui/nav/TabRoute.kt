/*
 * Names the four tab routes, the same strings used in tabItems and startDestination.
 */
package com.soldadex.app.ui.nav

/**
 * 主页面 Tab 路由常量。
 */
private object TabRoute {
    const val CHAT = "tab_chat"
    const val GROUP = "tab_group"
    const val MOMENT = "tab_moment"
    const val PROFILE = "tab_profile"
}
