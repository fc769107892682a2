/*
 * Drives the announcement screens for a community with leader and member accounts. The tests cover
 * list order, publishing and its role check, the detail view, editing, pinning, deleting, and the
 * pinned banner in the chat. The last test skips the UI and drives AnnouncementViewModel on a
 * HeldMain dispatcher, which decides when each server reply lands.
 */
package com.soldadex.app.ui.announcement

import androidx.compose.ui.test.assertCountEquals
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onLast
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextClearance
import androidx.compose.ui.test.performTextInput
import com.soldadex.app.Stub
import com.soldadex.app.data.local.SessionManager
import com.soldadex.app.ui.vote.CommunityTest
import com.soldadex.app.withHeldMain
import org.junit.Assert.assertTrue
import org.junit.Test

class AnnouncementTest : CommunityTest() {

    /**
     * Vertical placement is compared by the top edge of each text's bounds in the root; a smaller
     * value sits higher on screen.
     */
    private fun top(text: String) = compose.onNodeWithText(text).fetchSemanticsNode().boundsInRoot.top

    /**
     * Waiting for the body text "<title> 的内容", not just the header, confirms the detail finished
     * loading before the caller acts.
     */
    private fun openDetail(who: Account, title: String) {
        open(who, votes = false)
        waitForText(title)
        click(title)
        waitForText("公告详情")
        waitForText("$title 的内容")
    }

    @Test
    fun listShowsPinnedAnnouncementsFirst() {
        announce("停水通知", pinned = true)
        announce("周末义诊")
        open(member, votes = false)
        waitForText("周末义诊")
        waitForText("停水通知")
        assertTrue(top("停水通知") < top("周末义诊"))
    }

    @Test
    fun publishingNeedsTitleAndContent() {
        open(leader, votes = false)
        clickTopBarAction()
        waitForText("新建公告")
        click("发布公告")
        waitForText("标题和内容不能为空")
        type("请输入公告标题", "篮球赛")
        type("请输入公告内容...", "周六下午三点")
        // This picks the 活动 category; the final assertExists checks that the label shows in the
        // list after publishing.
        click("活动")
        click("发布公告")
        // The form's title disappearing confirms publishing closed the form before the list is
        // checked.
        waitForGone("新建公告")
        waitForText("篮球赛")
        compose.onNodeWithText("活动").assertExists()
    }

    @Test
    fun anOrdinaryMemberCannotPublish() {
        open(member, votes = false)
        clickTopBarAction()
        waitForText("新建公告")
        type("请输入公告标题", "我的公告")
        type("请输入公告内容...", "内容")
        click("发布公告")
        // The member fills a valid form, so the refusal here comes from the role check, not from
        // validation.
        waitForText("仅社长或管理员可以操作")
    }

    @Test
    fun openingShowsTheAnnouncementWithoutManagingForOthers() {
        announce("电梯维修")
        openDetail(member, "电梯维修")
        waitForText("公告详情")
        // No 编辑 node may exist: a member who did not write the announcement sees no management
        // actions.
        compose.onAllNodesWithText("编辑").assertCountEquals(0)
    }

    @Test
    fun aNewLeaderManagesTheOldLeadersAnnouncement() {
        announce("换届通知")
        // The leader leaves; the member becomes 社长.
        api("leave/", emptyMap(), leader)
        openDetail(member, "换届通知")
        // Management follows the current role, not authorship: the new leader sees 编辑 on the old
        // leader's announcement.
        waitForText("编辑")
        click("置顶")
        waitForText("已置顶")
    }

    @Test
    fun editingSavesTheNewText() {
        announce("垃圾分类")
        openDetail(leader, "垃圾分类")
        click("编辑")
        waitForText("编辑公告")
        waitForText("垃圾分类")
        compose.onNodeWithText("垃圾分类").performTextClearance()
        compose.onNodeWithText("请输入公告标题").performTextInput("垃圾分类新规")
        click("保存修改")
        waitForGone("编辑公告")
        waitForText("垃圾分类新规")
    }

    @Test
    fun pinningAndUnpinning() {
        announce("停电通知")
        openDetail(leader, "停电通知")
        click("置顶")
        waitForText("已置顶")
        click("取消置顶")
        waitForText("已取消置顶")
        // After unpinning, the button's label goes back to 置顶.
        waitForText("置顶")
    }

    @Test
    fun deletingGoesBackToTheList() {
        announce("旧公告")
        announce("新公告")
        openDetail(leader, "旧公告")
        click("删除")
        waitForText("删除后无法恢复，确定要删除这条公告吗？")
        // The dialog's confirm button shares the text 删除 with the detail's button; the last match
        // is the one taken.
        compose.onAllNodesWithText("删除").onLast().performClick()
        waitForGone("公告详情")
        // The list reloads on return: the deleted one goes, the other stays.
        waitForGone("旧公告")
        waitForText("新公告")
    }

    @Test
    fun thePinnedAnnouncementShowsInTheChatAndOpensIt() {
        announce("消防演练", pinned = true)
        openChat(member)
        waitForText("消防演练")
        click("消防演练")
        waitForText("公告详情")
        waitForText("消防演练 的内容")
    }

    @Test
    fun aPageOfTheGroupLeftBehindIsNotAddedToTheNextGroupsList() = withHeldMain { main ->
        val title = unique("旧群")
        repeat(21) { announce("$title-$it") }
        // This is another community's group_id, requested from auto_match at a randomized
        // coordinate.
        val otherGroup = Stub.call("auto_match/", mapOf("lat" to -30.0 - Math.random() * 20, "lng" to -60.0), leader.token)["data"]
            .asJsonObject["group_id"].asLong
        // The session token is set directly because no login screen runs in this test.
        SessionManager.token = leader.token
        val announcements = AnnouncementViewModel(context)
        announcements.refresh(groupId)
        // Per HeldMain's count of two pieces per request, four pieces are two requests' launches
        // and replies.
        main.run(4)
        // The second page's reply is held unrun, so it can only land after the switch to the other
        // group.
        val secondPage = main.reply { announcements.loadMore() }
        announcements.refresh(otherGroup)
        main.run(4)
        // The stale page from the first group arrives last; the assertion requires the view model
        // to drop it.
        secondPage.run()
        assertTrue(announcements.list.value.none { it.title.startsWith(title) })
    }
}
