package com.soldadex.app.ui.moment

import android.app.Activity
import android.content.Intent
import android.net.Uri
import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.performClick
import androidx.test.platform.app.InstrumentationRegistry
import androidx.test.runner.lifecycle.ActivityLifecycleMonitorRegistry
import androidx.test.runner.lifecycle.Stage
import com.google.gson.JsonObject
import com.soldadex.app.AppTest
import com.soldadex.app.Stub
import java.io.File
import org.robolectric.Shadows.shadowOf

/** Helpers of the moment and tag tests: other users act over HTTP, the test user through the app. */
abstract class MomentAppTest : AppTest() {
    protected val JsonObject.token: String get() = this["token"].asString
    protected val JsonObject.id: Long get() = this["user_id"].asLong

    /** Logs [me] (username = nickname) in through the login screen and opens the bottom tab [tab]. */
    protected fun loginTo(tab: String, me: JsonObject = Stub.register(unique("me"))): JsonObject {
        launch()
        type("账号", me["nickname"].asString)
        type("密码", "secret1")
        click("登录")
        waitForText(tab)
        compose.onAllNodesWithText(tab).onFirst().performClick()
        return me
    }

    /** A moment of [user] (text only, by form), returning its id. */
    protected fun publish(user: JsonObject, content: String): Long =
        Stub.call("moment/publish/", mapOf("content" to content), user.token)["data"].asJsonObject["moment_id"].asLong

    protected fun comment(user: JsonObject, momentId: Long, content: String, parentId: Long = 0): Long =
        Stub.call("moment/$momentId/comment/", mapOf("content" to content, "parent_id" to parentId, "reply_to_uid" to 0), user.token)
            .getAsJsonObject("data")["comment_id"].asLong

    protected fun get(path: String, user: JsonObject): JsonObject = Stub.call(path, token = user.token).getAsJsonObject("data")

    /** Answers the picker the app started for a result with the picture [file]. */
    protected fun pickImage(file: File) {
        compose.waitForIdle()
        InstrumentationRegistry.getInstrumentation().runOnMainSync {
            val activity = ActivityLifecycleMonitorRegistry.getInstance().getActivitiesInStage(Stage.RESUMED).single()
            val picker = shadowOf(activity).nextStartedActivityForResult
            shadowOf(activity).receiveResult(picker.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(file)))
        }
    }

    protected fun clickDescription(description: String) =
        compose.onAllNodes(hasContentDescription(description)).onFirst().performClick()

    /** Clicks [text] once it is shown by one node only (a menu that closes leaves its items for a while). */
    protected fun clickSingle(text: String) {
        compose.waitUntil(5_000) { compose.onAllNodes(hasText(text)).fetchSemanticsNodes().size == 1 }
        click(text)
    }

    protected fun waitForGone(text: String) = compose.waitUntil(15_000) {
        compose.onAllNodes(hasText(text)).fetchSemanticsNodes().isEmpty()
    }
}
