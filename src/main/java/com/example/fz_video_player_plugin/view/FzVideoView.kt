/*
 * Hosts a video player as a Flutter platform view and bridges it to Dart over one MethodChannel.
 * Construction reads the creation arguments into playback settings, builds a VideoPlayer and runs
 * initVideo, which configures the shared GSYVideoManager and option builder, registers player
 * callbacks and installs the channel's call handler. Playback starts the first time Flutter asks
 * for the view. Calls from Dart drive the player, while player callbacks and listeners push events
 * such as playing, pause, error, playDidEnd and fullscreen changes back through the same channel.
 * The isPause flag is shared by the callbacks and the handler, so both must keep it in step with
 * the player.
 */
package com.example.fz_video_player_plugin.view

import android.app.Activity
import android.view.View
import androidx.lifecycle.DefaultLifecycleObserver
import com.example.fz_video_player_plugin.FzPlayerType
import com.example.fz_video_player_plugin.bean.ResolutionUrl
import com.example.fz_video_player_plugin.custom.OnVideoStartBufferListener
import com.example.fz_video_player_plugin.player.OnBottomBarVisibleListener
import com.example.fz_video_player_plugin.player.VideoPlayer
import com.shuyu.gsyvideoplayer.GSYVideoManager
import com.shuyu.gsyvideoplayer.builder.GSYVideoOptionBuilder
import com.shuyu.gsyvideoplayer.listener.GSYSampleCallBack
import com.shuyu.gsyvideoplayer.model.VideoOptionModel
import io.flutter.plugin.common.MethodChannel
import io.flutter.plugin.platform.PlatformView
import tv.danmaku.ijk.media.player.IjkMediaPlayer

/**
 * The id is assigned to the player view, and the channel carries both directions of traffic for
 * this one view, so each view instance needs its own channel.
 */
class FzVideoView(
    private val id: Int,
    private val viewArgs: Any?,
    private val channel: MethodChannel,
    private val activity: Activity,
    private var videoPlayerType: FzPlayerType = FzPlayerType.VIDEO
) : PlatformView, DefaultLifecycleObserver, OnBottomBarVisibleListener,
    OnVideoStartBufferListener {
    /**
     * Assigned in init before initVideo runs, so every later method can use it.
     */
    private lateinit var mVideo: VideoPlayer
    /**
     * Guards getView so that startPlayLogic runs only on the first call.
     */
    private var hasCreate = false
    /**
     * Set by pause and stop paths and cleared by resume paths; the "play" call reads it to choose
     * between resuming and restarting playback.
     */
    private var isPause = false
    private var isPlay = false
    private lateinit var mVideoOptions: GSYVideoOptionBuilder

    // 视频标题
    private var videoTitle: String = ""

    /**
     * Locals start at defaults and are used unchanged when the creation arguments are not a map;
     * note lockLand starts true here, but becomes false for any map that lacks a true lockLand.
     */
    init {
        var videoUrl = ""
        var primaryColor = ""
        var mute = false
        var danmakuEnable = false
        var speedEnable = false
        var isDanmakuCycle = false
        var speed = 1.0
        var resolutionUrls: List<ResolutionUrl>? = null
        var lockLand = true
        var looping = false
        var requestHeader: HashMap<String, String>? = null
        var seekDuration: Int = 0
        var keyFrames: List<Map<*, *>>? = null

        //读取播放参数
        if (viewArgs is Map<*, *>) {
            // Any non-null value is turned into text with toString, so a number arrives as its
            // string form.
            primaryColor = if (viewArgs["primaryColor"] != null) {
                viewArgs["primaryColor"].toString()
            } else {
                ""
            }
            
            // 标题
            if (viewArgs["title"] is String) {
                videoTitle = viewArgs["title"] as String
            }

            // filePath wins over url; url is read only when filePath is missing or empty.
            videoUrl = if (viewArgs["filePath"] != null) {
                viewArgs["filePath"].toString()
            } else {
                ""
            }

            if (videoUrl.isEmpty()) {
                videoUrl = viewArgs["url"].toString()
            }
            // Only a Boolean true enables a flag; a missing key, false, or a value of another type
            // such as the string "true" all give false.
            danmakuEnable = viewArgs["danmakuEnable"] == true
            speedEnable = viewArgs["speedEnable"] == true
            isDanmakuCycle = viewArgs["isDanmakuCycle"] == true
            lockLand = viewArgs["lockLand"] == true
            looping = viewArgs["looping"] == true
            mute = viewArgs["mute"] == true
            // The value must be absent, null or a HashMap; the cast does not check key or value
            // types.
            requestHeader = viewArgs["requestHeader"] as HashMap<String, String>?
            val urlList = viewArgs["resolutionUrls"] as? List<*>
            if (!urlList.isNullOrEmpty()) {
                // When resolutionUrls has entries it overrides both filePath and url: the first
                // entry is taken, then replaced by the first entry marked isDefault. An empty list
                // counts as none.
                videoUrl = (urlList[0] as Map<*, *>)["url"].toString()
                // Example: entries A and B with only B marked isDefault start as A, then switch to
                // B; with no default entry, A stays.
                val defaultEntry = urlList.firstOrNull { (it as Map<*, *>)["isDefault"] == true }
                if (defaultEntry != null) videoUrl = (defaultEntry as Map<*, *>)["url"].toString()
                // Every entry must be a map; missing keys become the text "null" through toString.
                resolutionUrls = urlList.map {
                    val resolutionUrl = it as Map<*, *>
                    ResolutionUrl(
                        resolutionUrl["url"].toString(),
                        resolutionUrl["resolution"].toString(),
                        resolutionUrl["isDefault"] == true
                    )
                }
            }
                val keyFramesArgs = viewArgs["keyFrames"]
        if (keyFramesArgs is List<*>) {
            // The cast does not check elements; VideoPlayer reads each key frame's time, image and
            // info from its map.
            keyFrames = keyFramesArgs as? List<Map<*, *>>
        }

            val seekDurationArgs = viewArgs["seekTime"]
            // Only a positive Int is accepted, in seconds, since initVideo multiplies it by 1000;
            // e.g. 30 becomes a 30000 start offset, while a Long, a Double or a negative value
            // gives 0.
            seekDuration = if (seekDurationArgs is Int && seekDurationArgs > 0) {
                seekDurationArgs
            } else {
                0
            }

            var speedArgs = viewArgs["speed"]
            // Any positive Number is read as a Double, so an Int 2 becomes 2.0 and passes the list
            // check below.
            speed = if (speedArgs is Number && speedArgs.toDouble() > 0) {
                speedArgs.toDouble()
            } else {
                1.0
            }

            // 支持的倍速：0.5 0.75 1.0 1.25 1.5 2.0
            if (!listOf(0.5, 0.75, 1.0, 1.25, 1.5, 2.0).contains(speed)) {
                // Example: 3 passes the positive check but is not in the list, so the speed falls
                // back to 1.0.
                println("倍速格式错误-> speed")
                speed = 1.0
            }
        }

        // Mute and speed changes made on the player are forwarded to Dart as onMuteChanged and
        // onSpeedChanged with the new value.
        mVideo = VideoPlayer(
            activity,
            videoPlayerType,
            primaryColor,
            danmakuEnable = danmakuEnable,
            speedEnable = speedEnable,
            currentSpeed = speed,
            isDanmakuCycle = isDanmakuCycle,
            resolutionUrls = resolutionUrls,
            keyFrames = keyFrames,
            mute = mute,
            onMuteChangedListener = { newMute -> channel.invokeMethod("onMuteChanged", newMute) },
            onSpeedChangedListener = { newSpeed -> channel.invokeMethod("onSpeedChanged", newSpeed) }
        )
        
          
        // 初始化视频，传入speed参数
        initVideo(videoUrl, "", lockLand, looping, requestHeader, seekDuration, speed)
    }

    /**
     *  用于将视频提供给Flutter界面进行显示
     */
    override fun getView(): View {

        // Flutter may ask for the view more than once; the flag keeps later calls from restarting
        // playback.
        if (!hasCreate) {
            mVideo.startPlayLogic()
            hasCreate = true
        }
        return mVideo
    }

    /**
     * 初始化播放参数
     */
    private fun initVideo(
        videoUrl: String,
        coverUrl: String,
        lockLand: Boolean,
        looping: Boolean,
        requestHeader: HashMap<String, String>?,
        seekDuration: Int?,
        speed: Double
    ) {
        // 开启 seek-at-start，播放器类别
        GSYVideoManager.instance().optionModelList = listOf(
            VideoOptionModel(
                IjkMediaPlayer.OPT_CATEGORY_PLAYER,
                "seek-at-start",
                1
            )
        )

        // Gives the player view the platform view id passed into the constructor.
        mVideo.id = id
        mVideo.backButton.visibility = View.GONE
        mVideoOptions = GSYVideoOptionBuilder()

        // The value from init is never null, so a zero offset still calls setSeekOnStart(0).
        if (seekDuration != null) {
            mVideoOptions.setSeekOnStart((seekDuration * 1000).toLong())
        }

        // lockLand and autoFullWithSize are set as opposites: a locked landscape fullscreen turns
        // off choosing the direction from the video size.
        mVideoOptions.setIsTouchWiget(true) // 当不处于全屏模式时，一般设置为true
            .setRotateViewAuto(true) // 是否开启自动旋转
            .setLockLand(lockLand) // 全屏时是否锁定横屏
            .setAutoFullWithSize(!lockLand) // 是否根据视频尺寸自动选择全屏方向
            .setNeedLockFull(true) // 是否开启全屏锁定屏幕
            .setShowFullAnimation(false) // 是否开启全屏动画
            .setReleaseWhenLossAudio(false) // 失去音频焦点时是否释放
            .setUrl(videoUrl) // 播放地址
            .setMapHeadData(requestHeader)
            .setCacheWithPlay(true) // 是否边播放边缓存
            .setSpeed(speed.toFloat()) // 播放倍速
            .setLooping(looping)
            .setVideoAllCallBack(object : GSYSampleCallBack() {
                // Each callback below first runs the base behaviour, then mirrors the player state
                // to Dart.
                override fun onAutoComplete(url: String, vararg objects: Any?) {
                    super.onAutoComplete(url, *objects)
                    channel.invokeMethod("playDidEnd", null)
                }

                // Preparation counts as playing, so the pause flag is cleared here as well as on
                // explicit resumes.
                override fun onPrepared(url: String?, vararg objects: Any?) {
                    super.onPrepared(url, *objects)
                    isPlay = true
                    isPause = false
                    channel.invokeMethod("playing", null)
                }

                override fun onPlayError(url: String?, vararg objects: Any?) {
                    super.onPlayError(url, *objects)
                    channel.invokeMethod("error", null)
                }

                // Sends playing without touching isPause, unlike the resume callbacks.
                override fun onClickStartIcon(url: String, vararg objects: Any?) {
                    super.onClickStartIcon(url, *objects)
                    channel.invokeMethod("playing", null)
                }

                override fun onClickResume(url: String, vararg objects: Any?) {
                    super.onClickResume(url, *objects)
                    isPlay = true
                    isPause = false
                    mVideo.danmakuOnResume()
                    channel.invokeMethod("playing", null)
                }

                // Resumes danmaku on currentPlayer cast to VideoPlayer, where onClickResume uses
                // mVideo directly.
                override fun onClickResumeFullscreen(url: String?, vararg objects: Any?) {
                    super.onClickResumeFullscreen(url, *objects)
                    isPlay = true
                    isPause = false
                    (mVideo.currentPlayer as VideoPlayer).danmakuOnResume()
                    channel.invokeMethod("playing", null)
                }

                override fun onClickStartThumb(url: String?, vararg objects: Any?) {
                    super.onClickStartThumb(url, *objects)
                }

                // Stop clicks in both window and fullscreen set isPause so a later "play" call
                // resumes rather than restarts.
                override fun onClickStop(url: String?, vararg objects: Any?) {
                    super.onClickStop(url, *objects)
                    isPlay = false
                    isPause = true
                    channel.invokeMethod("pause", null)
                }

                override fun onClickStopFullscreen(url: String?, vararg objects: Any?) {
                    super.onClickStopFullscreen(url, *objects)
                    isPlay = false
                    isPause = true
                    channel.invokeMethod("pause", null)
                }

                // Undoes what the fullscreen button shows, toggles the controls, then taps again
                // after 400 milliseconds.
                override fun onQuitFullscreen(url: String?, vararg objects: Any?) {
                    super.onQuitFullscreen(url, *objects)
                    channel.invokeMethod("exitFullScreen", null)
                    // 退出全屏的时候，隐藏顶部栏和标题
                    mVideo.topContainer.visibility = View.INVISIBLE
                    mVideo.titleTextView.visibility = View.INVISIBLE
                    mVideo.onClickUiToggle(null)
                    mVideo.postDelayed({ mVideo.onTap() }, 400)
                }

                override fun onEnterFullscreen(url: String?, vararg objects: Any?) {
                    super.onEnterFullscreen(url, *objects)
                    channel.invokeMethod("enterFullScreen", null)
                }
            })
            .build(mVideo)

        // The button, unlike the "fullScreen" channel call, also makes the top bar and title
        // visible.
        mVideo.fullscreenButton.setOnClickListener {
            // 进入全屏
            mVideo.startWindowFullscreen(activity, true, true)
            // 进入全屏的时候，显示顶部栏和标题
            mVideo.topContainer.visibility = View.VISIBLE
            mVideo.titleTextView.visibility = View.VISIBLE
        }

        // 初始化标题
        mVideo.setTitle(videoTitle)
        // 监听方法调用
        channel.setMethodCallHandler { call, result ->
            when (call.method) {
                "play" -> {
                    // When paused, playback resumes in place and playing is sent here because
                    // onVideoResume is called directly; otherwise startPlayLogic begins playback
                    // from the start.
                    if (isPause) {
                        mVideo.currentPlayer.onVideoResume(false)
                        channel.invokeMethod("playing", null)
                        isPause = false
                    } else {
                        mVideo.startPlayLogic()
                    }
                    result.success("video start")
                }

                "pause" -> {
                    // Updates isPause and notifies Dart itself, because this path does not go
                    // through the stop click callbacks.
                    mVideo.currentPlayer.onVideoPause()
                    isPause = true
                    channel.invokeMethod("pause", null)
                    result.success("video stop")
                }

                "exitFullScreen" -> {
                    // Replies with the Boolean from backFromWindowFull.
                    val exit = GSYVideoManager.backFromWindowFull(activity)
                    result.success(exit)
                }

                "stop" -> {
                    // Same as "pause" but sends no pause event to Dart.
                    mVideo.currentPlayer.onVideoPause()
                    isPause = true
                    result.success("video stop")
                }

                "resume" -> {
                    // Resumes whatever the pause flag says, then reports playing.
                    mVideo.currentPlayer.onVideoResume(false)
                    isPause = false
                    channel.invokeMethod("playing", null)
                    result.success("video stop")
                }

                "release" -> {
                    // dispose clears this handler, so later calls on the channel get no reply.
                    dispose()
                    result.success(true)
                }

                "mute" -> {
                    // Sets mute on the shared GSYVideoManager instance rather than on this view;
                    // no branch here sets it back to false.
                    GSYVideoManager.instance().isNeedMute = true
                    result.success(true)
                }

                "reloadPlayer" -> {
                    mVideo.startPlayLogic()
                    result.success("video reloadPlayer")
                }

                "replay" -> {
                    // Restarts playback like "reloadPlayer" and also resets the danmaku list.
                    mVideo.startPlayLogic()
						// 重置弹幕
                    mVideo.reSetDanMakus()
                    result.success(true)
                }

                "getProgress" -> {
                    // Divides by 1000 to report position in the same unit that "seek" takes.
                    result.success(mVideo.getCurrentPosition() / 1000)
                }

                "getSize" -> {
                    // Replies with width and height joined by a comma, for example "1920,1080".
                    result.success("${mVideo.currentVideoWidth},${mVideo.currentVideoHeight}")
                }

                "seek" -> {
                    val position = call.arguments
                    // Only an Int seconds value seeks, multiplied to 1000L times it; any other
                    // argument is ignored but the reply is still true.
                    if (position is Int) {
                        mVideo.seekTo(1000L * position)
                    }
                    result.success(true)
                }

                "fullScreen" -> {
                    // 进入全屏
                    mVideo.startWindowFullscreen(activity, true, true)
                    result.success(true)
                }

                "switchUrl" -> {
                    // A null argument becomes the string "null" through toString(), which
                    // switchUrl ignores like an empty url.
                    mVideo.switchUrl(call.arguments.toString())
                    result.success(true)
                }

                "addDanmaku" -> {
                    mVideo.insertDanmaku(call.arguments.toString())
                    result.success(true)
                }

                "setDanmakus" -> {
                    // The argument must be a list; the cast does not check that elements are
                    // strings.
                    mVideo.setUpDanMakus(call.arguments as MutableList<String>)
                    result.success(true)
                }

                "tap" -> {
                    mVideo.onTap()
                    result.success(true)
                }

                "doubleTap" -> {
                    mVideo.onDoubleTap()
                    result.success(true)
                }

                "switchPlayerType" -> {
                    val videoPlayerType = call.arguments
                    // A non-Int argument is rejected with false; an Int is mapped through
                    // FzPlayerType.getFzPlayerType.
                    if (videoPlayerType !is Int) {
                        result.success(false)
                    } else {
                        mVideo.switchViewType(FzPlayerType.getFzPlayerType(videoPlayerType))
                        result.success(true)
                    }
                }

                "switchResolutionUrls" -> {
                    val videoArgs = call.arguments
                    // A non-list argument leaves this empty, and the empty list is still passed to
                    // the player.
                    var resolutionUrls: List<ResolutionUrl> = arrayListOf()
                    if (videoArgs is List<*>) {
                        resolutionUrls = videoArgs.map {
                            val resolutionUrl = it as Map<*, *>
                            ResolutionUrl(
                                resolutionUrl["url"].toString(),
                                resolutionUrl["resolution"].toString(),
                                resolutionUrl["isDefault"] == true
                            )
                        }
                    }
                    mVideo.switchResolutionUrls(resolutionUrls)
                    result.success(true)
                }

                "switchSpeed" -> {
                    val videoSpeed = call.arguments
                    // Unlike the constructor, only a Double from the allowed list is accepted, so
                    // an Int 2 is rejected; an accepted value is passed as a label, e.g. 1.5
                    // becomes "1.5X".
                    if (videoSpeed is Double && listOf(0.5, 0.75, 1.0, 1.25, 1.5, 2.0).contains(videoSpeed)) {
                        mVideo.switchSpeed("${videoSpeed}X")
                        result.success(true)
                    } else {
                        result.success(false)
                    }
                }

                "getSpeed" -> {
                    // Reads the fullscreen player's speed when one exists, falling back to the
                    // window player's.
                    result.success(mVideo.fullWindowPlayer?.speed ?: mVideo.speed)
                }

                "setTitle" -> {
                    val title = call.arguments
                    // Empty or non-string titles are rejected with false and leave the title
                    // unchanged.
                    if (title is String && title.isNotEmpty()) {
                        mVideo.switchTitle(title)
                        result.success(true)
                    } else {
                        result.success(false)
                    }
                }

                "getTitle" -> {
                    result.success(mVideo.getTitle())
                }
            }
        }
        // Registered last, after the player is configured, so onVisible and onVideoStartBuffer
        // below forward its events.
        mVideo.mOnBottomBarVisibleListener = this
        mVideo.onVideoStartBufferListener = this
    }


    /**
     * Lets go of the channel's calls, stops shared playback only when something is playing, then
     * releases the current player. Every exception is swallowed, so calling dispose again after
     * "release" does not throw.
     */
    override fun dispose() {
        // Cleared before teardown so no Dart call reaches the player while it is being released.
        channel.setMethodCallHandler(null)
        try {
            if (GSYVideoManager.instance().isPlaying) {
                GSYVideoManager.instance().stop()
            }
            mVideo.currentPlayer.release()
        } catch (e: Exception) {

        }
    }

    /**
     * Tells Dart whether the player's control bar is now shown.
     */
    override fun onVisible(visible: Boolean) {
        channel.invokeMethod("controlViewAppeared", visible)
    }

    /**
     * Reports the start of buffering to Dart as buffered, with no arguments.
     */
    override fun onVideoStartBuffer() {
        channel.invokeMethod("buffered", null)
    }
}
