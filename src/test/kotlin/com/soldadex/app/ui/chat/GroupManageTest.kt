/*
 * UI tests of the group-info screen that opens from a chat. Each test builds its own users and
 * community on the stub server through ChatTestBase, logs in through the app and works the dialogs
 * by their Chinese labels. Leader tests rename the group, change its logo and publish an
 * announcement, and then read the stored result back with Stub.call. Member tests check that the
 * leader's actions are absent and that member info and the current announcement can still be read.
 */
package com.soldadex.app.ui.chat

import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.performClick
import com.soldadex.app.Stub
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test

class GroupManageTest : ChatTestBase() {

    @Test
    fun theLeaderRenamesTheGroup() {
        val me = user()
        // The creator leads the new community, which is why the leader items appear for me.
        val (_, name) = newGroup(me)
        openChat(me, name)
        clickDescription("群信息")
        // The leader's items show once the member list (with the roles) has loaded.
        waitForText("修改群名称")
        click("修改群名称")
        // Waiting for the dialog's hint first ensures the dialog is open, because typeInDialog
        // only matches a text field under a dialog.
        waitForText("修改后将在群内发送 @所有人 通知")
        // A unique name keeps waitForText(newName) from matching a name used by another test.
        val newName = unique("新名")
        typeInDialog(newName)
        click("保存")
        waitForText("群名称已更新")
        waitForText(newName)
    }

    @Test
    fun theLeaderChangesTheLogo() {
        val me = user()
        val (gid, name) = newGroup(me)
        openChat(me, name)
        clickDescription("群信息")
        waitForText("更换群Logo")
        click("更换群Logo")
        // Answers the media picker that the tap started with a freshly written 8x8 PNG.
        pick(pngFile())
        waitForText("群Logo已更新")
        // The server must now hold a stored upload path for the logo, one starting with /media/.
        assertTrue(Stub.call("group/$gid/", token = me.token)["data"].asJsonObject["logo"].asString.startsWith("/media/"))
    }

    @Test
    fun theLeaderPublishesTheGroupAnnouncementButNotAnEmptyOne() {
        val me = user()
        val (gid, name) = newGroup(me)
        openChat(me, name)
        clickDescription("群信息")
        waitForText("发布公告")
        click("发布公告")
        // Publishing with an empty field must be refused with a message, and that message is
        // waited out before the info sheet is opened again.
        click("发布")
        waitForText("公告内容不能为空")
        waitForGone("公告内容不能为空")
        clickDescription("群信息")
        click("发布公告")
        typeInDialog("周六大扫除")
        click("发布")
        // Either the action's own toast or the broker's notice that replaces it counts.
        waitForAny("公告已发布", "群公告已更新")
        assertEquals("周六大扫除", Stub.call("group/$gid/", token = me.token)["data"].asJsonObject["announcement"].asString)
    }

    @Test
    fun aMemberLeavesTheGroup() {
        val leader = user("l")
        val me = user()
        val (_, name) = newGroup(leader)
        // join auto-matches at the spot of the last made community, so me becomes a plain member
        // of the leader's group.
        join(me)
        openChat(me, name)
        clickDescription("群信息")
        // More than one node can carry this label, so the first one is tapped, and 退出 then
        // confirms.
        compose.onAllNodesWithText("退出群聊").onFirst().performClick()
        click("退出")
        waitForText("还没有加入信息共享社区")
        // The server must agree that the user is now in no community.
        assertEquals(0, Stub.call("my_groups/", token = me.token)["data"].asJsonObject["count"].asInt)
    }

    @Test
    fun aMemberSeesMemberInfoButNoLeaderActions() {
        val leader = user("l")
        val me = user()
        val (_, name) = newGroup(leader)
        join(me)
        openChat(me, name)
        clickDescription("群信息")
        // The roles come with the member list.
        waitForText(leader.name)
        // For a member, each leader item must have zero nodes.
        listOf("发布公告", "修改群名称", "更换群Logo").forEach { assertEquals(0, compose.onAllNodesWithText(it).fetchSemanticsNodes().size) }
        click(leader.name)
        waitForText("成员信息")
        // The leader's entry must show the leader role.
        waitForText("社长")
        waitForText("入群时间：", substring = true)
    }

    @Test
    fun aMemberReadsTheCurrentAnnouncementButCannotPublish() {
        val leader = user("l")
        val me = user()
        val (gid, name) = newGroup(leader)
        join(me)
        // The leader publishes through the API before the member opens the app, so the member sees
        // it as the current announcement.
        Stub.call("group/$gid/announcement/", mapOf("content" to "周日停电"), leader.token)
        openChat(me, name)
        clickDescription("群信息")
        click("当前公告")
        waitForText("周日停电")
        waitForText("发布时间：", substring = true)
        assertEquals(0, compose.onAllNodesWithText("发布").fetchSemanticsNodes().size)
    }
}
