/*
 * Builds its locator once, when constructed, and hands start and stop on to it. With any geo type
 * but 0 there is no locator, so start fails through the listener at once and stop does nothing.
 */
package com.example.fz_geolocator

import android.content.Context

import com.example.fz_geolocator.location.GoogleGeocoding
import com.example.fz_geolocator.location.IGeocoding

/** Hands start and stop on to the locator that the option's geo type picks (0: GoogleGeocoding). */
class GeocodingManager(context: Context, option: GeoOption) {
    private val geocoding: IGeocoding? = when (option.geoType) {
        // With no option given, the locator uses a default SiLoOption: 1000 ms between fixes, one
        // fix, GPS first.
        0 -> GoogleGeocoding(context, option.option ?: GoogleGeocoding.SiLoOption())
        else -> null
    }

    fun start(listener: IGeocoding.ISiLoResponseListener) {
        geocoding?.start(listener) ?: listener.onFail("unknown geo type")
    }

    fun stop() {
        geocoding?.stop()
    }

    class GeoOption {
        var geoType: Int = 0
            private set
        var option: GoogleGeocoding.SiLoOption? = null
            private set

        fun setGeoType(geoType: Int) = apply { this.geoType = geoType }

        fun setOption(option: GoogleGeocoding.SiLoOption) = apply { this.option = option }
    }
}
