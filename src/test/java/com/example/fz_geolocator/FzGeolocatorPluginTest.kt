/*
 * Drives fz_geolocator through a real MainActivity with Robolectric's location manager. Each test
 * grants permission and enables providers, pushes fixes, and checks the answers and the calls Dart
 * receives as the Dart helper records them. One test uses GoogleGeocoding directly to check the
 * provider order and both request types.
 */
package com.example.fz_geolocator

import android.Manifest
import android.location.Location
import android.location.LocationManager

import com.example.fz_geolocator.bean.Latlng
import com.example.fz_geolocator.location.GoogleGeocoding
import com.example.fz_geolocator.location.IGeocoding
import com.galvovex.xiangyu.Dart
import com.galvovex.xiangyu.MainActivity

import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class FzGeolocatorPluginTest {
    private val app = RuntimeEnvironment.getApplication()
    private val manager = app.getSystemService(LocationManager::class.java)

    /**
     * Pushes a fix for the provider stamped with the current time, then calls Dart.idle() before
     * the asserts that follow.
     */
    private fun fix(provider: String, latitude: Double, longitude: Double) {
        shadowOf(manager).simulateLocation(Location(provider).apply { this.latitude = latitude; this.longitude = longitude; time = System.currentTimeMillis() })
        Dart.idle()
    }

    /**
     * Grants only fine location and enables only the network provider before MainActivity is set
     * up.
     */
    private fun start(): Dart {
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
        shadowOf(manager).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true)
        return Dart(Robolectric.buildActivity(MainActivity::class.java).setup().get())
    }

    @Test
    fun getPlatformVersionAnswersTheAndroidRelease() {
        // Expects the exact text "Android 15".
        assertEquals("Android 15", start().call("fz_geolocator", "getPlatformVersion").value)
    }

    @Test
    fun getCurrentPositionAnswersAFreshFixAfterPushingTheCachedOne() {
        // First call: no fix is cached yet, so Dart is expected to get no lastKnownLocation, and
        // the answer is the first fresh fix.
        val dart = start()
        val first = dart.call("fz_geolocator", "getCurrentPosition")
        fix(LocationManager.NETWORK_PROVIDER, 29.65, 91.13)
        assertEquals(mapOf("latitude" to 29.65, "longitude" to 91.13), first.value)
        assertEquals(emptyList<Any?>(), dart.received("lastKnownLocation"))

        // By now 29.65, 91.13 is cached, so Dart gets it once as lastKnownLocation before any new
        // fix arrives.
        val second = dart.call("fz_geolocator", "getCurrentPosition")
        assertEquals(listOf(mapOf("latitude" to 29.65, "longitude" to 91.13)), dart.received("lastKnownLocation"))
        fix(LocationManager.NETWORK_PROVIDER, 30.6586, 104.0648)
        // The second fix after the call must not answer again: answers stays 1 and the value is
        // the first of the two fixes.
        fix(LocationManager.NETWORK_PROVIDER, 31.0, 105.0)
        assertEquals(1, second.answers)
        assertEquals(mapOf("latitude" to 30.6586, "longitude" to 104.0648), second.value)
    }

    @Test
    fun getCurrentPositionFailsWithNoProviderOrNoPermission() {
        val dart = start()
        // Both providers off is expected to fail with code "0".
        shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, false)
        shadowOf(manager).setProviderEnabled(LocationManager.NETWORK_PROVIDER, false)
        assertEquals("0", dart.call("fz_geolocator", "getCurrentPosition").code)
        shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, true)
        // Coarse was never granted, so denying fine leaves neither permission. GoogleGeocoding's
        // check then fails even with GPS on, and the code is again "0".
        shadowOf(app).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
        assertEquals("0", dart.call("fz_geolocator", "getCurrentPosition").code)
    }

    @Test
    fun theOptionOrdersTheProvidersAndTheRequestType() {
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
        shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, true)
        shadowOf(manager).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true)
        val fixes = mutableListOf<Latlng>()
        val listener = object : IGeocoding.ISiLoResponseListener {
            override fun onSuccess(latlng: Latlng) { fixes += latlng }
            override fun onFail(msg: String) {}
            override fun lastKnownLocation(latlng: Latlng?) { assertNull(latlng) }
        }
        // Both providers are on and gpsFirst is true, so GPS is picked: the network fix 1.0 goes
        // unheard. With type 0, only 2.0 arrives and 3.0 does not.
        GoogleGeocoding(app, GoogleGeocoding.SiLoOption().setGpsFirst(true).setRequestTepe(0)).start(listener)
        fix(LocationManager.NETWORK_PROVIDER, 1.0, 1.0)
        fix(LocationManager.GPS_PROVIDER, 2.0, 2.0)
        fix(LocationManager.GPS_PROVIDER, 3.0, 3.0)
        assertEquals(listOf(Latlng(2.0, 2.0)), fixes)

        shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, false)
        // With GPS off, network is picked. Time 0 sets no least gap between fixes, unlike the
        // default 1000 ms, and type 1 keeps fixes coming.
        val locator = GoogleGeocoding(app, GoogleGeocoding.SiLoOption().setTime(0).setRequestTepe(1))
        // Delegates to the first listener but overrides lastKnownLocation, so its assertNull does
        // not run for this locator.
        locator.start(object : IGeocoding.ISiLoResponseListener by listener {
            override fun lastKnownLocation(latlng: Latlng?) {}
        })
        fix(LocationManager.NETWORK_PROVIDER, 4.0, 4.0)
        fix(LocationManager.NETWORK_PROVIDER, 5.0, 5.0)
        locator.stop()
        // After stop, 6.0 is not delivered; only 4.0 and 5.0 are added after 2.0.
        fix(LocationManager.NETWORK_PROVIDER, 6.0, 6.0)
        assertEquals(listOf(Latlng(2.0, 2.0), Latlng(4.0, 4.0), Latlng(5.0, 5.0)), fixes)
    }
}
