package com.soldadex.app.ui.profile

import android.app.Activity
import android.content.Intent
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.test.platform.app.InstrumentationRegistry
import androidx.test.runner.lifecycle.ActivityLifecycleMonitorRegistry
import androidx.test.runner.lifecycle.Stage
import com.google.gson.JsonObject
import com.soldadex.app.AppTest
import com.soldadex.app.Stub
import com.soldadex.app.data.local.SessionManager
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper

/** Logs a fresh user in through the login screen and opens the 我的 tab. */
abstract class ProfileTestBase : AppTest() {

    /** The user the test logged in as: its login result (user_id, token...). */
    protected lateinit var me: JsonObject
    protected val myId get() = me["user_id"].asLong

    protected fun openProfile(nickname: String = unique("昵称"), before: (JsonObject) -> Unit = {}) {
        val name = unique("p")
        me = Stub.register(name, nickname = nickname)
        before(me)
        launch()
        logIn(name)
    }

    /** Logs [username] in on the login screen; [beforeTab] runs on the main screen before the 我的 tab opens. */
    protected fun logIn(username: String, beforeTab: () -> Unit = {}) {
        type("账号", username)
        type("密码", "secret1")
        click("登录")
        waitForText("我的")
        beforeTab()
        compose.onAllNodesWithText("我的")[0].performClick()
        waitForText("退出登录")
    }

    /** The app's own token once logged in, to look at what the stand-in holds for this user. */
    protected fun mine(path: String): JsonObject = Stub.call(path, token = SessionManager.token)["data"].asJsonObject

    protected fun tap(text: String) = compose.onNodeWithText(text).performScrollTo().performClick()

    protected val activity: Activity
        get() {
            var found: Activity? = null
            InstrumentationRegistry.getInstrumentation().runOnMainSync {
                found = ActivityLifecycleMonitorRegistry.getInstance().getActivitiesInStage(Stage.RESUMED).single()
            }
            return found!!
        }

    /** Answers the activity the app started for a result (a picker) with [data]; returns what it was asked. */
    protected fun answerPicker(data: Intent?, resultCode: Int = Activity.RESULT_OK): Intent {
        compose.waitForIdle()
        val shadow = shadowOf(activity)
        val started = shadow.nextStartedActivityForResult ?: error("no activity was started for a result")
        InstrumentationRegistry.getInstrumentation().runOnMainSync { shadow.receiveResult(started.intent, resultCode, data) }
        ShadowLooper.idleMainLooper()
        compose.waitForIdle()
        return started.intent
    }
}
