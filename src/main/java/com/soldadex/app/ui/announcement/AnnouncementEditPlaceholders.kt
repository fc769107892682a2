/*
 * Placeholder lambdas for two text fields, both drawn in appleSecondary, the color DetailLabel
 * also uses for row labels.
 */
package com.soldadex.app.ui.announcement

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import com.soldadex.app.ui.theme.appleSecondary

/**
 * Placeholders of AnnouncementEditScreen's text fields
 */
internal val titlePlaceholder: @Composable () -> Unit = {
    Text("请输入公告标题", color = appleSecondary)
}
internal val contentPlaceholder: @Composable () -> Unit = {
    Text("请输入公告内容...", color = appleSecondary)
}
