/*
 * Renders three fixed-height settings rows inside a Column: notifications on or off, sound on or
 * off, and the notification ringtone choice. The switches only display the State values the caller
 * passes in and write changes through ProfileViewModel setters, so a switch moves only once the
 * caller's State updates. The third row turns the stored ringtone URI into a readable title and
 * opens the system notification ringtone picker through the caller's launcher, which handles the
 * chosen result. Inset dividers separate the rows.
 */
package com.soldadex.app.ui.profile

import android.content.Intent
import android.media.RingtoneManager
import android.net.Uri
import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.activity.result.ActivityResult
import androidx.compose.foundation.Image
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ChevronRight
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.Switch
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.scale
import androidx.compose.ui.graphics.BlendMode
import androidx.compose.ui.graphics.ColorFilter
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.soldadex.app.R
import com.soldadex.app.ui.theme.AppleBlue
import com.soldadex.app.ui.theme.AppleSecondary

@Composable
fun ColumnScope.ProfileSoundSettingsContent(
    profileViewModel: ProfileViewModel,
    notificationEnabled: State<Boolean>,
    soundEnabled: State<Boolean>,
    soundUri: State<String>,
    ringtonePicker: ManagedActivityResultLauncher<Intent, ActivityResult>
) {
    // clickable comes before padding, so the whole 44dp-high row is the touch target, padding
    // included. A tap on the row sends the inverse of the current value.
    Row(
        modifier = Modifier.fillMaxWidth().height(44.dp).clickable { profileViewModel.setNotificationEnabled(!notificationEnabled.value) }.padding(horizontal = 16.dp),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.Start
    ) {
        Image(painterResource(R.drawable.ic_profile_notification), contentDescription = null, modifier = Modifier.size(20.dp), colorFilter = ColorFilter.tint(AppleBlue, blendMode = BlendMode.SrcIn))
        Spacer(modifier = Modifier.width(12.dp))
        // weight(1f) makes the label take the leftover width, which pushes the switch to the end
        // of the row.
        Text(text = "消息通知", fontSize = 15.sp, modifier = Modifier.weight(1f))
        // The Switch passes its new checked value straight to the setter. scale(0.8f) only shrinks
        // how it is drawn, not the space it takes in layout.
        Switch(checked = notificationEnabled.value, onCheckedChange = { profileViewModel.setNotificationEnabled(it) }, modifier = Modifier.scale(0.8f))
    }

    HorizontalDivider(modifier = Modifier.padding(start = 16.dp))

    // Works like the notification row, but toggles the sound flag through setSoundEnabled.
    Row(
        modifier = Modifier.fillMaxWidth().height(44.dp).clickable { profileViewModel.setSoundEnabled(!soundEnabled.value) }.padding(horizontal = 16.dp),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.Start
    ) {
        Image(painterResource(R.drawable.ic_profile_ringtone), contentDescription = null, modifier = Modifier.size(20.dp), colorFilter = ColorFilter.tint(AppleBlue, blendMode = BlendMode.SrcIn))
        Spacer(modifier = Modifier.width(12.dp))
        Text(text = "通知铃声", fontSize = 15.sp, modifier = Modifier.weight(1f))
        Switch(checked = soundEnabled.value, onCheckedChange = { profileViewModel.setSoundEnabled(it) }, modifier = Modifier.scale(0.8f))
    }

    HorizontalDivider(modifier = Modifier.padding(start = 16.dp))

    // The context is read here because a composition local cannot be read inside the remember
    // lambda below.
    val context = LocalContext.current
    // Display title of the chosen ringtone; falls back to a generic label if it can't be resolved
    val soundName = remember(soundUri.value) {
        // The cases run as follows. A blank URI shows "默认". If the ringtone or its title comes
        // back null, it shows "自定义". Any exception from parsing or lookup also shows "自定义".
        // Because remember is keyed on the URI, this lookup only runs again when the stored URI
        // changes.
        if (soundUri.value.isBlank()) "默认" else { try { RingtoneManager.getRingtone(context, Uri.parse(soundUri.value))?.getTitle(context) ?: "自定义" } catch (e: Exception) { "自定义" } }
    }

    // Each tap builds a new picker intent limited to notification sounds, with its own dialog
    // title.
    Row(
        modifier = Modifier.fillMaxWidth().height(44.dp).clickable { val intent = Intent(RingtoneManager.ACTION_RINGTONE_PICKER).apply { putExtra(RingtoneManager.EXTRA_RINGTONE_TYPE, RingtoneManager.TYPE_NOTIFICATION); putExtra(RingtoneManager.EXTRA_RINGTONE_TITLE, "选择通知铃声") }; ringtonePicker.launch(intent) }.padding(horizontal = 16.dp),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.Start
    ) {
        Image(painterResource(R.drawable.ic_profile_select_ringtone), contentDescription = null, modifier = Modifier.size(20.dp), colorFilter = ColorFilter.tint(AppleBlue, blendMode = BlendMode.SrcIn))
        Spacer(modifier = Modifier.width(12.dp))
        Text(text = "选择铃声", fontSize = 15.sp, modifier = Modifier.weight(1f))
        // Shows the resolved ringtone title in smaller, secondary-colored text before the chevron.
        Text(text = soundName, fontSize = 13.sp, color = AppleSecondary)
        Spacer(modifier = Modifier.width(4.dp))
        Icon(Icons.Default.ChevronRight, contentDescription = null, tint = AppleSecondary)
    }
}
