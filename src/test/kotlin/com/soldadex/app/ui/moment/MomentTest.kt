/*
 * Exercises the moment feed and its detail through the UI: paging, publishing text and picture
 * moments, comments and replies, reactions, deleting and reporting. Other users' moments and
 * comments are made over HTTP with the MomentAppTest helpers. Results are checked on screen or
 * through the server's moment/my/ and comments endpoints. The last test drives MomentViewModel
 * directly inside withHeldMain, so it can decide when a late page arrives relative to a refresh.
 */
package com.soldadex.app.ui.moment

import androidx.compose.ui.test.assertCountEquals
import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.hasScrollAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollToIndex
import com.soldadex.app.Stub
import com.soldadex.app.data.local.SessionManager
import com.soldadex.app.withHeldMain
import java.awt.image.BufferedImage
import java.io.File
import javax.imageio.ImageIO
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test

class MomentTest : MomentAppTest() {

    @Test
    fun feedShowsMomentsAndLoadsTheNextPage() {
        val other = Stub.register(unique("a"))
        val tag = unique("feed")
        // The suffixes run from 0 to 20 in publishing order, so tag-20 is the newest and tag-0 the
        // single moment past the first page.
        repeat(21) { publish(other, "$tag-$it") }
        loginTo("时刻")
        waitForText("$tag-20")
        // A page holds 20, so the oldest comes with the page the footer asks for.
        compose.onNode(hasScrollAction()).performScrollToIndex(20)
        waitForText("$tag-0")
    }

    @Test
    fun publishesAMomentWithTextAndOneWithOnlyAPicture() {
        val me = loginTo("时刻")
        val text = unique("hello ")
        clickDescription("发布说说")
        type("分享这一刻的想法…", text)
        click("发布")
        // The publish sheet's title going away means the sheet has closed after publishing.
        waitForGone("发布时刻")
        waitForText(text)

        clickDescription("发布说说")
        clickDescription("添加图片")
        // A real 40×30 JPEG goes in the cache dir, so the picker can hand back a file URI the app
        // can read.
        val picture = File(context.cacheDir, "pick.jpg").also { ImageIO.write(BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB), "jpg", it) }
        pickImage(picture)
        // The remove button appears once, which shows that the picked picture is attached before
        // publishing.
        compose.waitUntil(5_000) { compose.onAllNodes(hasContentDescription("移除图片")).fetchSemanticsNodes().size == 1 }
        click("发布")
        waitForGone("发布时刻")
        // The validation message must not show: a picture alone is enough content.
        compose.onAllNodesWithText("内容或图片至少一项").assertCountEquals(0)
        // Waits for the server to hold both moments; list[0] is the newest, the picture moment,
        // with empty content and one image.
        compose.waitUntil(15_000) { get("moment/my/", me)["list"].asJsonArray.size() == 2 }
        val pictureMoment = get("moment/my/", me)["list"].asJsonArray[0].asJsonObject
        assertEquals("", pictureMoment["content"].asString)
        assertEquals(1, pictureMoment["images"].asJsonArray.size())
    }

    @Test
    fun detailShowsTheMomentWithCommentsAndReplies() {
        val other = Stub.register(unique("a"))
        val text = unique("detail ")
        val id = publish(other, text)
        // The inner call runs first and its id becomes the reply's parent, so the detail counts
        // two comments.
        comment(other, id, "reply!", parentId = comment(other, id, "first!"))
        loginTo("时刻")
        waitForText(text)
        click(text)
        waitForText("时刻详情")
        waitForText("评论 2")
        waitForText("first!")
        // The reply is matched as a substring because its node holds more than the reply text.
        waitForText("reply!", substring = true)
    }

    @Test
    fun likeAndDislikeChangeTheCounts() {
        val other = Stub.register(unique("a"))
        val text = unique("react ")
        publish(other, text)
        loginTo("时刻")
        waitForText(text)
        click(text)
        waitForText("时刻详情")
        // The card comes with the detail's own load, after the title.
        waitForText(text)
        clickDescription("赞")
        // The like count and its description share one node, so the count of 1 is checked on the
        // like itself.
        compose.waitUntil(15_000) { compose.onAllNodes(hasContentDescription("赞") and hasText("1")).fetchSemanticsNodes().isNotEmpty() }
        // A dislike replaces the like.
        clickDescription("踩")
        compose.waitUntil(15_000) { compose.onAllNodes(hasContentDescription("踩") and hasText("1")).fetchSemanticsNodes().isNotEmpty() }
        compose.onNode(hasContentDescription("赞") and hasText("0")).assertExists()
    }

    @Test
    fun commentsOnAMoment() {
        val other = Stub.register(unique("a"))
        val text = unique("talk ")
        publish(other, text)
        loginTo("时刻")
        waitForText(text)
        click(text)
        // The empty state shows before the first comment is typed.
        waitForText("还没有评论，快来抢沙发吧")
        type("写下你的评论...", "nice one")
        click("发送")
        waitForText("评论成功")
        waitForText("nice one")
        waitForText("评论 1")
    }

    @Test
    fun repliesToACommentAndToAReply() {
        val other = Stub.register(unique("a"))
        val text = unique("ask ")
        val id = publish(other, text)
        val question = comment(other, id, "question?")
        val me = loginTo("时刻")
        waitForText(text)
        click(text)
        waitForText("question?")
        // Tapping a comment sets the input to reply to its author, as the placeholder with the
        // nickname shows.
        click("question?")
        type("回复 @${other["nickname"].asString}", "answer")
        click("发送")
        waitForText("answer", substring = true)
        // Tapping the reply answers its author, under the same top-level comment.
        compose.onNode(hasText("answer", substring = true)).performClick()
        type("回复 @${me["nickname"].asString}", "again")
        click("发送")
        waitForText("again", substring = true)
        // The first top-level comment's replies are checked: both reply under the question, the
        // first to its author and the second to this user.
        val replies = get("moment/$id/comments/", other)["list"].asJsonArray[0].asJsonObject["replies"].asJsonArray
        assertEquals(listOf(question, question), replies.map { it.asJsonObject["parent_id"].asLong })
        assertEquals(listOf(other.id, me.id), replies.map { it.asJsonObject["reply_to_uid"].asLong })
    }

    @Test
    fun deletesOwnMomentFromTheFeedAndFromItsDetail() {
        val me = Stub.register(unique("me"))
        val first = unique("mine ")
        val second = unique("mine ")
        publish(me, first)
        publish(me, second)
        loginTo("时刻", me)
        // The second moment is the newest and is listed first, so the first "更多" found belongs to
        // it.
        waitForText(second)
        clickDescription("更多")
        // The menu item and the dialog's confirm button share the label, so each click waits until
        // only one node carries it.
        clickSingle("删除")
        waitForText("删除动态")
        clickSingle("删除")
        waitForGone(second)

        click(first)
        waitForText("时刻详情")
        waitForText(first)
        clickDescription("更多")
        clickSingle("删除")
        clickSingle("删除")
        // The detail closes once the moment is gone.
        waitForGone("时刻详情")
        waitForGone(first)
        // The server confirms that both moments are gone.
        assertTrue(get("moment/my/", me)["list"].asJsonArray.isEmpty)
    }

    @Test
    fun reportsAnotherUsersMoment() {
        val other = Stub.register(unique("a"))
        val text = unique("bad ")
        publish(other, text)
        loginTo("时刻")
        waitForText(text)
        clickDescription("更多")
        waitForText("举报")
        // Only the author may delete.
        compose.onAllNodesWithText("删除").assertCountEquals(0)
        clickSingle("举报")
        waitForText("提交")
        // A reason must be picked before submitting.
        click("色情低俗")
        click("提交")
        waitForText("举报已提交，我们会尽快处理")
    }

    @Test
    fun aPageOfTheFeedLeftBehindIsNotAddedToMyMoments() = withHeldMain { main ->
        val other = Stub.register(unique("a"))
        repeat(21) { publish(other, unique("feed-")) }
        // Setting the token directly makes the view model's calls run as a new user with no
        // moments, without logging in through the UI.
        SessionManager.token = Stub.register(unique("me")).token
        val moments = MomentViewModel(context)
        moments.refresh("list")
        main.run(2)
        val secondPage = main.reply { moments.loadMore() }
        moments.refresh("my")
        main.run(2)
        secondPage.run()
        assertEquals(emptyList<Any>(), moments.moments.value)
    }
}
