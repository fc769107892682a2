package com.soldadex.app

import androidx.compose.ui.test.junit4.ComposeTestRule
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.datastore.preferences.core.edit
import androidx.lifecycle.ViewModelProvider
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import androidx.work.testing.WorkManagerTestInitHelper
import com.soldadex.app.data.local.SessionManager
import com.soldadex.app.data.local.UnreadManager
import com.soldadex.app.data.local.settingsDataStore
import com.soldadex.app.data.local.userStore
import com.soldadex.app.data.remote.GlobalMqttHandler
import com.soldadex.app.data.remote.MqttManager
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Before
import org.junit.Rule
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/**
 * Runs the app as a user does: MainActivity on Robolectric against the backend stand-in. Each test
 * starts logged out with empty stores; the app's singletons are reset between tests.
 */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h891dp")
abstract class AppTest {
    @get:Rule
    val compose: ComposeTestRule = createEmptyComposeRule()

    private var scenario: ActivityScenario<MainActivity>? = null
    protected val context get() = ApplicationProvider.getApplicationContext<android.app.Application>()

    @Before
    fun resetApp() {
        Stub.server
        // The library's start-up provider does not run here: the heartbeat work gets a test WorkManager.
        WorkManagerTestInitHelper.initializeTestWorkManager(context)
        // The default view model factory is a static that keeps the first test's Application, so
        // AndroidViewModels of later tests would reach that one (its location service, for instance).
        ViewModelProvider.AndroidViewModelFactory::class.java.getDeclaredField("_instance").apply { isAccessible = true }.set(null, null)
        MqttManager.onMessage = null
        MqttManager.disconnect()
        GlobalMqttHandler.unsubscribeAllTopics()
        UnreadManager.clearAll()
        SessionManager.clear()
        runBlocking {
            context.userStore.edit { it.clear() }
            context.settingsDataStore.edit { it.clear() }
        }
    }

    @After
    fun closeApp() {
        scenario?.close()
        MqttManager.onMessage = null
        MqttManager.disconnect()
    }

    protected fun launch() {
        scenario?.close()
        scenario = ActivityScenario.launch(MainActivity::class.java)
    }

    /** Waits (network included) until a node shows [text]. */
    protected fun waitForText(text: String, substring: Boolean = false, timeoutMs: Long = 15_000) {
        compose.waitUntil(timeoutMs) {
            compose.onAllNodesWithText(text, substring = substring).fetchSemanticsNodes().isNotEmpty()
        }
    }

    protected fun type(field: String, text: String) = compose.onNodeWithText(field).performTextInput(text)
    protected fun click(text: String) = compose.onNodeWithText(text).performClick()

    protected fun unique(prefix: String) = prefix + System.nanoTime().toString().takeLast(9)
}
