package com.example.fz_geolocator.location

import com.example.fz_geolocator.bean.Latlng

/** A locator: reports fixes to its listener from start until stop. */
interface IGeocoding {
    fun start(listener: ISiLoResponseListener)

    fun stop()

    /**
     * GoogleGeocoding calls lastKnownLocation once before any onSuccess, and calls onFail instead
     * when start cannot begin.
     */
    interface ISiLoResponseListener {
        fun onSuccess(latlng: Latlng)

        fun onFail(msg: String)

        /** The provider's cached fix, or null when it has none, before any fresh fix. */
        fun lastKnownLocation(latlng: Latlng?)
    }
}
