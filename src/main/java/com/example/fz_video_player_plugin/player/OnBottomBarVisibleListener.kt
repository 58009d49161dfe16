package com.example.fz_video_player_plugin.player

/** Told when the player's bottom bar is shown or hidden. */
fun interface OnBottomBarVisibleListener {
    /**
     * A fun interface, so a lambda can be passed for it.
     */
    fun onVisible(visible: Boolean)
}
