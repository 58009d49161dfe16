/*
 * Reports positions from Android's LocationManager through an ISiLoResponseListener. start first
 * clears any earlier request and checks permission. It then picks a provider, hands on the cached
 * fix and registers one listener that runs on the main looper. That single listener field is the
 * state shared with stop, which removes the listener; calling start again replaces the earlier
 * request rather than adding a second one.
 */
package com.example.fz_geolocator.location

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import android.location.Location
import android.location.LocationListener
import android.location.LocationManager
import android.os.Looper

import com.example.fz_geolocator.bean.Latlng

/**
 * Locates through Android's LocationManager: the first enabled provider in the option's order
 * hands on its cached fix, then reports fresh fixes, at most one each `time` ms; request type 0
 * stops after the first, 1 goes on until stop().
 */
class GoogleGeocoding(private val context: Context, private val option: SiLoOption) : IGeocoding {
    private val locationManager = context.getSystemService(Context.LOCATION_SERVICE) as LocationManager
    private var locationListener: LocationListener? = null

    override fun start(listener: IGeocoding.ISiLoResponseListener) {
        // Clears the previous listener first, so two starts never leave two registered listeners
        // delivering fixes to different callers.
        stop()
        // Fails only when both permissions are denied; either fine or coarse is enough to go on.
        if (context.checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED &&
            context.checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            listener.onFail("location permission not granted")
            return
        }
        val providers = if (option.gpsFirst) {
            listOf(LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER)
        } else {
            listOf(LocationManager.NETWORK_PROVIDER, LocationManager.GPS_PROVIDER)
        }
        // Takes the first enabled provider in option order. For example, with gpsFirst true and
        // GPS off but network on, network is used.
        val provider = providers.firstOrNull { locationManager.isProviderEnabled(it) }
        if (provider == null) {
            listener.onFail("no location provider enabled")
            return
        }
        // Called before any fresh fix. It gets null when the chosen provider has no cached fix.
        listener.lastKnownLocation(locationManager.getLastKnownLocation(provider)?.let { Latlng(it.latitude, it.longitude) })
        val locationListener = LocationListener { location: Location ->
            if (option.requestType == 0) stop()
            listener.onSuccess(Latlng(location.latitude, location.longitude))
        }
        this.locationListener = locationListener
        // A distance of 0 means no least movement between fixes. Callbacks run on the main looper.
        locationManager.requestLocationUpdates(provider, option.time, 0f, locationListener, Looper.getMainLooper())
    }

    override fun stop() {
        locationListener?.let { locationManager.removeUpdates(it) }
        locationListener = null
    }

    /** time: the least ms between fixes; requestType: 0 for one fix, 1 for fixes until stop. */
    class SiLoOption {
        var time: Long = 1000
            private set
        var requestType: Int = 0
            private set
        var gpsFirst: Boolean = true
            private set

        fun setTime(time: Long) = apply { this.time = time }

        fun setRequestTepe(requestType: Int) = apply { this.requestType = requestType }

        fun setGpsFirst(gpsFirst: Boolean) = apply { this.gpsFirst = gpsFirst }
    }
}
