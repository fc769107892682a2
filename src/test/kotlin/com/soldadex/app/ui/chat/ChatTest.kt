/*
 * Runs the group chat end to end with real users on the server. It covers history on opening,
 * paging older messages, sending text, mentions and quotes, live arrival with unread counts and a
 * background notification, and filtering of a blocked member. Other members' messages go straight
 * through the API. Outcomes are checked on screen and in the server's history or group list.
 */
package com.soldadex.app.ui.chat

import android.app.NotificationManager
import android.content.Context
import androidx.compose.ui.test.hasScrollToIndexAction
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onLast
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollToIndex
import com.soldadex.app.Stub
import com.soldadex.app.util.AppForegroundState
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf

class ChatTest : ChatTestBase() {

    @Test
    fun opensAChatFromTheChatTabWithItsHistory() {
        val me = user()
        val other = user("o")
        val (gid, name) = newGroup(me)
        join(other)
        send(other, gid, "你好，邻居")
        openChat(me, name)
        waitForText("你好，邻居")
        // The sender's name shows with the message, so the history carries who wrote it.
        waitForText(other.name)
    }

    @Test
    fun loadsOlderMessagesFromTheTop() {
        val me = user()
        val (gid, name) = newGroup(me)
        (1..35).forEach { send(me, gid, "第${it}条") }
        openChat(me, name)
        waitForText("第35条")
        // Right after opening, the oldest of the 35 messages is not rendered, so the first load
        // leaves it out.
        assertEquals(0, compose.onAllNodesWithText("第1条").fetchSemanticsNodes().size)
        // This scrolls the message list to its top, where the 加载更多 control sits.
        compose.onNode(hasScrollToIndexAction()).performScrollToIndex(0)
        click("加载更多")
        waitForText("第1条")
    }

    @Test
    fun sendsAText() {
        val me = user()
        val (gid, name) = newGroup(me)
        openChat(me, name)
        type("说点什么…", "今晚停水")
        click("发送")
        waitForText("今晚停水")
        // The test requires a typed text to be stored with msg_type 1.
        waitForServer { history(me, gid).any { it["content"].asString == "今晚停水" && it["msg_type"].asInt == 1 } }
    }

    @Test
    fun sendsWithAMentionAndWithAQuote() {
        val me = user()
        val other = user("o")
        val (gid, name) = newGroup(me)
        join(other)
        val quoted = send(other, gid, "谁有梯子")
        openChat(me, name)
        waitForText("谁有梯子")
        // Typing "@" opens the picker; the leader may also mention everyone.
        type("说点什么…", "@")
        waitForText("@所有人")
        // The picker's row is below the list, so it is the last node with the name.
        compose.onAllNodesWithText(other.name).onLast().performClick()
        // Closing the picker leaves the chosen mention as @name in the input.
        clickDescription("关闭")
        waitForText("@${other.name}")
        type("说点什么…", "来拿")
        click("发送")
        waitForServer {
            // The server must keep the mention: mention_type 2 and mention_uids equal to only the
            // other member's id.
            history(me, gid).any { it["content"].asString == "来拿" && it["mention_type"].asInt == 2 && it["mention_uids"].asString == "${other.id}" }
        }
        longPress("谁有梯子")
        click("引用")
        // The quote preview reads "name：text" above the input.
        waitForText("${other.name}：谁有梯子")
        type("说点什么…", "我有")
        click("发送")
        waitForServer { history(me, gid).any { it["content"].asString == "我有" && it["quote_msg_id"].asLong == quoted } }
        // Sending clears the quote preview.
        waitForGone("${other.name}：谁有梯子")
    }

    @Test
    fun anotherMembersMessageArrivesLiveAndCountsAsUnreadWhenTheChatIsClosed() {
        val me = user()
        val other = user("o")
        val (gid, name) = newGroup(me)
        join(other)
        // This stays on the chat list rather than opening the chat, so the count "1" awaited below
        // can appear there.
        openChatTab(me, name)
        // A message notification is for when the app is in the background.
        AppForegroundState.setForeground(false)
        // Until the subscription is in place messages are lost (and not counted here), so the
        // other member writes until one is.
        assertTrue((1..5).any { send(other, gid, "在门口"); shows("1") })
        val manager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        waitForServer {
            // The notification's title must be the community name, and its text "sender: message".
            shadowOf(manager).allNotifications.any {
                it.extras.getCharSequence("android.title").toString() == name &&
                    it.extras.getCharSequence("android.text").toString() == "${other.name}: 在门口"
            }
        }

        // The chat is opened from its row in the list.
        click(name)
        // Once the history shows, later messages come only over MQTT.
        waitForText("在门口")
        send(other, gid, "快递到了")
        waitForText("快递到了")
        // Leaving the chat marks what it showed as read.
        clickDescription("返回")
        // The group's unread_count in my_groups must fall to 0 once leaving marks the chat read.
        waitForServer { unread(me, gid) == 0 }
    }

    @Test
    fun aBlockedMembersMessagesDoNotReachTheOneWhoBlockedThem() {
        val me = user()
        val blocked = user("b")
        val other = user("o")
        val (gid, name) = newGroup(me)
        join(blocked)
        join(other)
        Stub.call("block/add/", mapOf("blocked_user_id" to blocked.id), me.token)
        send(blocked, gid, "广告0")
        send(other, gid, "早上好")
        openChat(me, name)
        waitForText("早上好")
        // Live: the blocked member writes just before another member, whose message arrives.
        assertTrue((1..5).any { send(blocked, gid, "广告$it"); send(other, gid, "晚上好$it"); shows("晚上好$it") })
        // No node may contain 广告 at all: neither the stored 广告0 nor any live 广告n reached the
        // screen.
        assertEquals(0, compose.onAllNodesWithText("广告", substring = true).fetchSemanticsNodes().size)
        // Everyone else still gets them.
        assertTrue(history(other, gid).any { it["content"].asString == "广告0" })
    }

    /**
     * A 3 s wait is turned into a boolean, so the retry loops move on instead of failing the test.
     */
    private fun shows(text: String) = runCatching { waitForText(text, timeoutMs = 3_000) }.isSuccess

    /**
     * This reads the group's unread_count from the user's my_groups list; first throws if the
     * group is not there.
     */
    private fun unread(who: User, groupId: Long) = Stub.call("my_groups/", token = who.token)["data"].asJsonObject["list"].asJsonArray
        .map { it.asJsonObject }.first { it["group_id"].asLong == groupId }["unread_count"].asInt
}
