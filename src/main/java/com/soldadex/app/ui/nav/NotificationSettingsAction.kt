/*
 * Repeats NotificationDismissAction's two steps, hiding the dialog state and recording the prompt.
 * It then also opens notification settings using the held context.
 */
package com.soldadex.app.ui.nav

import androidx.compose.runtime.MutableState
import com.soldadex.app.util.NotificationHelper

/**
 * 去设置回调
 */
internal class NotificationSettingsAction(private val context: android.content.Context, private val showNotificationDisabledDialogState: MutableState<Boolean>) : () -> Unit {
    override fun invoke() {
        setShowNotificationDisabledDialog(showNotificationDisabledDialogState, show = false)
        NotificationHelper.markPromptedNotification(context)
        NotificationHelper.openNotificationSettings(context)
    }

}
