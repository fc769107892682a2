/*
 * UI tests of the group vote screens on CommunityTest's per-test group. Most tests seed votes
 * through the leader's API calls, log in as the leader or the member, go from the chat's group
 * info into the vote list or a vote's detail, and check what the screens show after creating,
 * casting, closing, deleting or pinning. The last test instead drives VoteViewModel directly with
 * the main thread held, so it can order a refresh's reply and an older page reply by hand.
 */
package com.soldadex.app.ui.vote

import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.test.assertCountEquals
import androidx.compose.ui.test.assertIsEnabled
import androidx.compose.ui.test.assertIsNotEnabled
import androidx.compose.ui.test.hasAnyAncestor
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isDialog
import androidx.compose.ui.test.onAllNodesWithContentDescription
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performSemanticsAction
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTextReplacement
import com.soldadex.app.data.local.SessionManager
import com.soldadex.app.withHeldMain
import java.util.TimeZone
import org.junit.Assert.assertEquals
import org.junit.Test

class VoteTest : CommunityTest() {

    /**
     * Both matchers are needed: the text alone could also match a node that is not the clickable
     * submit button.
     */
    private val createButton = hasText("发起投票") and hasClickAction()

    /**
     * Waits for the participant count as well as the heading, so callers act on a detail whose
     * data has arrived, not just on the screen's frame.
     */
    private fun openVote(who: Account, title: String) {
        open(who, votes = true)
        waitForText(title)
        click(title)
        waitForText("投票详情")
        waitForText("参与人数")
    }

    /**
     * The item is waited for before the click because the menu only shows its items after the 更多
     * tap is handled.
     */
    private fun menu(item: String) {
        compose.onNodeWithContentDescription("更多").performClick()
        waitForText(item)
        click(item)
    }

    /**
     * Relies on the 请输入选项 placeholder vanishing once a field holds text, so each call fills the
     * next empty option field in order.
     */
    private fun option(text: String) = compose.onAllNodesWithText("请输入选项").onFirst().performScrollTo().performTextInput(text)

    // Through the button's action: a snackbar may lie over the top bar.
    private fun back() = compose.onAllNodesWithContentDescription("返回").onFirst().performSemanticsAction(SemanticsActions.OnClick)

    @Test
    fun listShowsTheGroupsVotes() {
        // Seeded through the API as the leader, with the default single choice; the list card's
        // 查看全部 3 个选项 counts all three options.
        createVote("周末去哪", listOf("爬山", "看电影", "打球"))
        open(member, votes = true)
        waitForText("周末去哪")
        waitForText("进行中")
        waitForText("查看全部 3 个选项")
    }

    @Test
    fun creatingASingleChoiceVoteNeedsTwoOptions() {
        open(leader, votes = true)
        compose.onNodeWithContentDescription("新建投票").performClick()
        waitForText("选项（至少2个）")
        type("请输入投票标题", "聚餐时间")
        option("周五")
        // With only one option filled the submit button must stay disabled; the second option
        // enables it.
        compose.onNode(createButton).assertIsNotEnabled()
        option("周六")
        compose.onNode(createButton).performScrollTo().assertIsEnabled().performClick()
        waitForText("聚餐时间")
        waitForText("进行中")
    }

    @Test
    fun creatingAMultipleChoiceVote() {
        open(leader, votes = true)
        compose.onNodeWithContentDescription("新建投票").performClick()
        waitForText("选项（至少2个）")
        type("请输入投票标题", "兴趣小组")
        // Choosing 多选 reveals the 最多可选数 field; it is left as it is, and the detail later reads 最多
        // 2 项 for three options.
        click("多选")
        waitForText("最多可选数")
        option("书法")
        option("象棋")
        // 添加选项 adds a third field, which option() then fills as the only one still empty.
        compose.onNodeWithText("添加选项").performScrollTo().performClick()
        option("舞蹈")
        compose.onNode(createButton).performScrollTo().performClick()
        // The form's title field also shows 兴趣小组, so the test waits for the form to go before
        // looking for the title on the reloaded list.
        waitForGone("最多可选数")
        waitForText("兴趣小组")   // the list reloads on return
        click("兴趣小组")
        waitForText("多选 · 最多 2 项")
    }

    /**
     * In a zone behind UTC, the picker's date converted in local time could land on the day
     * before; 2099-12-15 must still show. The default zone is restored in finally so that later
     * tests keep theirs.
     */
    @Test
    fun theDeadlineIsTheDayPickedWestOfUtc() {
        val zone = TimeZone.getDefault()
        TimeZone.setDefault(TimeZone.getTimeZone("America/Los_Angeles"))
        try {
            open(leader, votes = true)
            compose.onNodeWithContentDescription("新建投票").performClick()
            compose.onNodeWithText("选择截止日期").performScrollTo().performClick()
            compose.onNodeWithContentDescription("Switch to text input mode").performClick()
            // 12152099 is the typed date in the picker's month-day-year text field; the setter is
            // looked up inside the dialog so that no field on the form behind it is matched.
            compose.onNode(hasSetTextAction() and hasAnyAncestor(isDialog())).performTextReplacement("12152099")
            click("确定")
            waitForText("2099-12-15")
        } finally {
            TimeZone.setDefault(zone)
        }
    }

    @Test
    fun castingASingleChoice() {
        createVote("午饭", listOf("面条", "米饭"))
        openVote(member, "午饭")
        waitForText("点击选项即可投票")
        // With one voter of one, the chosen option reads 100% and is marked 已投.
        click("面条")
        waitForText("投票成功")
        waitForText("已投")
        waitForText("100%")
    }

    @Test
    fun castingMultipleChoicesStopsAtTheLimit() {
        createVote("周末活动", listOf("爬山", "游泳", "骑车"), type = 2, max = 2)
        openVote(member, "周末活动")
        click("爬山")
        click("游泳")
        waitForText("已选 2/2")
        // The third tap would exceed the limit of 2, so the screen warns instead of selecting it;
        // after confirming, exactly the two chosen options show 已投.
        click("骑车")
        waitForText("最多可选 2 项")
        click("确认投票")
        waitForText("投票成功")
        compose.onAllNodesWithText("已投").assertCountEquals(2)
    }

    @Test
    fun aClosedVoteShowsItsResults() {
        val id = createVote("换物业", listOf("同意", "反对"))
        // The leader's ballot and the close both go through the API before the member opens the
        // vote, so the member sees 1 票 and 100% without voting; a tap on a closed vote must not
        // produce 投票成功.
        api("vote/$id/cast/", mapOf("option_ids" to "[${optionId(id, "同意")}]"), leader)
        api("vote/$id/close/", emptyMap(), leader)
        openVote(member, "换物业")
        waitForText("已关闭")
        waitForText("1 票")
        waitForText("100%")
        click("反对")
        compose.onAllNodesWithText("投票成功").assertCountEquals(0)
    }

    @Test
    fun closingAVote() {
        createVote("装监控", listOf("装", "不装"))
        openVote(leader, "装监控")
        menu("关闭投票")
        waitForText("关闭后将不再接受投票，确认关闭？")
        click("关闭")
        waitForText("已关闭投票")
        // Nobody voted before the close, so the detail reads 0 票.
        waitForText("0 票")
    }

    @Test
    fun castingOnAVoteClosedMeanwhileIsRefused() {
        val id = createVote("修路", listOf("东线", "西线"))
        openVote(member, "修路")
        // Closed by the leader after the member's detail has loaded, so the screen still offers
        // the options and has to show the server's refusal.
        api("vote/$id/close/", emptyMap(), leader)
        click("东线")
        waitForText("投票已结束")
    }

    @Test
    fun deletingAVoteGoesBackToTheList() {
        createVote("绿化", listOf("种树", "种花"))
        openVote(leader, "绿化")
        menu("删除投票")
        waitForText("删除后无法恢复，确认要删除这个投票？")
        click("删除")
        waitForText("群里还没有投票，发起第一个吧")
    }

    @Test
    fun anOrdinaryMemberManagesOnlyTheirOwnVote() {
        createVote("停车", listOf("地面", "地下"))
        // The member creates 遛狗 directly through the API, so it has a vote of their own next to
        // the leader's 停车.
        api("vote/create/", mapOf("title" to "遛狗", "options" to "[\"早上\",\"晚上\"]"), member)
        openVote(member, "停车")
        // The member gets no 更多 menu on the leader's vote, but on their own vote they get one with
        // delete and without pin.
        compose.onAllNodesWithContentDescription("更多").assertCountEquals(0)
        back()
        waitForText("遛狗")
        click("遛狗")
        waitForText("参与人数")
        menu("删除投票")
        waitForText("删除后无法恢复，确认要删除这个投票？")
        compose.onAllNodesWithText("置顶投票").assertCountEquals(0)
    }

    @Test
    fun aPinnedVoteShowsInTheChatAndOpensIt() {
        createVote("春游", listOf("公园", "湖边"))
        openVote(leader, "春游")
        menu("置顶投票")
        waitForText("已置顶")
        // The first back returns to the vote list; the second leaves the vote screens, and
        // waitForGone keeps 春游 from being matched on the list instead of in the chat's pinned bar.
        back()
        waitForText("群投票")
        back()
        waitForGone("群投票")
        waitForText("春游")   // the chat reloads its pinned vote on return
        click("春游")
        waitForText("投票详情")
        waitForText("公园")
    }

    /**
     * Twenty-one votes fill more than one page if a page holds 20. A second page fetched before a
     * refresh, whose reply lands after the refresh has started, must not become the page the next
     * loadMore skips; the final size of 21 checks that each vote is there exactly once.
     */
    @Test
    fun afterARefreshTheNextPageIsTheSecondEvenWhenAnOlderReplyLandsFirst() = withHeldMain { main ->
        repeat(21) { createVote("第${it}项", listOf("是", "否")) }
        // The view model reads the session's token, so it is set to the member's before the model
        // is built.
        SessionManager.token = member.token
        val votes = VoteViewModel(context)
        votes.refresh(groupId)
        main.run(2)
        // Holds back the reply of the pre-refresh loadMore, so the test can run it after the
        // refresh's own work.
        val secondPage = main.reply { votes.loadMore() }
        // The second refresh resets paging while that older reply is still pending.
        votes.refresh(groupId)
        main.next().run()
        // The older reply lands before the refresh's own.
        secondPage.run()
        main.next().run()
        // After the refresh and the late reply have both run, this loadMore must ask for the page
        // after the refresh's first page.
        votes.loadMore()
        main.run(2)
        assertEquals(21, votes.list.value.size)
    }

    /**
     * createVote returns only the vote id, so an option's id is looked up by its text in the
     * vote's detail.
     */
    private fun optionId(voteId: Long, text: String) = api("vote/$voteId/", null, leader).asJsonObject["options"].asJsonArray
        .map { it.asJsonObject }.first { it["content"].asString == text }["option_id"].asLong
}
