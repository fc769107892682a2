package com.soldadex.app.ui.group

import android.Manifest
import android.location.Location
import android.location.LocationManager
import androidx.compose.ui.test.onAllNodesWithText
import com.google.gson.JsonObject
import com.soldadex.app.AppTest
import com.soldadex.app.Stub
import org.robolectric.Shadows.shadowOf
import java.util.concurrent.atomic.AtomicInteger

/** Login, device position and community set-up shared by the group area's tests. */
abstract class GroupAppTest : AppTest() {

    /** Registers a user through the stand-in and logs in through the app; returns the login result. */
    protected fun login(): JsonObject = unique("g").let { name ->
        Stub.register(name).also {
            launch()
            type("账号", name)
            type("密码", "secret1")
            click("登录")
        }
    }

    /** Grants the location permissions; the device reports [lat], [lng] unless location is switched off. */
    protected fun giveLocation(lat: Double, lng: Double, enabled: Boolean = true) {
        shadowOf(context).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION)
        val lm = shadowOf(context.getSystemService(LocationManager::class.java))
        lm.setLocationEnabled(enabled)
        lm.setProviderEnabled(LocationManager.GPS_PROVIDER, enabled)
        lm.simulateLocation(Location(LocationManager.GPS_PROVIDER).apply {
            latitude = lat
            longitude = lng
            time = System.currentTimeMillis()
        })
    }

    /**
     * A spot in Shenzhen (stand-in region data) on a grid 0.05° (over 5 km) apart, never used before
     * in the run, so no community (3 km across) covers it yet; random spots could fall in an earlier one.
     */
    protected fun freshSpot() = spots.incrementAndGet().let { n -> Pair(22.2 + n / 16 * 0.05, 113.6 + n % 16 * 0.05) }

    /** A community created by another user at a fresh spot and named [name]; returns its id. */
    protected fun communityOfAnotherUser(name: String): Long {
        val leader = Stub.register(unique("o"))["token"].asString
        val (lat, lng) = freshSpot()
        val id = Stub.call("auto_match/", mapOf("lat" to lat, "lng" to lng), leader)["data"].asJsonObject["group_id"].asLong
        Stub.call("group/$id/name/", mapOf("group_name" to name), leader)
        return id
    }

    /** Answers the location rationale shown at start without location permission; waits out the message it leaves over the top bar. */
    protected fun declineRationale() {
        waitForText("需要定位权限")
        click("暂不")
        val message = "需要定位权限才能加入附近的信息共享社区，请到社区页面右上角点击定位按钮重新授权"
        waitForText(message)
        compose.waitUntil(15_000) { count(message) == 0 }
    }

    protected fun count(text: String) = compose.onAllNodesWithText(text).fetchSemanticsNodes().size

    companion object {
        private val spots = AtomicInteger()
    }
}
