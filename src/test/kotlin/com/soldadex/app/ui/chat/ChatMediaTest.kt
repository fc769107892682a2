/*
 * Covers images and voice in the chat: sending a picked image, saving a received image to the
 * gallery and resending it, recording while the talk button is held, and a failed short recording.
 * It also covers playing a voice message and the read marks that follow. Two MediaRecorder shadows
 * replace the microphone, chosen per test through @Config. ShadowMediaPlayer reports which
 * playback the app started. Outcomes are checked on screen and against the server's message
 * history.
 */
package com.soldadex.app.ui.chat

import android.Manifest
import android.media.MediaRecorder
import androidx.compose.ui.test.down
import androidx.compose.ui.test.onAllNodesWithContentDescription
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.longClick
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTouchInput
import androidx.compose.ui.test.up
import com.soldadex.app.Stub
import java.io.File
import java.time.Duration
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.ShadowMediaRecorder
import org.robolectric.shadows.ShadowSystemClock
import org.robolectric.shadows.util.DataSource

class ChatMediaTest : ChatTestBase() {

    /** The microphone: what the device's recorder would have written when it stops. */
    @Implements(MediaRecorder::class)
    class RecorderWithSound : ShadowMediaRecorder() {
        @Implementation
        override fun stop() {
            super.stop()
            // 2048 bytes are written after the shadow's own stop, so the output file is non-empty
            // and there is something to upload.
            File(outputPath).writeBytes(ByteArray(2048) { it.toByte() })
        }
    }

    /** A press too short for any sound: the device's recorder fails to stop. */
    @Implements(MediaRecorder::class)
    class RecorderWithoutSound : ShadowMediaRecorder() {
        @Implementation
        override fun stop() {
            // The shadow is kept before throwing, so the test can later see whether the recorder
            // was released after stop failed.
            last = this
            throw RuntimeException("stop failed")
        }

        companion object {
            /**
             * This is shared by all instances and holds only the most recent recorder whose stop
             * failed.
             */
            var last: ShadowMediaRecorder? = null
        }
    }

    /** Opens the chat of a new community of [me] in voice mode and holds the talk button; returns the community's id. */
    private fun pressToTalk(me: User): Long {
        // Granting RECORD_AUDIO beforehand keeps a permission request from interrupting the press.
        shadowOf(context).grantPermissions(Manifest.permission.RECORD_AUDIO)
        val (gid, name) = newGroup(me)
        openChat(me, name)
        clickDescription("语音")
        // Only a down event is sent, so the button stays held until the test sends up.
        compose.onNodeWithText("按住 说话").performTouchInput { down(center) }
        waitForText("松开 发送")
        return gid
    }

    @Test
    fun sendsAnImageFromThePicker() {
        val me = user()
        val (gid, name) = newGroup(me)
        openChat(me, name)
        clickDescription("更多")
        click("图片")
        pick(pngFile())
        compose.waitUntil(15_000) { compose.onAllNodesWithContentDescription("图片").fetchSemanticsNodes().isNotEmpty() }
        // In these tests, image messages carry msg_type 2 and content that is an uploaded /media/
        // path.
        assertTrue(history(me, gid).any { it["msg_type"].asInt == 2 && it["content"].asString.startsWith("/media/") })
    }

    @Test
    fun savesAnImageAndSendsItAgainFromTheGallery() {
        val me = user()
        val other = user("o")
        val (gid, name) = newGroup(me)
        join(other)
        val url = upload(other)
        send(other, gid, url, 2)
        openChat(me, name)
        compose.waitUntil(15_000) { compose.onAllNodesWithContentDescription("图片").fetchSemanticsNodes().isNotEmpty() }
        // A long press opens the image's menu, which offers 收藏到图片库.
        compose.onNodeWithContentDescription("图片").performTouchInput { longClick() }
        click("收藏到图片库")
        clickDescription("更多")
        click("图片库")
        clickDescription("收藏图片")
        // Resending from the gallery must reuse the other member's uploaded url exactly, now with
        // me as the sender.
        waitForServer { history(me, gid).any { it["sender_id"].asLong == me.id && it["msg_type"].asInt == 2 && it["content"].asString == url } }
    }

    @Test
    @Config(shadows = [RecorderWithSound::class])
    fun recordsAndSendsAVoiceMessageWhileHeld() {
        val me = user()
        val gid = pressToTalk(me)
        // Both real time and Robolectric's clock advance 1.2 s. That gives a recorded length of 1,
        // the "|1" suffix checked below, whichever clock the app reads.
        Thread.sleep(1_200)
        ShadowSystemClock.advanceBy(Duration.ofMillis(1_200))
        compose.onNodeWithText("松开 发送").performTouchInput { up() }
        waitForText("未读")
        assertTrue(history(me, gid).any { it["msg_type"].asInt == 3 && it["content"].asString.matches(Regex("/media/.+\\|1")) })
    }

    @Test
    @Config(shadows = [RecorderWithoutSound::class])
    fun aPressTooShortSendsNothingAndFreesTheMicrophone() {
        val me = user()
        val gid = pressToTalk(me)
        compose.onNodeWithText("松开 发送").performTouchInput { up() }
        waitForText("按住 说话")
        // STATE_RELEASED on the failing recorder shows the microphone was freed even though stop
        // threw.
        assertEquals(ShadowMediaRecorder.STATE_RELEASED, RecorderWithoutSound.last!!.state)
        assertTrue(history(me, gid).none { it["msg_type"].asInt == 3 })
    }

    @Test
    fun playsAVoiceMessageAndTheSenderSeesItRead() {
        val me = user()
        val other = user("o")
        val (gid, name) = newGroup(me)
        join(other)
        // Voice content is "<url>|<seconds>": this one lasts 3 s, which the bubble shows as 3s.
        val heard = send(other, gid, "/media/theirs.m4a|3", 3)
        val mine = send(me, gid, "/media/mine.m4a|2", 3)
        val players = mutableListOf<ShadowMediaPlayer>()
        // Every created player reports a 600000 ms duration and no preparation delay, so playback
        // can start at once.
        ShadowMediaPlayer.setMediaInfoProvider { ShadowMediaPlayer.MediaInfo(600_000, 0) }
        // Each player the app creates is collected, so its source and state can be checked.
        ShadowMediaPlayer.setCreateListener { _, shadow -> players += shadow }
        openChat(me, name)
        waitForText("3s")
        waitForText("未读")
        // The older message, the other member's, comes first.
        compose.onAllNodesWithContentDescription("播放语音").onFirst().performClick()
        waitForServer {
            // The app must play the full server url built from the relative path in the message
            // content.
            players.any { it.dataSource == DataSource.toDataSource("${Stub.server}/media/theirs.m4a") && it.state == ShadowMediaPlayer.State.STARTED }
        }
        // Playing the message marks it read on the server, so the other member sees its read_count
        // reach 1.
        waitForServer { history(other, gid).first { it["msg_id"].asLong == heard }["read_count"].asInt == 1 }

        // The other member marks my message read through the API; my bubble must then switch to
        // 已读.
        Stub.call("message/$mine/read/", mapOf("group_id" to gid), other.token)
        waitForText("已读")
        assertEquals(1, history(me, gid).first { it["msg_id"].asLong == mine }["read_count"].asInt)
    }
}
