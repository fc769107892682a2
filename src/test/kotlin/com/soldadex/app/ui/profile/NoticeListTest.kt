/*
 * Checks the profile bell's unread count against the server's notice/unread_count/ while notices
 * are opened one at a time, then all marked read at once.
 */
package com.soldadex.app.ui.profile

import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.performClick
import com.soldadex.app.Stub
import org.junit.Test

class NoticeListTest : ProfileTestBase() {

    /**
     * Reads the server's unread count for this user.
     */
    private fun unreadOnServer() = mine("notice/unread_count/")["count"].asInt

    @Test
    fun theBellCountsUnreadNoticesWhichAreReadOneByOneOrAllAtOnce() {
        // Founding two communities far apart makes this user the leader of each: two notices.
        openProfile { user ->
            listOf(31.2304 to 121.4737, 39.9042 to 116.4074).forEach { (lat, lng) ->
                Stub.call("auto_match/", mapOf("lat" to lat, "lng" to lng), user["token"].asString)
            }
        }
        waitForText("2")
        compose.onNodeWithContentDescription("未读通知").performClick()
        waitForText("系统通知")
        waitForText("社长任命通知")
        // Opening the first notice marks it read, so the server count drops from 2 to 1.
        compose.onAllNodesWithText("社长任命通知")[0].performClick()
        compose.waitUntil(10_000) { unreadOnServer() == 1 }
        compose.onNodeWithContentDescription("返回").performClick()
        waitForText("退出登录")
        waitForText("1")

        compose.onNodeWithContentDescription("未读通知").performClick()
        waitForText("全部已读")
        click("全部已读")
        compose.waitUntil(10_000) { unreadOnServer() == 0 }
        compose.onNodeWithContentDescription("返回").performClick()
        waitForText("退出登录")
        // The badge's 1 disappears once all notices are read.
        compose.waitUntil(10_000) { compose.onAllNodesWithText("1").fetchSemanticsNodes().isEmpty() }
    }
}
