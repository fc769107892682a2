/*
 * UI tests of the long-press message menu in a chat. Messages are sent through the API before the
 * app opens, so they come in with the history, and longPress waits for them to show. The menu
 * items depend on whether the message is the viewer's own and whether the viewer leads the
 * community. Outcomes are checked both on screen and in another member's history.
 */
package com.soldadex.app.ui.chat

import androidx.compose.ui.test.onAllNodesWithText
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test

class MessageMenuTest : ChatTestBase() {

    @Test
    fun aMemberRecallsTheirOwnMessageButMayNotManageOthers() {
        val leader = user("l")
        val me = user()
        val (gid, name) = newGroup(leader)
        join(me)
        send(leader, gid, "通知：明天开会")
        val own = send(me, gid, "发错了")
        openChat(me, name)
        longPress("通知：明天开会")
        // Waiting for 举报 makes sure the menu is open before the missing items are counted.
        waitForText("举报")
        listOf("撤回", "置顶", "删除").forEach { assertEquals(0, compose.onAllNodesWithText(it).fetchSemanticsNodes().size) }
        longPress("发错了")
        click("撤回")
        waitForText("已撤回")
        waitForGone("发错了")
        // The recall also removes the message from the leader's history.
        assertTrue(history(leader, gid).none { it["msg_id"].asLong == own })
    }

    @Test
    fun theLeaderRecallsAMembersMessageWithAReason() {
        val me = user()
        val other = user("o")
        val (gid, name) = newGroup(me)
        join(other)
        send(other, gid, "卖房加微信")
        openChat(me, name)
        longPress("卖房加微信")
        // The leader's items show once the member list (with the roles) has loaded.
        waitForText("撤回")
        click("撤回")
        waitForText("撤回原因（选填）")
        typeInDialog("广告")
        // This 撤回 is the dialog's confirm button, which carries the same label as the menu item.
        click("撤回")
        // The system line names the leader, the sender and the reason that was typed.
        waitForText("${me.name}撤回了${other.name}的消息（原因：广告）")
        waitForGone("卖房加微信")
    }

    @Test
    fun theLeaderPinsUnpinsAndDeletesAMessage() {
        val me = user()
        val other = user("o")
        val (gid, name) = newGroup(me)
        join(other)
        val id = send(other, gid, "物业电话 123")
        openChat(me, name)
        longPress("物业电话 123")
        waitForText("置顶")
        click("置顶")
        waitForAny("已置顶", "消息已被置顶")
        longPress("物业电话 123")
        // The broker's notice can come before the reply that marks the message pinned.
        waitForText("取消置顶")
        click("取消置顶")
        waitForAny("已取消置顶", "消息已取消置顶")
        longPress("物业电话 123")
        click("删除")
        waitForGone("物业电话 123")
        // Deleting also removes the message from the sender's own history.
        assertTrue(history(other, gid).none { it["msg_id"].asLong == id })
    }

    @Test
    fun reportsAMessage() {
        val me = user()
        val other = user("o")
        val (gid, name) = newGroup(me)
        join(other)
        send(other, gid, "骗人的链接")
        openChat(me, name)
        longPress("骗人的链接")
        click("举报")
        // The report is submitted without typing anything.
        click("提交")
        waitForText("举报已提交，我们会尽快处理")
    }
}
