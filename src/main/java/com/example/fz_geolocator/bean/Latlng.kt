package com.example.fz_geolocator.bean

/** A position in degrees. */
data class Latlng(val latitude: Double, val longitude: Double)
