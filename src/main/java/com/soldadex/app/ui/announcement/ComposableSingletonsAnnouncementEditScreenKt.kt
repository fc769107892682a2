package com.soldadex.app.ui.announcement

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import com.soldadex.app.ui.theme.appleSecondary

/**
 * ComposableSingletons for AnnouncementEditScreen lambdas
 */
internal val announcementEditLambda1: @Composable () -> Unit = {
    Text("请输入公告标题", color = appleSecondary)
}
/**
 * Content-field hint, using the same appleSecondary colour as the title hint so both placeholders
 * look alike.
 */
internal val announcementEditLambda2: @Composable () -> Unit = {
    Text("请输入公告内容...", color = appleSecondary)
}
