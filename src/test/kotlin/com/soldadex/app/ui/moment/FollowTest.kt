/*
 * Sets up follow relations between freshly registered users over HTTP, then logs one of them in
 * and checks the counts, the lists behind them, their paging, and the two moment lists. Each user
 * gets a unique name, so data left by other tests does not change any count.
 */
package com.soldadex.app.ui.moment

import androidx.compose.ui.test.hasScrollAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performScrollToIndex
import com.google.gson.JsonObject
import com.soldadex.app.Stub
import org.junit.Test

/** The profile tab's follow counts and rows lead to the follow lists and the moment lists. */
class FollowTest : MomentAppTest() {

    /**
     * Makes user follow whom, with the call made under user's token.
     */
    private fun follow(user: JsonObject, whom: JsonObject) = Stub.call("moment/user/${whom.id}/follow/", emptyMap(), user.token)

    /**
     * Scrolls first, because the row may lie below the visible part of the profile.
     */
    private fun tap(text: String) = compose.onNodeWithText(text).performScrollTo().performClick()

    @Test
    fun followingAndFollowerListsOpenTheUsersPages() {
        val me = Stub.register(unique("me"))
        val idol = Stub.register(unique("idol"))
        val fan = Stub.register(unique("fan"))
        follow(me, idol)
        follow(fan, me)
        loginTo("我的", me)
        // The count and its label sit in one merged node, so both texts must match the same node;
        // the wait covers the counts arriving after the screen shows.
        compose.waitUntil(15_000) { compose.onAllNodes(hasText("1") and hasText("关注")).fetchSemanticsNodes().isNotEmpty() }
        compose.onNode(hasText("1") and hasText("关注")).performClick()
        waitForText("我的关注")
        waitForText(idol["nickname"].asString)
        compose.waitForIdle()
        // Waiting for idle first lets the list settle, so the click lands on the row as it finally
        // is.
        click(idol["nickname"].asString)
        waitForText("个人主页")
        waitForText("已关注")
        // Two back presses: the first leaves the user page, the second leaves the follow list.
        clickDescription("返回")
        clickDescription("返回")
        compose.onNode(hasText("1") and hasText("粉丝")).performClick()
        waitForText("我的粉丝")
        waitForText(fan["nickname"].asString)
    }

    @Test
    fun followerListLoadsItsSecondPage() {
        val me = Stub.register(unique("me"))
        // There are 51 followers, each following right after registering, so fans.last() is the
        // newest and fans.first() the oldest.
        val fans = List(51) { Stub.register(unique("fan")).also { fan -> follow(fan, me) } }
        loginTo("我的", me)
        // Waits until the follower count has loaded as 51.
        compose.waitUntil(15_000) { compose.onAllNodes(hasText("51") and hasText("粉丝")).fetchSemanticsNodes().isNotEmpty() }
        compose.onNode(hasText("51") and hasText("粉丝")).performClick()
        waitForText(fans.last()["nickname"].asString)
        // Newest first, 50 a page: the first fan comes with the second page.
        compose.onNode(hasScrollAction()).performScrollToIndex(50)
        waitForText(fans.first()["nickname"].asString)
    }

    @Test
    fun myMomentsShowOnlyMine() {
        val me = Stub.register(unique("me"))
        val mine = unique("mine ")
        publish(me, mine)
        val theirs = unique("theirs ")
        publish(Stub.register(unique("a")), theirs)
        loginTo("我的", me)
        tap("我的动态")
        waitForText(mine)
        // Another user's moment must not show on my own list.
        compose.onNode(hasText(theirs)).assertDoesNotExist()
    }

    @Test
    fun followingMomentsShowOnlyFollowedUsers() {
        val me = Stub.register(unique("me"))
        val idol = Stub.register(unique("idol"))
        follow(me, idol)
        val followed = unique("idol says ")
        publish(idol, followed)
        val other = unique("stranger says ")
        publish(Stub.register(unique("a")), other)
        loginTo("我的", me)
        tap("我的关注")
        waitForText(followed)
        // Moments of users who are not followed are left out.
        compose.onNode(hasText(other)).assertDoesNotExist()
    }
}
