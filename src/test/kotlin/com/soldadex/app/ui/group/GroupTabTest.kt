/*
 * UI tests of the group tab: searching communities and messages, the other-communities list, the
 * history list and the locate button. Most tests log in without location permission and call
 * declineRationale, which waits out the rationale's message before the top bar is touched.
 * Communities are set up through auto_match at freshSpot grid points, so no test falls inside
 * another test's community. Server state is set up and checked with Stub.call around the UI steps.
 */
package com.soldadex.app.ui.group

import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import com.soldadex.app.Stub
import org.junit.Assert.assertEquals
import org.junit.Test

class GroupTabTest : GroupAppTest() {

    /**
     * The search button is the one Button-role node with no content description, since the other
     * top-bar icons carry descriptions; onNode fails if that matches more than one node.
     */
    private fun openSearch() {
        compose.onNode(
            SemanticsMatcher.expectValue(SemanticsProperties.Role, Role.Button) and
                SemanticsMatcher.keyNotDefined(SemanticsProperties.ContentDescription)
        ).performClick()
        waitForText("选择地区（可选）")
    }

    /**
     * The field is found by its placeholder, and hasClickAction picks the 搜索 button over any plain
     * text equal to that word.
     */
    private fun search(keyword: String) {
        compose.onNode(hasText("搜索信息共享社区或聊天记录")).performTextInput(keyword)
        compose.onNode(hasText("搜索") and hasClickAction()).performClick()
    }

    @Test
    fun anOtherCommunityJoinedByHandMovesToMyGroups() {
        val name = unique("邻里")
        // The community is made by another user, so it shows under 其他社区 for me.
        communityOfAnotherUser(name)
        login()
        declineRationale()
        click("其他社区")
        waitForText(name)
        click(name)
        waitForText("加入成功")
        // After the section is collapsed, the name must remain only once, listed under my groups.
        compose.onNode(hasContentDescription("收起")).performClick()
        waitForText(name)
        assertEquals(1, count(name))
    }

    @Test
    fun groupSearchByRegionAndKeywordFindsTheCommunityAndTappingItJoins() {
        val name = unique("搜索")
        val id = communityOfAnotherUser(name)
        // The community's province, city and district are read from the server, so the same region
        // can be picked in the dialog.
        val g = Stub.call("group/$id/", token = Stub.register(unique("v"))["token"].asString)["data"].asJsonObject
        val me = login()["token"].asString
        declineRationale()
        openSearch()
        click("选择地区（可选）")
        click(g["province"].asString)
        click(g["city"].asString)
        // hasClickAction picks the list entry over any other text equal to the district name.
        compose.onNode(hasText(g["district"].asString) and hasClickAction()).performClick()
        click("确定")
        // The search uses only the last six characters of the name, so a partial keyword must
        // still find exactly one community.
        search(name.takeLast(6))
        waitForText("找到 1 个信息共享社区")
        waitForText(name)
        click(name)
        waitForText("说点什么…")
        val mine = Stub.call("my_groups/", token = me)["data"].asJsonObject["list"].asJsonArray
        // Tapping the result joins the community, and it is then my only group.
        assertEquals(listOf(id), mine.map { it.asJsonObject["group_id"].asLong })
    }

    @Test
    fun anEmptyGroupSearchSaysNothingWasFound() {
        login()
        declineRationale()
        openSearch()
        search(unique("无此社区"))
        waitForText("没有找到相关群")
    }

    @Test
    fun messageSearchFindsASentMessage() {
        val (lat, lng) = freshSpot()
        val other = Stub.register(unique("o"))["token"].asString
        val id = Stub.call("auto_match/", mapOf("lat" to lat, "lng" to lng), other)["data"].asJsonObject["group_id"].asLong
        val me = login()["token"].asString
        // me auto-matches at the same spot, so me joins the community that other just made there.
        Stub.call("auto_match/", mapOf("lat" to lat, "lng" to lng), me)
        val text = unique("今晚停水")
        Stub.call("message/send/", mapOf("group_id" to id, "content" to text), other)
        declineRationale()
        // Waiting for the unread badge makes sure the message has reached the app before the
        // search.
        waitForText("1") // the unread badge of the community
        openSearch()
        click("聊天记录")
        search(text)
        waitForText("找到 1 条记录")
        waitForText(text, substring = true)
    }

    @Test
    fun historyListsACommunityAfterLeavingIt() {
        val (lat, lng) = freshSpot()
        val me = login()["token"].asString
        val joined = Stub.call("auto_match/", mapOf("lat" to lat, "lng" to lng), me)["data"].asJsonObject
        // The community is joined and then left through the API, so it should now appear in the
        // history list.
        Stub.call("group/${joined["group_id"].asLong}/leave/", emptyMap(), me)
        declineRationale()
        compose.onNodeWithContentDescription("历史社区").performClick()
        waitForText(joined["group_name"].asString)
    }

    @Test
    fun theLocateButtonMatchesTheCommunityOfThePosition() {
        login()
        declineRationale()
        val (lat, lng) = freshSpot()
        // Location is granted only after login, at a fresh spot where no community exists yet, so
        // the locate button makes one there and the user becomes its leader, which brings up the
        // appointment notice.
        giveLocation(lat, lng)
        compose.onNodeWithContentDescription("定位到我的位置").performClick()
        waitForText("群主委任通知")
        click("知道了")
        waitForText("当前")
    }
}
