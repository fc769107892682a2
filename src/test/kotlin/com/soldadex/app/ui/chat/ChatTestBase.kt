package com.soldadex.app.ui.chat

import androidx.compose.ui.test.hasAnyAncestor
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.isDialog
import androidx.compose.ui.test.longClick
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTextReplacement
import androidx.compose.ui.test.performTouchInput
import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import androidx.test.runner.lifecycle.ActivityLifecycleMonitorRegistry
import androidx.test.runner.lifecycle.Stage
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import java.io.File
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.MultipartBody
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import org.robolectric.Shadows.shadowOf
import com.soldadex.app.AppTest
import com.soldadex.app.Stub
import com.soldadex.app.data.remote.MqttManager
import java.util.concurrent.atomic.AtomicInteger

/** A user of the app and a community of their own, reached through the chat tab. */
abstract class ChatTestBase : AppTest() {

    class User(val name: String, val login: JsonObject) {
        val id get() = login["user_id"].asLong
        val token: String get() = login["token"].asString
    }

    protected fun user(prefix: String = "u") = unique(prefix).let { User(it, Stub.register(it)) }

    /** Each community somewhere else, ~5 km apart, so every test gets a new one (its creator leads it). */
    protected fun newGroup(creator: User): Pair<Long, String> {
        val n = spot.incrementAndGet()
        val data = Stub.call("auto_match/", mapOf("lat" to 5.0 + n * 0.05, "lng" to 60.0), creator.token)["data"].asJsonObject
        lastSpot = n
        return data["group_id"].asLong to data["group_name"].asString
    }

    /** Joins the community that was made last, through auto_match at the same place. */
    protected fun join(user: User) {
        Stub.call("auto_match/", mapOf("lat" to 5.0 + lastSpot * 0.05, "lng" to 60.0), user.token)
    }

    protected fun send(from: User, groupId: Long, content: String, msgType: Int = 1): Long =
        Stub.call("message/send/", mapOf("group_id" to groupId, "content" to content, "msg_type" to msgType), from.token)["data"]
            .asJsonObject["msg_id"].asLong

    protected fun history(who: User, groupId: Long) =
        Stub.call("message/history/?group_id=$groupId&before_id=0&limit=100", token = who.token)["data"].asJsonObject["messages"].asJsonArray
            .map { it.asJsonObject }

    /** Uploads a small picture as [from] (the way the app's upload does); returns its server path. */
    protected fun upload(from: User): String {
        val body = MultipartBody.Builder().setType(MultipartBody.FORM)
            .addFormDataPart("file", "p.png", pngFile().readBytes().toRequestBody("image/png".toMediaType())).build()
        val request = Request.Builder().url("${Stub.server}/api/upload/").header("Authorization", "Bearer ${from.token}").post(body).build()
        return OkHttpClient().newCall(request).execute().use { JsonParser.parseString(it.body!!.string()) }
            .asJsonObject["data"].asJsonObject["url"].asString
    }

    /** A real PNG file, as a gallery would hand it over. */
    protected fun pngFile(): File = File(context.cacheDir, "picked_${System.nanoTime()}.png").apply {
        outputStream().use { Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it) }
    }

    /** Gives the picker the activity started (the system's media picker) the user's choice. */
    protected fun pick(file: File) {
        val activity = ActivityLifecycleMonitorRegistry.getInstance().getActivitiesInStage(Stage.RESUMED).first()
        val started = shadowOf(activity).nextStartedActivityForResult
        shadowOf(activity).receiveResult(started.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(file)))
    }

    /** Logs in through the app and shows the chat tab with the group listed. */
    protected fun openChatTab(me: User, groupName: String) {
        launch()
        type("账号", me.name)
        type("密码", "secret1")
        click("登录")
        waitForText("聊天")
        click("聊天")
        waitForText(groupName)
        // Live messages and notices reach the app once MQTT is connected: the group's topic is
        // subscribed then.
        compose.waitUntil(15_000) { MqttManager.connected }
    }

    /** Logs in through the app and opens the group's chat from the chat tab. */
    protected fun openChat(me: User, groupName: String) {
        openChatTab(me, groupName)
        click(groupName)
        waitForText("说点什么…")
    }

    /** Long-presses the message showing [text] once it shows (the history loads after the screen). */
    protected fun longPress(text: String) {
        waitForText(text, substring = true)
        compose.onNodeWithText(text, substring = true).performTouchInput { longClick() }
    }
    protected fun clickDescription(description: String) = compose.onNodeWithContentDescription(description).performClick()
    /** Replaces the text of the text field in the open dialog. */
    protected fun typeInDialog(text: String) = compose.onNode(hasSetTextAction() and hasAnyAncestor(isDialog())).performTextReplacement(text)

    /** Waits for the stand-in's state while the app keeps running (its frames and posted work). */
    protected fun waitForServer(condition: () -> Boolean) = compose.waitUntil(15_000) {
        compose.waitForIdle()
        condition()
    }

    /**
     * Waits for one of [texts]: an action's own toast is replaced by the broker's notice of it
     * (e.g. "已置顶" by "消息已被置顶") when the notice comes after the reply.
     */
    protected fun waitForAny(vararg texts: String) = compose.waitUntil(15_000) {
        texts.any { compose.onAllNodesWithText(it).fetchSemanticsNodes().isNotEmpty() }
    }

    protected fun waitForGone(text: String) = compose.waitUntil(15_000) {
        compose.onAllNodesWithText(text, substring = true).fetchSemanticsNodes().isEmpty()
    }

    companion object {
        private val spot = AtomicInteger()
        private var lastSpot = 0
    }
}
