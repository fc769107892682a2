package com.soldadex.app.ui.event

import androidx.compose.ui.graphics.Color

/**
 * 事件等级元数据：名称 + 颜色
 */
data class EventLevelMeta(val name: String, val color: Color)
