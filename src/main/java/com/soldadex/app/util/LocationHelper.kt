/*
 * Finds the device position through one of two routes and returns it as a LocationData built from
 * GcjCoordinateUtil.wgs84ToGcj02 output. When Google Play Services reports available, it asks the
 * fused client for a fresh fix, then for its cached fix. Otherwise, or when both come back null,
 * it falls back to the platform LocationManager: it first takes the newest cached fix across
 * providers, then requests one new fix. Each asynchronous callback is bridged into a suspend call
 * through a cancellable continuation under its own timeout, so any failure or timeout becomes null
 * rather than an exception.
 */
package com.soldadex.app.util

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import android.location.Location
import android.location.LocationListener
import android.location.LocationManager
import android.os.Build
import android.os.Bundle
import android.os.Looper
import android.util.Log

import androidx.core.content.ContextCompat

import com.google.android.gms.common.ConnectionResult
import com.google.android.gms.common.GoogleApiAvailability
import com.google.android.gms.location.FusedLocationProviderClient
import com.google.android.gms.location.LocationServices
import com.google.android.gms.location.Priority

import kotlin.coroutines.resume

import kotlinx.coroutines.CancellableContinuation
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.withTimeoutOrNull

/**
 * 定位辅助类，优先使用 Google FusedLocationProviderClient，不可用或失败时降级到 LocationManager。
 *
 * 统一返回 GCJ-02 坐标。
 *
 * 策略：
 * - Google Play Services 可用 → FusedLocation 当前位置，再试最后位置（各 6s 超时）
 * - 否则 → LocationManager lastKnownLocation，仍为空则 getCurrentLocation（API 30+）或 requestSingleUpdate（8s 超时）
 * - 15s 总超时保护
 */
class LocationHelper(private val context: Context) {

    /**
     * Created only on first use, which happens only after isPlayServicesAvailable returned true,
     * so the pure LocationManager path never builds the fused client.
     */
    private val fused: FusedLocationProviderClient by lazy {
        LocationServices.getFusedLocationProviderClient(context)
    }

    /**
     * 检查设备是否具备 Google Play Services。
     */
    fun isPlayServicesAvailable(): Boolean {
        val code = GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(context)
        // Any result code other than SUCCESS counts as unavailable, including statuses where Play
        // Services is installed but needs updating or is disabled.
        val available = code == ConnectionResult.SUCCESS
        Log.i(TAG, "isPlayServicesAvailable: $available (code=$code)")
        return available
    }

    /**
     * 检查是否有定位权限。
     */
    fun hasPermission(): Boolean {
        val fineGranted = ContextCompat.checkSelfPermission(
            context, Manifest.permission.ACCESS_FINE_LOCATION
        ) == PackageManager.PERMISSION_GRANTED
        val coarseGranted = ContextCompat.checkSelfPermission(
            context, Manifest.permission.ACCESS_COARSE_LOCATION
        ) == PackageManager.PERMISSION_GRANTED
        // Either permission is enough to try; the LocationManager path later narrows which
        // providers it reads when only coarse is granted.
        return fineGranted || coarseGranted
    }

    /**
     * 检查系统定位服务是否开启。
     */
    fun isLocationEnabled(): Boolean {
        val lm = context.getSystemService(Context.LOCATION_SERVICE) as? LocationManager
            ?: return false
        // From Android 9 the single system location switch is read; earlier releases count as
        // enabled when either the GPS or the network provider is on.
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            lm.isLocationEnabled
        } else {
            lm.isProviderEnabled(LocationManager.GPS_PROVIDER) ||
                    lm.isProviderEnabled(LocationManager.NETWORK_PROVIDER)
        }
    }

    /**
     * 获取当前位置。统一返回 GCJ-02 坐标。
     */
    suspend fun getCurrentLocation(): LocationData? {
        // The inner budgets add up to more than this total: 6s fused current, plus 6s fused last,
        // plus 8s single update is 20s. If both fused calls time out at 12s, the LocationManager
        // step gets only the remaining 3s before the whole call returns null.
        return withTimeoutOrNull(TOTAL_TIMEOUT_MS) {
            if (!hasPermission()) {
                Log.w(TAG, "getCurrentLocation: 无定位权限")
                return@withTimeoutOrNull null
            }
            if (isPlayServicesAvailable()) {
                // A null from the fresh fix, whether from no location, failure or timeout, falls
                // through to the cached fused fix, and a null there falls through to
                // LocationManager.
                getCurrentLocationViaFused()?.let { return@withTimeoutOrNull it }
                getLastLocationViaFused()?.let { return@withTimeoutOrNull it }
            }
            Log.i(TAG, "getCurrentLocation: 回退到 LocationManager")
            getLocationViaLocationManager()
        }
    }

    /**
     * 获取最后一次已知位置。
     */
    suspend fun getLastLocation(): LocationData? {
        // There is no overall timeout here, so the call is bounded only by the inner ones: up to
        // 6s for the fused cached fix plus up to 8s for the single update.
        if (!hasPermission()) return null
        if (isPlayServicesAvailable()) {
            getLastLocationViaFused()?.let { return it }
        }
        return getLocationViaLocationManager()
    }

    // ---- Fused Location (Google Play) ----

    private suspend fun getCurrentLocationViaFused(): LocationData? =
        withTimeoutOrNull(FUSED_TIMEOUT_MS) {
            // Every listener checks isActive before resuming. This keeps the continuation resumed
            // at most once, and a late callback after withTimeoutOrNull has cancelled it is
            // ignored.
            suspendCancellableCoroutine { cont: CancellableContinuation<LocationData?> ->
                fused.getCurrentLocation(Priority.PRIORITY_HIGH_ACCURACY, null)
                    .addOnSuccessListener { location ->
                        if (location != null) {
                            val (gcjLat, gcjLng) = GcjCoordinateUtil.wgs84ToGcj02(
                                location.latitude, location.longitude
                            )
                            Log.i(TAG, "fused current: WGS84(${location.latitude}, ${location.longitude}) → GCJ02($gcjLat, $gcjLng)")
                            if (cont.isActive) cont.resume(LocationData(gcjLat, gcjLng))
                        } else if (cont.isActive) {
                            cont.resume(null)
                        }
                    }
                    .addOnFailureListener { e ->
                        Log.e(TAG, "fused getCurrentLocation 失败", e)
                        if (cont.isActive) cont.resume(null)
                    }
            }
        }

    /**
     * Same bridging as the fresh-fix variant, but it reads the fused client's cached fix. That fix
     * may be null when the client has none yet.
     */
    private suspend fun getLastLocationViaFused(): LocationData? =
        withTimeoutOrNull(FUSED_TIMEOUT_MS) {
            suspendCancellableCoroutine { cont: CancellableContinuation<LocationData?> ->
                fused.lastLocation
                    .addOnSuccessListener { location ->
                        if (location != null) {
                            val (gcjLat, gcjLng) = GcjCoordinateUtil.wgs84ToGcj02(
                                location.latitude, location.longitude
                            )
                            Log.i(TAG, "fused last: WGS84(${location.latitude}, ${location.longitude}) → GCJ02($gcjLat, $gcjLng)")
                            if (cont.isActive) cont.resume(LocationData(gcjLat, gcjLng))
                        } else if (cont.isActive) {
                            cont.resume(null)
                        }
                    }
                    .addOnFailureListener {
                        if (cont.isActive) cont.resume(null)
                    }
            }
        }

    // ---- LocationManager fallback ----

    @Suppress("DEPRECATION")
    private suspend fun getLocationViaLocationManager(): LocationData? {
        val lm = context.getSystemService(Context.LOCATION_SERVICE) as? LocationManager
            ?: return null

        // Below Android 12 the GPS and passive providers need the fine permission: with coarse
        // alone they throw, so only the network provider is asked.
        val fine = Build.VERSION.SDK_INT >= Build.VERSION_CODES.S || ContextCompat.checkSelfPermission(
            context, Manifest.permission.ACCESS_FINE_LOCATION
        ) == PackageManager.PERMISSION_GRANTED

        // 尝试获取最后已知位置（各 provider 比较，取最新）
        val providers = listOf(LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER, LocationManager.PASSIVE_PROVIDER)
        // Keeps the fix with the largest time across enabled, permitted providers. Example: GPS at
        // time 1000 and network at time 2000 gives the network fix. Because the comparison is
        // strict, a tie keeps the provider listed first.
        var best: Location? = null
        for (provider in providers) {
            // With only coarse permission below Android 12, just the network provider is read.
            // Disabled providers are skipped in every case.
            if (lm.isProviderEnabled(provider) && (fine || provider == LocationManager.NETWORK_PROVIDER)) {
                val loc = lm.getLastKnownLocation(provider)
                if (loc != null && (best == null || loc.time > best.time)) {
                    best = loc
                }
            }
        }
        if (best != null) {
            val (gcjLat, gcjLng) = GcjCoordinateUtil.wgs84ToGcj02(best.latitude, best.longitude)
            Log.i(TAG, "lm lastKnown: WGS84(${best.latitude}, ${best.longitude}) → GCJ02($gcjLat, $gcjLng)")
            return LocationData(gcjLat, gcjLng)
        }

        // lastKnown 为空，尝试单次定位（GPS 优先，8 秒超时）
        val provider = when {
            fine && lm.isProviderEnabled(LocationManager.GPS_PROVIDER) -> LocationManager.GPS_PROVIDER
            lm.isProviderEnabled(LocationManager.NETWORK_PROVIDER) -> LocationManager.NETWORK_PROVIDER
            else -> return null
        }

        Log.i(TAG, "lm requestSingleUpdate: provider=$provider")

        return withTimeoutOrNull(GPS_TIMEOUT_MS) {
            suspendCancellableCoroutine { cont: CancellableContinuation<LocationData?> ->
                val listener = object : LocationListener {
                    override fun onLocationChanged(location: Location) {
                        // Unregistering on the first delivery makes requestSingleUpdate behave as
                        // a one-shot request even if the provider reports again.
                        lm.removeUpdates(this)
                        if (cont.isActive) {
                            val (gcjLat, gcjLng) = GcjCoordinateUtil.wgs84ToGcj02(
                                location.latitude, location.longitude
                            )
                            Log.i(TAG, "lm single: WGS84(${location.latitude}, ${location.longitude}) → GCJ02($gcjLat, $gcjLng)")
                            cont.resume(LocationData(gcjLat, gcjLng))
                        }
                    }
                    @Deprecated("Deprecated in Java")
                    override fun onStatusChanged(provider: String?, status: Int, extras: Bundle?) {}
                    override fun onProviderEnabled(provider: String) {}
                    override fun onProviderDisabled(provider: String) {}
                }

                // On Android 11 and later the platform one-shot getCurrentLocation is used with
                // its result delivered on the main executor. The listener built above is used only
                // by the older requestSingleUpdate branch.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                    lm.getCurrentLocation(provider, null, context.mainExecutor) { location ->
                        if (cont.isActive) {
                            if (location != null) {
                                val (gcjLat, gcjLng) = GcjCoordinateUtil.wgs84ToGcj02(
                                    location.latitude, location.longitude
                                )
                                Log.i(TAG, "lm current: WGS84(${location.latitude}, ${location.longitude}) → GCJ02($gcjLat, $gcjLng)")
                                cont.resume(LocationData(gcjLat, gcjLng))
                            } else {
                                // A null platform result resumes with null at once instead of
                                // waiting for the 8s timeout.
                                cont.resume(null)
                            }
                        }
                    }
                } else {
                    lm.requestSingleUpdate(provider, listener, Looper.getMainLooper())
                }

                // When the 8s timeout or a caller cancels, the listener is unregistered so no
                // update arrives after the suspend call has already returned null. Any exception
                // from removal is swallowed.
                cont.invokeOnCancellation {
                    try { lm.removeUpdates(listener) } catch (_: Throwable) {}
                }
            }
        }
    }

    companion object {
        private const val TAG = "LocationHelper"
        /**
         * Applies only to getCurrentLocation. The fused and single-update limits below apply to
         * each step separately.
         */
        private const val TOTAL_TIMEOUT_MS = 15_000L
        private const val FUSED_TIMEOUT_MS = 6_000L
        private const val GPS_TIMEOUT_MS = 8_000L
    }
}
