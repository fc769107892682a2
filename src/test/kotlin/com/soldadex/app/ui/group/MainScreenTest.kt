/*
 * Drives the main screen from login onwards: the tab bar, joining a community by location, the
 * location and notification prompts, and the message-server error. Each test sets its
 * preconditions before login(): a location, notifications switched off, or a system property.
 * Server state is prepared or checked over HTTP through Stub.
 */
package com.soldadex.app.ui.group

import android.app.NotificationManager
import android.provider.Settings
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.performClick
import com.soldadex.app.Stub
import org.junit.Assert.assertEquals
import org.junit.Test
import org.robolectric.Shadows.shadowOf

class MainScreenTest : GroupAppTest() {

    /**
     * Matches on both the label and the Tab role, so text that also shows as a heading or in
     * content is not clicked instead; performClick fails if no node or several nodes match.
     */
    private fun tab(label: String) =
        compose.onNode(hasText(label) and SemanticsMatcher.expectValue(SemanticsProperties.Role, Role.Tab)).performClick()

    @Test
    fun afterLoginTheMainScreenShowsTheTabsAndSwitchingShowsEachTab() {
        login()
        // Without a location the rationale is declined here, so the screen goes past it and joins
        // nothing (see declinedLocationShowsTheMessageAndJoinsNothing).
        declineRationale()
        waitForText("其他社区")
        tab("时刻")
        // Waits for two nodes, the tab and the opened page, because the tab label alone would
        // already satisfy a single waitForText.
        compose.waitUntil(15_000) { count("时刻") == 2 }
        tab("聊天")
        waitForText("群聊")
        tab("我的")
        waitForText("我的动态")
        tab("社区")
        waitForText("其他社区")
    }

    @Test
    fun firstStartWithALocationCreatesTheNearbyCommunityAndShowsItAsCurrent() {
        // The test takes a fresh spot, so this user founds the community there and gets the leader
        // notice.
        val (lat, lng) = freshSpot()
        giveLocation(lat, lng)
        login()
        waitForText("群主委任通知")
        click("知道了")
        waitForText("当前")
        waitForText("信息共享社区", substring = true)
    }

    @Test
    fun anExistingCommunityIsJoinedWithoutTheLeaderNotice() {
        val (lat, lng) = freshSpot()
        // Another registered user auto-matches at the spot first, so the community already exists
        // and this user joins it rather than founding it.
        Stub.call("auto_match/", mapOf("lat" to lat, "lng" to lng), Stub.register(unique("o"))["token"].asString)
        giveLocation(lat, lng)
        login()
        waitForText("已加入附近的信息共享社区")
        waitForText("当前")
        // A count of zero shows that the leader notice never appeared.
        assertEquals(0, count("群主委任通知"))
    }

    @Test
    fun declinedLocationShowsTheMessageAndJoinsNothing() {
        val token = login()["token"].asString
        declineRationale()
        // The server's own group count confirms that nothing was joined, which the screen alone
        // cannot show.
        assertEquals(0, Stub.call("my_groups/", token = token)["data"].asJsonObject["count"].asInt)
    }

    @Test
    fun locationServiceOffShowsTheMessage() {
        // A location is given, but with the system service reported off.
        giveLocation(22.5, 114.0, enabled = false)
        login()
        waitForText("系统定位服务未开启", substring = true)
    }

    @Test
    fun switchedOffNotificationsArePromptedAndLeadToTheSettings() {
        // The Robolectric shadow switches notifications off before login, so the prompt appears.
        shadowOf(context.getSystemService(NotificationManager::class.java)).setNotificationsEnabled(false)
        login()
        waitForText("开启通知")
        click("马上去")
        // The intent the app started must open this app's notification settings page.
        assertEquals(Settings.ACTION_APP_NOTIFICATION_SETTINGS, shadowOf(context).nextStartedActivity.action)
    }

    @Test
    fun anUnreachableMessageServerShowsTheConnectionError() {
        val uri = System.getProperty("soldadex.mqtt_uri")
        // The property is pointed at a loopback port where no server listens, so the connection
        // fails; the finally block puts the previous value back for later tests.
        System.setProperty("soldadex.mqtt_uri", "ws://127.0.0.1:1/mqtt")
        try {
            login()
            waitForText("服务器连接异常，请稍后重试")
        } finally {
            System.setProperty("soldadex.mqtt_uri", uri)
        }
    }
}
