/*
 * Passes the notification switch's new checked value straight to the view model.
 */
package com.soldadex.app.ui.profile

class NotificationToggleChange(private val viewModel: ProfileViewModel) : (Boolean) -> Unit {
    override fun invoke(enabled: Boolean) {
        viewModel.setNotificationEnabled(enabled)
    }
}
