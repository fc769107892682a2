/*
 * Chooses notification options on the profile screen, then has a second user send messages into a
 * shared community. Robolectric's NotificationManager shadow then shows whether a notification was
 * posted and which sound its channel carries. joinWithAnother is called after the options are set
 * and returns only once a message has been counted as unread.
 */
package com.soldadex.app.ui.profile

import android.app.NotificationManager
import android.content.Intent
import android.media.RingtoneManager
import android.net.Uri
import androidx.compose.ui.test.onAllNodesWithText
import com.google.gson.JsonObject
import com.soldadex.app.Stub
import com.soldadex.app.data.local.SessionManager
import com.soldadex.app.data.local.SettingsStore
import com.soldadex.app.data.local.UnreadManager
import com.soldadex.app.data.remote.MqttManager
import com.soldadex.app.util.AppForegroundState
import com.soldadex.app.util.NotificationHelper
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf

/** Messages of another member reach the app over MQTT while it is in the background. */
class NotificationSettingsTest : ProfileTestBase() {
    /**
     * Set by joinWithAnother and read by incomingMessage, so joinWithAnother must run first.
     */
    private var groupId = 0L
    private lateinit var other: JsonObject
    private val manager get() = context.getSystemService(NotificationManager::class.java)!!
    /**
     * No sound needs to exist behind this URI: it only passes through the picker and is compared
     * afterwards.
     */
    private val ringtone = Uri.parse("content://media/internal/audio/media/42")

    /** This user and another join the same community, and the app listens on this user's topic of it. */
    private fun joinWithAnother() {
        val here = mapOf("lat" to 31.2304, "lng" to 121.4737, "area_type" to 0, "radius" to 0)
        // Both users auto-match with the same parameters, so they share the community whose id is
        // kept here.
        groupId = Stub.call("auto_match/", here, SessionManager.token)["data"].asJsonObject["group_id"].asLong
        other = Stub.register(unique("o"))
        Stub.call("auto_match/", here, other["token"].asString)
        MqttManager.subscribe("group/$groupId/user/$myId")
        // Marks the app as being in the background, the state these tests check messages in.
        AppForegroundState.setForeground(false)
        // The subscription is in place once a message gets through.
        repeat(30) { if (incomingMessage("在吗", 1_000)) return }
        error("no message reached the app")
    }

    /** The other member writes; true once the app has counted it as unread. */
    private fun incomingMessage(text: String, timeoutMs: Long = 10_000): Boolean {
        // A missing entry counts as 0; success means the count rose above this baseline, not that
        // it reached any given value.
        val before = UnreadManager.unreadMap.value[groupId] ?: 0
        Stub.call("message/send/", mapOf("group_id" to groupId, "content" to text), other["token"].asString)
        val deadline = System.currentTimeMillis() + timeoutMs
        // Polls every 50 ms until the deadline and returns false when time runs out, leaving the
        // assertion to the caller.
        while (System.currentTimeMillis() < deadline) {
            if ((UnreadManager.unreadMap.value[groupId] ?: 0) > before) return true
            Thread.sleep(50)
        }
        return false
    }

    /** The sound of the message notification now shown, once one is. */
    private fun postedSound(): Uri? {
        compose.waitUntil(5_000) { shadowOf(manager).allNotifications.isNotEmpty() }
        Thread.sleep(200)
        // single() fails if more than one notification is posted; the sound comes from the
        // notification's channel and is null when the channel has none.
        return manager.getNotificationChannel(shadowOf(manager).allNotifications.single().channelId).sound
    }

    @Test
    fun withNotificationsOffAnIncomingMessagePostsNoNotification() {
        openProfile()
        tap("消息通知")
        // The row now reads off.
        waitForText("关闭")
        joinWithAnother()
        assertTrue(incomingMessage("晚上好"))
        // The pause gives a late notification time to appear before asserting that none was
        // posted.
        Thread.sleep(500)
        assertTrue(shadowOf(manager).allNotifications.isEmpty())
    }

    @Test
    fun theChosenRingtoneSoundsUntilTheSoundIsTurnedOff() {
        openProfile()
        tap("通知铃声")
        // answerPicker answers the activity the app started and returns the intent it was started
        // with.
        val asked = answerPicker(Intent().putExtra(RingtoneManager.EXTRA_RINGTONE_PICKED_URI, ringtone))
        assertEquals(RingtoneManager.ACTION_RINGTONE_PICKER, asked.action)
        waitForText("自定义")
        joinWithAnother()
        assertEquals(ringtone, postedSound())

        tap("铃声开关")
        compose.waitUntil { compose.onAllNodesWithText("关闭").fetchSemanticsNodes().isNotEmpty() }
        // Clears the earlier notification, so postedSound sees only the new one and single() does
        // not fail.
        manager.cancelAll()
        assertTrue(incomingMessage("静静地"))
        assertNull(postedSound())

        // The picker opens on the stored sound.
        tap("通知铃声")
        // The picker is cancelled only so the stored sound passed to it can be checked.
        val again = answerPicker(null, resultCode = android.app.Activity.RESULT_CANCELED)
        assertEquals(ringtone, again.getParcelableExtra<Uri>(RingtoneManager.EXTRA_RINGTONE_EXISTING_URI))
        waitForText("自定义")
    }

    @Test
    fun theSilentChoiceIsStoredAndPostsWithoutSound() {
        openProfile()
        tap("通知铃声")
        answerPicker(Intent().putExtra(RingtoneManager.EXTRA_RINGTONE_PICKED_URI, ringtone))
        waitForText("自定义")
        // Silent comes back as a result without a URI.
        tap("通知铃声")
        // An empty result intent has no URI extra, which is the silent choice.
        answerPicker(Intent())
        waitForText("静音")
        // Silent is stored as NotificationHelper.SILENT, not as an absent value.
        assertEquals(NotificationHelper.SILENT, runBlocking { SettingsStore(context).soundUri.first() })
        tap("通知铃声")
        // With silent stored, the picker is opened without an existing URI.
        assertFalse(answerPicker(null, android.app.Activity.RESULT_CANCELED).hasExtra(RingtoneManager.EXTRA_RINGTONE_EXISTING_URI))
        joinWithAnother()
        assertNull(postedSound())
    }
}
