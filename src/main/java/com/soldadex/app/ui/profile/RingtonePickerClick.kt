/*
 * Turns a click into a pickRingtone call with the activity result launcher and the sound URI
 * state.
 */
package com.soldadex.app.ui.profile

import android.content.Intent
import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.activity.result.ActivityResult
import androidx.compose.runtime.State

class RingtonePickerClick(

    private val launcher: ManagedActivityResultLauncher<Intent, ActivityResult>,

    private val soundUri: State<String?>

) : () -> Unit {

    override fun invoke() {
        // The State itself is passed, not its value, so the URI is not fixed when this object is
        // built.
        pickRingtone(launcher, soundUri)
    }
}
