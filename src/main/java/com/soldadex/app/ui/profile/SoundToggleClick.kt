/*
 * Toggles sound on a row tap by sending the opposite of the current enabled state.
 */
package com.soldadex.app.ui.profile

import androidx.compose.runtime.State

class SoundToggleClick(

    private val viewModel: ProfileViewModel,

    private val soundEnabled: State<Boolean>

) : () -> Unit {

    override fun invoke() {
        viewModel.setSoundEnabled(!soundEnabled.value)
    }
}
