package com.example.fz_video_player_plugin.custom

import android.content.Context

import com.example.fz_video_player_plugin.R
import com.shuyu.gsyvideoplayer.GSYVideoBaseManager
import com.shuyu.gsyvideoplayer.utils.CommonUtil

/** A manager of its own for each player key, so that live players do not share playback. */
class CustomManager : GSYVideoBaseManager() {

    companion object {
        const val TAG = "CustomManager"
        val FULLSCREEN_ID = R.id.custom_full_id

        /**
         * A manager is made on the first request for a key and kept until removeManager.
         */
        private val managers = LinkedHashMap<String, CustomManager>()

        fun getCustomManager(key: String): CustomManager = managers.getOrPut(key) { CustomManager() }

        /** Leaves the key's full screen, if shown: the player it came from takes over. */
        fun backFromWindowFull(context: Context, key: String): Boolean {
            val manager = managers[key] ?: return false
            // False, and nothing changes, unless the activity currently shows the full-screen
            // view.
            if (CommonUtil.scanForActivity(context)?.findViewById<android.view.View>(FULLSCREEN_ID) == null) return false
            val last = manager.lastListener() ?: return false
            last.onBackFullscreen()
            return true
        }

        fun releaseAllVideos(key: String) {
            val manager = managers[key] ?: return
            // The listener is told of completion before the player is released.
            manager.listener()?.onCompletion()
            manager.releaseMediaPlayer()
        }

        fun stopAll() {
            // Stops every manager but keeps them all registered.
            managers.values.forEach { it.stop() }
        }

        fun removeManager(key: String) {
            // Removing a manager also releases its player.
            managers.remove(key)?.releaseMediaPlayer()
        }
    }
}
