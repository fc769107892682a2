/*
 * Toggles notifications when the row itself is tapped, sending the opposite of the current shared
 * state to the view model.
 */
package com.soldadex.app.ui.profile

import androidx.compose.runtime.State

class NotificationToggleClick(

    private val viewModel: ProfileViewModel,

    private val notificationEnabled: State<Boolean>

) : () -> Unit {

    override fun invoke() {
        viewModel.setNotificationEnabled(!notificationEnabled.value)
    }
}
