package com.soldadex.app.ui.event

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.location.Location
import android.location.LocationManager
import android.net.Uri
import androidx.compose.ui.test.assertIsNotEnabled
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasScrollToIndexAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.onAllNodesWithContentDescription
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollToIndex
import androidx.test.runner.lifecycle.ActivityLifecycleMonitorRegistry
import androidx.test.runner.lifecycle.Stage
import com.google.gson.JsonObject
import com.soldadex.app.AppTest
import com.soldadex.app.Stub
import java.io.File
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf

/**
 * Nearby events, reached from the group tab's calendar icon. Each test stands at its own district
 * of stubs/src/main/resources/regions.json, so events of the other tests are out of range.
 */
class EventTest : AppTest() {

    /** The device's fix (WGS-84) through the LocationManager shadow; [grant] gives the permission. */
    private fun standAt(lat: Double, lng: Double, grant: Boolean = true) {
        if (grant) shadowOf(context).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION)
        val lm = shadowOf(context.getSystemService(LocationManager::class.java))
        lm.setProviderEnabled(LocationManager.GPS_PROVIDER, true)
        lm.setLastKnownLocation(LocationManager.GPS_PROVIDER, Location(LocationManager.GPS_PROVIDER).apply {
            latitude = lat; longitude = lng; time = System.currentTimeMillis()
        })
    }

    /** Registers and logs in through the login screen; returns the stand-in's login result. */
    private fun login(): JsonObject {
        val name = unique("ev")
        val me = Stub.register(name)
        launch()
        type("账号", name)
        type("密码", "secret1")
        click("登录")
        return me
    }

    private fun openEvents() {
        compose.waitUntil(15_000) { compose.onAllNodesWithContentDescription("事件列表").fetchSemanticsNodes().isNotEmpty() }
        compose.onNodeWithContentDescription("事件列表").performClick()
        waitForText("周边事件")
    }

    private fun publish(token: String, title: String, lat: Double, lng: Double, extra: Map<String, Any> = emptyMap()) =
        Stub.call("event/publish/", mapOf("title" to title, "content" to "$title 的详情", "lat" to lat, "lng" to lng) + extra, token)["data"]
            .asJsonObject

    private fun activity(): Activity =
        ActivityLifecycleMonitorRegistry.getInstance().getActivitiesInStage(Stage.RESUMED).single()

    private fun gone(text: String) = compose.onAllNodesWithText(text).fetchSemanticsNodes().isEmpty()

    @Test
    fun nearbyEventsAroundThePositionPageByDistance() {
        // 东城区
        val other = Stub.register(unique("o"))["token"].asString
        val tag = unique("近")
        repeat(22) { publish(other, "$tag-$it", 39.9288 + it * 0.0002, 116.4164) }
        publish(other, "$tag-远处", 40.2, 116.4164)
        standAt(39.9288, 116.4164)
        login()
        openEvents()
        waitForText("$tag-0")
        compose.onNode(hasScrollToIndexAction()).performScrollToIndex(20)
        waitForText("$tag-21")
        assertTrue(gone("$tag-远处"))
    }
}
