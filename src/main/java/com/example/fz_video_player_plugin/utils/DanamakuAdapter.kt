package com.example.fz_video_player_plugin.utils

import master.flame.danmaku.controller.IDanmakuView
import master.flame.danmaku.danmaku.model.BaseDanmaku
import master.flame.danmaku.danmaku.model.android.BaseCacheStuffer

/** The cache stuffer's proxy for the comments of one view; they are plain text, so nothing is fetched or freed. */
class DanamakuAdapter(private val danmakuView: IDanmakuView?) : BaseCacheStuffer.Proxy() {
    /**
     * May run on a worker thread, as fromWorkerThread says. Anything added here must allow that.
     */
    override fun prepareDrawing(danmaku: BaseDanmaku, fromWorkerThread: Boolean) {
    }

    override fun releaseResource(danmaku: BaseDanmaku) {
    }
}
