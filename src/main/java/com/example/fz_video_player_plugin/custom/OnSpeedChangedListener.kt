/*
 * A one-method callback, usable as a lambda, that receives a speed value.
 */
package com.example.fz_video_player_plugin.custom

fun interface OnSpeedChangedListener {
    fun onSpeedChanged(speed: Double)
}
