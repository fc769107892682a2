/*
 * Handles the "later" choice for disabled notifications. It hides the dialog state and records
 * that the user was prompted, but does not open settings.
 */
package com.soldadex.app.ui.nav

import androidx.compose.runtime.MutableState
import com.soldadex.app.util.NotificationHelper

/**
 * 稍后开启回调
 */
internal class NotificationDismissAction(private val context: android.content.Context, private val showNotificationDisabledDialogState: MutableState<Boolean>) : () -> Unit {
    override fun invoke() {
        setShowNotificationDisabledDialog(showNotificationDisabledDialogState, show = false)
        NotificationHelper.markPromptedNotification(context)
    }

}
