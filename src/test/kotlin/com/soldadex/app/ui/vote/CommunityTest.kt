package com.soldadex.app.ui.vote

import androidx.compose.ui.test.hasAnySibling
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.onAllNodesWithContentDescription
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.performClick
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.soldadex.app.AppTest
import com.soldadex.app.Stub
import kotlin.random.Random

/**
 * Tests of the group's announcements and votes. Each test gets a community of its own on the
 * stand-in: its creator is the leader (role 1), the second user to join an ordinary member.
 */
abstract class CommunityTest : AppTest() {
    inner class Account(prefix: String) {
        val name = unique(prefix)
        val token: String = Stub.register(name)["token"].asString
    }

    // Far from the stand-in's other groups, so the leader founds a new one.
    private val lat = 20.0 + Random.nextDouble() * 20
    private val lng = 100.0 + Random.nextDouble() * 20
    val leader = Account("lead")
    val member = Account("mem")
    private val group: JsonObject = join(leader).also { join(member) }
    val groupId = group["group_id"].asLong

    private fun join(a: Account) = Stub.call("auto_match/", mapOf("lat" to lat, "lng" to lng), a.token)["data"].asJsonObject

    /** A call on this group's API as [who], e.g. api("vote/create/", form, leader); returns its data. */
    fun api(path: String, form: Map<String, Any>?, who: Account): JsonElement = Stub.call("group/$groupId/$path", form, who.token)["data"]

    fun announce(title: String, pinned: Boolean = false) =
        api("announcement/create/", mapOf("title" to title, "content" to "$title 的内容", "is_pinned" to pinned), leader)

    fun createVote(title: String, options: List<String>, type: Int = 1, max: Int = 1) =
        api("vote/create/", mapOf("title" to title, "vote_type" to type, "max_choices" to max,
            "options" to options.joinToString(",", "[", "]") { "\"$it\"" }), leader).asJsonObject["vote_id"].asLong

    /** Logs [who] in and opens the group's chat from the group tab. */
    fun openChat(who: Account) {
        val name = group["group_name"].asString
        launch()
        type("账号", who.name)
        type("密码", "secret1")
        click("登录")
        waitForText(name)
        click(name)
        compose.waitUntil(15_000) { compose.onAllNodesWithContentDescription("群信息").fetchSemanticsNodes().isNotEmpty() }
    }

    /** From the chat's group info, the announcements ([votes] = false) or the votes. */
    fun open(who: Account, votes: Boolean) {
        openChat(who)
        compose.onAllNodesWithContentDescription("群信息").onFirst().performClick()
        val entry = if (votes) "群投票" else "群公告"
        waitForText(entry)
        click(entry)
        waitForGone("退出群聊")
        waitForText(entry)
    }

    /** The top bar's action beside the back arrow (the lists' "+" has no label). */
    fun clickTopBarAction() {
        compose.onNode(hasClickAction() and hasAnySibling(hasContentDescription("返回"))).performClick()
    }

    /** Waits until no node shows [text], e.g. the screen that is being left. */
    fun waitForGone(text: String) = compose.waitUntil(15_000) { compose.onAllNodesWithText(text).fetchSemanticsNodes().isEmpty() }
}
