/*
 * A one-method callback, usable as a lambda, that receives a mute flag.
 */
package com.example.fz_video_player_plugin.custom

fun interface OnMuteChangedListener {
    fun onMuteChanged(mute: Boolean)
}
