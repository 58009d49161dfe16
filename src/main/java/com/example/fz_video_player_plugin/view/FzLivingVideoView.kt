/*
 * Hosts a live video player as a Flutter platform view and bridges it to Dart over one method
 * channel. The constructor reads the creation arguments into local settings, builds the
 * LivingVideoPlayer, and calls initVideo. initVideo configures playback through
 * GSYVideoOptionBuilder, turns player callbacks into channel events such as "playing" and "pause",
 * and installs the handler for commands coming from Dart. The callbacks and the commands share the
 * isPlay and isPause flags, and isPause decides whether "play" resumes or restarts. getView starts
 * playback the first time it is called, and dispose releases the player and its CustomManager
 * entry.
 */
package com.example.fz_video_player_plugin.view

import android.app.Activity
import android.util.Log
import android.view.View

import androidx.lifecycle.DefaultLifecycleObserver

import com.example.fz_video_player_plugin.FzPlayerType
import com.example.fz_video_player_plugin.bean.ResolutionUrl
import com.example.fz_video_player_plugin.custom.CustomManager
import com.example.fz_video_player_plugin.custom.OnVideoStartBufferListener
import com.example.fz_video_player_plugin.player.LivingVideoPlayer
import com.example.fz_video_player_plugin.player.OnBottomBarVisibleListener
import com.shuyu.gsyvideoplayer.GSYVideoManager
import com.shuyu.gsyvideoplayer.builder.GSYVideoOptionBuilder
import com.shuyu.gsyvideoplayer.listener.GSYSampleCallBack

import io.flutter.plugin.common.MethodChannel
import io.flutter.plugin.platform.PlatformView

/**
 * One instance serves one platform view id. The same channel carries commands in and events out,
 * and the player type defaults to LIVE.
 */
class FzLivingVideoView(
    private val id: Int,
    private val viewArgs: Any?,
    private val channel: MethodChannel,
    private val activity: Activity,
    private val videoPlayerType: FzPlayerType = FzPlayerType.LIVE
) : PlatformView, DefaultLifecycleObserver, OnBottomBarVisibleListener, OnVideoStartBufferListener {

    /**
     * isPlay and isPause follow pauses and resumes from the buttons, inline or in full screen, and
     * from the commands.
     */
    private var isPlay = false
    private var isPause = false
    /**
     * Guards getView so startPlayLogic runs only on the first call, even if Flutter asks for the
     * view again.
     */
    private var hasCreate = false
    private var mVideoOptions: GSYVideoOptionBuilder? = null
    /**
     * Stays empty unless the arguments hold a String under "title".
     */
    private var videoTitle = ""

    private val mVideo: LivingVideoPlayer

    /**
     * When viewArgs is not a Map, every setting keeps the default set here, so the player is built
     * with an empty URL.
     */
    init {
        var totalVideoUrl = ""
        var primaryColor = ""
        videoTitle = ""

        var danmakuEnable = false
        var isDanmakuCycle = false
        var muteEnable = false
        var isLockLand = true
        var isLooping = false

        var requestHeader: HashMap<String, String>? = null
        var resolutionUrlsList: List<ResolutionUrl>? = null

        var liveStatusMode = 0

        if (viewArgs is Map<*, *>) {
            var argsMap = viewArgs as Map<String, Any>

            // A non-empty "filePath" wins over "url".
            var videoUrl = if (argsMap["filePath"] != null) argsMap["filePath"].toString() else ""
            if (videoUrl.isNullOrEmpty()) {
                videoUrl = argsMap["url"].toString()
            }

            if (argsMap["primaryColor"] != null) {
                primaryColor = argsMap["primaryColor"].toString()
            }

            (argsMap["title"] as? String)?.also { title -> videoTitle = title }

            // Each flag is true only for a Boolean true; a missing key or a value like "true"
            // gives false. When a map is passed without "lockLand", isLockLand therefore becomes
            // false even though it defaults to true.
            danmakuEnable = true == argsMap["danmakuEnable"]
            isDanmakuCycle = true == argsMap["isDanmakuCycle"]

            isLockLand = true == argsMap["lockLand"]
            muteEnable = true == argsMap["mute"]
            isLooping = true == argsMap["looping"]

            // Accepts a number or numeric text, so 2 and "2" both give 2; a missing key turns into
            // the text "null", which fails to parse and falls back to 0.
            liveStatusMode = argsMap["liveStatusMode"].toString().toIntOrNull() ?: 0

            requestHeader = argsMap["requestHeader"] as HashMap<String, String>?

            (argsMap["resolutionUrls"] as? List<Map<String, Any?>>)?.takeIf { it.isNotEmpty() }?.also { resolutions ->
                val defaultUrl = resolutions[0]["url"].toString()
                // The first entry marked isDefault is used, else the first entry; an empty list
                // counts as none.
                totalVideoUrl = resolutions.firstOrNull { it["isDefault"] == true }?.let { it["url"].toString() } ?: defaultUrl
                // Every entry is kept in order with isDefault set only for a Boolean true. For
                // example, [{url:a}, {url:b, isDefault:true}] plays b and lists both.
                resolutionUrlsList = resolutions.map { ResolutionUrl(it["url"].toString(), it["resolution"].toString(), it["isDefault"]==true) }
            } ?: kotlin.run { totalVideoUrl = videoUrl }
        }

        // The trailing lambda forwards each mute change from the player to Dart as
        // "onMuteChanged".
        mVideo = LivingVideoPlayer(activity, videoPlayerType, primaryColor, danmakuEnable, isDanmakuCycle, resolutionUrlsList, muteEnable, liveStatusMode) {
            channel.invokeMethod("onMuteChanged", it)
        }

        // No cover is passed, so the cover argument is always empty here.
        initVideo(totalVideoUrl,"", isLockLand, isLooping, requestHeader)
    }

    override fun getView(): View {
        if (!hasCreate) {
            mVideo.startPlayLogic()
            hasCreate = true
        }
        return mVideo
    }

    private fun initVideo(
        videoUrl: String,
        cover: String,
        isLockLand: Boolean,
        isLooping: Boolean,
        requestHeader: HashMap<String, String>?
    ) {
        // The view id is also used as the player's view id.
        mVideo.id = id
        // The view id keys the player's own CustomManager.
        mVideo.playPosition = id
        // The back button is hidden because the Flutter page owns navigation.
        mVideo.backButton.visibility = View.GONE

        // Auto full screen by size is the inverse of lockLand, so isLockLand false gives
        // setAutoFullWithSize(true).
        mVideoOptions = GSYVideoOptionBuilder()
        mVideoOptions
            ?.setIsTouchWiget(true)
            ?.setRotateViewAuto(true)
            ?.setLockLand(isLockLand)
            ?.setAutoFullWithSize(!isLockLand)
            ?.setNeedLockFull(true)
            ?.setLooping(isLooping)
            ?.setShowFullAnimation(false)
            ?.setReleaseWhenLossAudio(false)
            ?.setUrl(videoUrl)
            ?.setMapHeadData(requestHeader)
            ?.setCacheWithPlay(true)
            ?.setVideoAllCallBack(object : GSYSampleCallBack() {
                // 播放完后
                override fun onAutoComplete(url: String?, vararg objects: Any?) {
                    super.onAutoComplete(url, *objects)
                    channel.invokeMethod("playDidEnd", null)
                }

                // 准备好后
                override fun onPrepared(url: String?, vararg objects: Any?) {
                    super.onPrepared(url, *objects)
                    // Only a finished prepare, an inline or full-screen resume click, or a stop
                    // click change isPlay and isPause; other callbacks only send events.
                    isPlay = true
                    isPause = false
                    channel.invokeMethod("playing", null)
                }

                // 播放失败时
                override fun onPlayError(url: String?, vararg objects: Any?) {
                    super.onPlayError(url, *objects)
                    channel.invokeMethod("error", null)
                }

                // 点击开始按键播放
                override fun onClickStartIcon(url: String?, vararg objects: Any?) {
                    super.onClickStartIcon(url, *objects)
                    channel.invokeMethod("playing", null)
                }

                // 由暂停->继续播放, 点击
                override fun onClickResume(url: String?, vararg objects: Any?) {
                    super.onClickResume(url, *objects)
                    isPlay = true
                    isPause = false

                    // Resuming inline also restarts the danmaku that the pause held.
                    mVideo.danmakuOnResume()
                    channel.invokeMethod("playing", null)
                }

                // 由暂停->继续播放 全屏, 点击
                override fun onClickResumeFullscreen(url: String?, vararg objects: Any?) {
                    super.onClickResumeFullscreen(url, *objects)
                    isPlay = true
                    isPause = false
                    (mVideo.currentPlayer as LivingVideoPlayer).danmakuOnResume()
                    channel.invokeMethod("playing", null)
                }

                // 由暂停->播放
                override fun onClickStartThumb(url: String?, vararg objects: Any?) {
                    super.onClickStartThumb(url, *objects)
                    channel.invokeMethod("playing", null)
                }

                // 由播放->暂停
                override fun onClickStop(url: String?, vararg objects: Any?) {
                    super.onClickStop(url, *objects)
                    isPlay = false
                    isPause = true
                    channel.invokeMethod("pause", null)
                }

                // 由播放->暂停 全屏
                override fun onClickStopFullscreen(url: String?, vararg objects: Any?) {
                    super.onClickStopFullscreen(url, *objects)
                    isPlay = false
                    isPause = true
                    channel.invokeMethod("pause", null)
                }

                // 退出全屏
                override fun onQuitFullscreen(url: String?, vararg objects: Any?) {
                    super.onQuitFullscreen(url, *objects)
                    Log.e("exitFullScreen", " --- >>> onQuitFullscreen")
                    channel.invokeMethod("exitFullScreen", null)

                    // After leaving full screen the top bar and title are hidden again, the
                    // control UI is toggled, and after 400 ms onTap runs.
                    mVideo.getTopContainer().visibility = View.INVISIBLE
                    mVideo.titleTextView.visibility = View.INVISIBLE
                    mVideo.onClickUiToggle(null)

                    mVideo.postDelayed({mVideo.onTap()},400)
                }

                // 全屏
                override fun onEnterFullscreen(url: String?, vararg objects: Any?) {
                    super.onEnterFullscreen(url, *objects)
                    channel.invokeMethod("enterFullScreen", null)
                }
            })?.build(mVideo)

        // Mirrors onQuitFullscreen: entering full screen from the button shows the top bar and
        // title that are hidden inline.
        mVideo.fullscreenButton.setOnClickListener {
            mVideo.startWindowFullscreen(activity, true, true)
            mVideo.getTopContainer().visibility = View.VISIBLE
            mVideo.titleTextView.visibility = View.VISIBLE
        }

        mVideo.setTitle(videoTitle)

        channel.setMethodCallHandler { call, result ->
            when (call.method) {
                "play" -> {
                    // "play" resumes when a pause is recorded; otherwise startPlayLogic starts
                    // playback from the beginning. It does not set isPlay.
                    if (isPause) {
                        mVideo.currentPlayer.onVideoResume(false);
                        channel.invokeMethod("playing", null)
                        isPause = false
                    } else {
                        mVideo.startPlayLogic()
                    }
                    result.success("video start")
                }
                "doubleTap" -> {
                    mVideo.onDoubleTap()
                    result.success(true);
                }
                "pause", "stop" -> {
                    // "pause" and "stop" behave the same. Unlike a stop click, they send no
                    // "pause" event to Dart and leave isPlay unchanged.
                    mVideo.currentPlayer.onVideoPause()
                    isPause = true
                    result.success("video stop")
                }
                "resume" -> {
                    mVideo.currentPlayer.onVideoResume(false)
                    isPause = false
                    channel.invokeMethod("playing", null)
                    result.success("video resume")
                }
                "tap" -> {
                    mVideo.onTap()
                    result.success(true);
                }
                "seek" -> {
                    if(call.arguments!=null && call.arguments is Int){
                        // Dart passes seconds and the player takes milliseconds, so 90 becomes
                        // 90000. A non-Int argument is ignored, but the call still reports
                        // success.
                        mVideo.seekTo((call.arguments as Int).toLong()*1000)
                    }
                    result.success(true)
                }
                "switchResolutionUrls" -> {
                    // Anything other than a list becomes an empty list, which is still passed to
                    // switchResolutionUrls.
                    val urls = if(call.arguments is List<*>){
                        (call.arguments as? List<Map<String, Any?>>)?.map { url -> ResolutionUrl(url["url"].toString(), url["resolution"].toString(), true == url["isDefault"]) } ?: emptyList()
                    }else{ emptyList() }
                    mVideo.switchResolutionUrls(urls)
                    result.success(true)
                }
                "reloadPlayer" -> {
                    mVideo.startPlayLogic()
                    result.success("video reloadPlayer")
                }
                "fullScreen" -> {
                    mVideo.startWindowFullscreen(activity, true, true)
                    result.success(true);
                }
                "exitFullScreen" -> {
                    // Dart gets back whatever backFromWindowFull returns for this player's key.
                    result.success(CustomManager.backFromWindowFull(activity, mVideo.getKey()));
                }
                "getProgress" -> {
                    // The position is divided by 1000, the inverse of the scaling in "seek".
                    result.success(mVideo.getCurrentPosition()/1000)
                }
                "mute" -> {
                    // Mute is set on the global GSYVideoManager instance, not on the CustomManager
                    // keyed by this view.
                    GSYVideoManager.instance().setNeedMute(true)
                    result.success(true)
                }
                "replay" -> {
                    mVideo.startPlayLogic()
                    // The danmaku is reset after playback restarts, so a replay shows it from the
                    // start.
                    mVideo.reSetDanMakus()
                    result.success(true)
                }
                "switchUrl" -> {
                    // A missing argument becomes the text "null", which switchUrl ignores.
                    mVideo.switchUrl(call.arguments.toString())
                    result.success(true)
                }
                "addDanmaku" -> {
                    mVideo.insertDanmaku(call.arguments.toString())
                    result.success(true)
                }
                "setDanmakus" -> {
                    // The argument must be a list of strings.
                    mVideo.setUpDanMakus(call.arguments as List<String>)
                    result.success(true)
                }
                "updateLiveStateText" ->{
                    // A missing argument is passed on as null, not as the text "null".
                    val text = call.arguments?.toString()
                    mVideo.updateLiveStateText(text)
                    result.success(true)
                }
            }
        }
        // These listeners are set last, and onVisible and onVideoStartBuffer forward them to Dart.
        mVideo.mOnBottomBarVisibleListener = this
        mVideo.onVideoStartBufferListener = this
    }

    /**
     * The handler is cleared first so no command reaches the player being released. stopAll stops
     * every CustomManager, not only this view's, and any exception from the release is caught so
     * dispose always returns.
     */
    override fun dispose() {
        channel.setMethodCallHandler(null)
        try {
            CustomManager.stopAll()
            mVideo.release()
            CustomManager.removeManager(mVideo.getKey())
        } catch (e: Exception) {
        }
    }

    override fun onVisible(visible: Boolean) {
        // Reports whether the bottom control bar is showing.
        channel.invokeMethod("controlViewAppeared", visible)
    }

    override fun onVideoStartBuffer() {
        // The event is named "buffered" but is sent when buffering starts.
        channel.invokeMethod("buffered", null)
    }


}
