package com.soldadex.app.ui.group

/** 搜索 Tab 枚举 */
internal enum class SearchTab(val label: String) { GROUP("搜群"), MESSAGE("搜聊天记录") }
