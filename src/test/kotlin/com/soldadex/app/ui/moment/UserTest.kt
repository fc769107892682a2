/*
 * Opens another user's page by tapping the nickname on a moment that user published over HTTP,
 * then checks the page's content, following with its follower count, and blocking.
 */
package com.soldadex.app.ui.moment

import androidx.compose.ui.test.assertCountEquals
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.performClick
import com.soldadex.app.Stub
import org.junit.Test

class UserTest : MomentAppTest() {

    @Test
    fun opensTheAuthorsPageFromTheFeed() {
        val other = Stub.register(unique("a"))
        val text = unique("hi ")
        publish(other, text)
        loginTo("时刻")
        waitForText(text)
        click(other["nickname"].asString)
        waitForText("个人主页")
        waitForText("这个人很懒，什么都没留下")
        waitForText("举报")
        waitForText("拉黑")
    }

    @Test
    fun followAndUnfollowChangeTheFollowerCount() {
        val other = Stub.register(unique("a"))
        val text = unique("hi ")
        publish(other, text)
        loginTo("时刻")
        waitForText(text)
        click(other["nickname"].asString)
        waitForText("关注")
        // The new user's two counts both read 0.
        compose.onAllNodesWithText("0").assertCountEquals(2)
        // The label also appears beside the count, so only the clickable node is the follow
        // button.
        compose.onNode(hasText("关注") and hasClickAction()).performClick()
        waitForText("关注成功")
        waitForText("已关注")
        waitForText("1")
        click("已关注")
        waitForText("已取消关注")
        // After unfollowing, both counts go back to 0.
        compose.waitUntil(15_000) { compose.onAllNodesWithText("0").fetchSemanticsNodes().size == 2 }
    }

    @Test
    fun blockingAUserHidesTheirMoments() {
        val other = Stub.register(unique("a"))
        val text = unique("spam ")
        publish(other, text)
        loginTo("时刻")
        waitForText(text)
        click(other["nickname"].asString)
        waitForText("拉黑")
        click("拉黑")
        waitForText("拉黑用户")
        click("确定")
        // The page closes and the feed, loaded again, leaves the blocked user out.
        waitForGone("个人主页")
        waitForGone(text)
    }
}
