/*
 * Wraps a GSY standard video player with extra controls: a mute button, a scrolling-comment
 * (danmaku) overlay, resolution and speed pickers, keyframe dots with a seek preview, and progress
 * bars tinted with a primary colour. The constructor stores its configuration in fields, then the
 * init helpers apply it, while init() looks up the layout's views and attaches their click
 * handlers. On entering full screen, resolveFullVideoShow copies this instance's state onto the
 * full-screen VideoPlayer. On leaving it, resolveNormalVideoShow copies the state back. Each of
 * them then reloads the comment overlay after a 700 ms post. URL and resolution switches pause and
 * release the media player through gsyVideoManager, then call setUp and startPlayLogic on
 * whichever instance is on screen.
 */
package com.example.fz_video_player_plugin.player

import android.content.Context
import android.content.SharedPreferences
import android.graphics.Color
import android.graphics.drawable.ClipDrawable
import android.graphics.drawable.Drawable
import android.graphics.drawable.GradientDrawable
import android.graphics.drawable.LayerDrawable
import android.os.Handler
import android.view.Gravity
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.SeekBar
import android.widget.TextView
import android.widget.Toast

import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.example.fz_video_player_plugin.FzPlayerType
import com.example.fz_video_player_plugin.R
import com.example.fz_video_player_plugin.bean.ResolutionUrl
import com.example.fz_video_player_plugin.custom.OnMuteChangedListener
import com.example.fz_video_player_plugin.custom.OnSpeedChangedListener
import com.example.fz_video_player_plugin.custom.OnVideoStartBufferListener
import com.example.fz_video_player_plugin.danmu.DanmakuParserFactory
import com.example.fz_video_player_plugin.dialog.SwitchVideoTypeDialog
import com.example.fz_video_player_plugin.utils.DanamakuAdapter
import com.example.fz_video_player_plugin.utils.Utils
import com.shuyu.gsyvideoplayer.GSYVideoManager
import com.shuyu.gsyvideoplayer.player.IjkPlayerManager
import com.shuyu.gsyvideoplayer.utils.CommonUtil
import com.shuyu.gsyvideoplayer.utils.GSYVideoType
import com.shuyu.gsyvideoplayer.video.StandardGSYVideoPlayer
import com.shuyu.gsyvideoplayer.video.base.GSYBaseVideoPlayer
import com.shuyu.gsyvideoplayer.video.base.GSYVideoPlayer

import master.flame.danmaku.controller.DrawHandler
import master.flame.danmaku.danmaku.model.BaseDanmaku
import master.flame.danmaku.danmaku.model.DanmakuTimer
import master.flame.danmaku.danmaku.model.IDisplayer
import master.flame.danmaku.danmaku.model.android.DanmakuContext
import master.flame.danmaku.danmaku.model.android.SpannedCacheStuffer
import master.flame.danmaku.ui.widget.DanmakuView

import moe.codeest.enviews.ENDownloadView
import tv.danmaku.ijk.media.player.IjkMediaPlayer
import kotlin.math.absoluteValue

/**
 * Player view whose many fields are mirrored between the inline instance and its full-screen copy,
 * so any new state field needs copying in both resolveFullVideoShow and resolveNormalVideoShow.
 */
class VideoPlayer : StandardGSYVideoPlayer {
    /**
     * Delegates with defaults: VIDEO type, a blank primaryColor that initProgressBar skips,
     * danmaku and speed off, speed 1.0, no resolutions or keyframes, unmuted, and no listeners.
     */
    constructor(context: Context) : this(context,FzPlayerType.VIDEO,"",false,false,1.0,false,null,null,false,null,null)

    private var mVideoPlayerType: FzPlayerType = FzPlayerType.VIDEO
    private var primaryColor: String? = null
    private var danmakuEnable: Boolean = false
    private var speedEnable: Boolean = false
    private var currentSpeed: Double = 1.0
    /**
     * When true, drawingFinished re-adds allDanmakus, so the comment list replays in a loop.
     */
    private var isDanmakuCycle = false
    private var resolutionUrls : List<ResolutionUrl>? = null
    /**
     * Each map is read by key: "time" as an Int in seconds, plus an optional "image" URL and an
     * optional "info" String, for the seek-bar dots and the drag preview.
     */
    private var keyFrames : List<Map<*,*>>? = null
    /**
     * Local mute flag; syncMuteStatus pushes it into GSYVideoManager and sets the button icon, and
     * the mute button flips it.
     */
    private var mute : Boolean = false
    private var onMuteChangedListener: OnMuteChangedListener? = null
    private var onSpeedChangedListener: OnSpeedChangedListener? = null
    // Views are assigned in init(), which runs from the super constructor
    private var muteV : ImageView? = null
    private var danmakuSwitch : ImageView? = null
    private var mDanmakuView : DanmakuView? = null
    private var resolutionView : TextView? = null
    private var preViewDotsLayout : PreViewDotsLayout? = null
    private var previewLayout : LinearLayout? = null
    private var previewImage : ImageView? = null
    private var previewInfo : TextView? = null

    private var speedView : TextView? = null
    /**
     * Entry shown as selected; set by initResolutionUrls, switchResolutionUrls or the resolution
     * dialog, and compared by equality against the picked entry.
     */
    private var currentResolution: ResolutionUrl? = null
    var mOnBottomBarVisibleListener: OnBottomBarVisibleListener? = null
    var onVideoStartBufferListener: OnVideoStartBufferListener? = null
    private lateinit var videoPlayerSp: SharedPreferences

    private var danmakuContext: DanmakuContext? = null
    /**
     * Comments still waiting to be shown: danmakuShown removes each one as it appears, and what
     * remains is handed across on full-screen switches.
     */
    private lateinit var danmakus: MutableList<String>
    var switchVideoTypeDialog: SwitchVideoTypeDialog? = null
    /**
     * Set by resolveFullVideoShow; switchTitle, switchUrl, switchResolutionUrls and the picker
     * handlers use it to reach the full-screen copy.
     */
    private var fullScreenVideoPlayer: VideoPlayer? = null
    /**
     * True only while the user drags the seek bar and keyframes exist; it gates the preview in
     * onProgressChanged.
     */
    private var mIsFromUser = false
    /**
     * Whether the overlay is shown; it is flipped by danmakuSwitch and copied between instances by
     * syncDanmakuStatus.
     */
    private var isDanmakuOn = false
    // The speed dialog's labels, in the "${speed}X" form of FzVideoView's whitelist.
    private val playSpeed = arrayOf("0.5X", "0.75X", "1.0X", "1.25X", "1.5X", "2.0X")

    override fun getLayoutId(): Int {
        return R.layout.custom_video_layout_standard
    }

    fun getTitle(): String {
        return mTitle
    }

    fun setTitle(title: String?) {
        mTitle = title ?: ""
    }

    /**
     * Exposes the base class's top bar view to callers.
     */
    val topContainer: View
        get() = mTopContainer


    constructor(
        context: Context,
        mVideoPlayerType: FzPlayerType = FzPlayerType.VIDEO,
        primaryColor:String?,
        danmakuEnable: Boolean = false,
        speedEnable: Boolean = false,
        currentSpeed: Double = 1.0,
        isDanmakuCycle : Boolean = false,
        resolutionUrls: List<ResolutionUrl>? = null,
        keyFrames: List<Map<*,*>>? = null,
        mute: Boolean = false,
        onMuteChangedListener: OnMuteChangedListener? = null,
        onSpeedChangedListener: OnSpeedChangedListener? = null,
    ) : super(context) {
        // The overlay starts visible; syncDanmakuStatus copies this flag to the full-screen
        // player.
        isDanmakuOn = true
        this.isDanmakuCycle = isDanmakuCycle
        this.primaryColor = primaryColor
        this.danmakuEnable = danmakuEnable
        this.speedEnable = speedEnable
        this.currentSpeed = currentSpeed
        this.resolutionUrls = resolutionUrls
        this.keyFrames = keyFrames
        this.mute = mute
        this.onMuteChangedListener = onMuteChangedListener
        this.onSpeedChangedListener = onSpeedChangedListener
        this.mVideoPlayerType = mVideoPlayerType
        // Both lists are lateinit and read by the danmaku callbacks and setUpDanMakus, so they
        // must exist before initDanmakuView runs two lines below.
        this.danmakus = ArrayList()
        this.allDanmakus = ArrayList()
        // GSYVideoType.setShowType is called on the class, so it sets the display type for every
        // player in the process, not just this one.
        GSYVideoType.setShowType(GSYVideoType.SCREEN_TYPE_DEFAULT)
        setEnlargeImageRes(R.mipmap.full_screen)
        setShrinkImageRes(R.mipmap.exit_full_screen)
        // Also a class-level call, silencing IJK player logging for the whole process.
        IjkPlayerManager.setLogLevel(IjkMediaPlayer.IJK_LOG_SILENT);
        videoPlayerSp =
            context.getSharedPreferences("videoPlayer", Context.MODE_PRIVATE)
        // Pushes the configured mute flag to the manager now, and onPrepared pushes it again once
        // a stream is ready.
        syncMuteStatus()
        initProgressBar(mProgressBar, mBottomProgressBar)
        initDanmakuView()
        initResolutionUrls()
    }
    /**
     * Finds the custom views of custom_video_layout_standard and wires the mute, comment,
     * resolution and speed buttons, then sizes the start button for the current player type.
     */
    override fun init(context: Context) {
        super.init(context)
        muteV = findViewById(R.id.mute)
        danmakuSwitch = findViewById(R.id.danmakuSwitch)
        mDanmakuView = findViewById(R.id.danmakuView)
        resolutionView = findViewById(R.id.resolution)
        preViewDotsLayout = findViewById(R.id.preViewDotsLayout)
        previewLayout = findViewById(R.id.preview_layout)
        previewImage = findViewById(R.id.preview_image)
        previewInfo = findViewById(R.id.preview_info)
        speedView = findViewById(R.id.speed)
        // Flips mute, swaps the icon and the manager's mute flag together, then reports the new
        // value; for example muted true becomes false, the unmute icon is shown and the listener
        // gets false.
        muteV?.setOnClickListener {
            if (mute == true) {
                muteV?.setImageResource(R.mipmap.unmute)
                GSYVideoManager.instance().setNeedMute(false)
                mute = false
            } else {
                muteV?.setImageResource(R.mipmap.mute)
                GSYVideoManager.instance().setNeedMute(true)
                mute = true
            }
            onMuteChangedListener?.onMuteChanged(mute)
        }
        // Only shows or hides the overlay; comments keep being queued and shown-tracked while it
        // is hidden.
        danmakuSwitch?.setOnClickListener {
            isDanmakuOn = !isDanmakuOn
            if (isDanmakuOn) {
                danmakuSwitch?.setImageResource(R.mipmap.danmaku_on)
                mDanmakuView?.show()
            } else {
                danmakuSwitch?.setImageResource(R.mipmap.danmaku_off)
                mDanmakuView?.hide()
            }
        }
        resolutionView?.setOnClickListener {
            changeResolution()
        }
        speedView?.setOnClickListener{
            changeSpeed()
        }
        changeStartButtonSize()
    }
    /**
     * Returns at once when primaryColor is null or blank. Otherwise the colour is given as hex
     * without '#', so "FF0000" is parsed as "#FF0000", and Color.parseColor throws
     * IllegalArgumentException on malformed input.
     */
    private fun initProgressBar(seekBar: SeekBar, progressBar: ProgressBar) {
        if (this.primaryColor.isNullOrBlank()) return
        val seekDrawable = GradientDrawable()
        seekDrawable.cornerRadius = 5f
        seekDrawable.setColor(Color.parseColor("#" + this.primaryColor))
        // The ClipDrawable reveals the coloured layer from the left in proportion to the progress
        // level, over the grey background layer below it.
        val seekClip = ClipDrawable(seekDrawable, Gravity.LEFT, ClipDrawable.HORIZONTAL)
        val seekBackground = GradientDrawable()
        seekBackground.setColor(Color.parseColor("#cc999999"))
        seekBackground.cornerRadius = 5f
        val seekLayers = LayerDrawable(arrayOf<Drawable>(seekBackground, seekClip))
        seekBar.progressDrawable = seekLayers

        // A second set of drawables is built for the bottom bar because a drawable holds its own
        // level, and sharing one would tie both bars to the same progress.
        val progressDrawable = GradientDrawable()
        progressDrawable.cornerRadius = 5f
        progressDrawable.setColor(Color.parseColor("#" + this.primaryColor))
        val progressClip = ClipDrawable(progressDrawable, Gravity.LEFT, ClipDrawable.HORIZONTAL)
        val progressBackground = GradientDrawable()
        progressBackground.setColor(Color.parseColor("#cc999999"))
        progressBackground.cornerRadius=5f
        val progressLayers = LayerDrawable(arrayOf<Drawable>(progressBackground, progressClip))
        progressBar.progressDrawable = progressLayers
    }

    /**
     * For gestures detected outside the view: toggles the controls and restarts the auto-hide
     * timer so they stay up for a full period.
     */
    fun onTap() {
        onClickUiToggle(null)
        restartTimerTask()
    }
    fun onDoubleTap() {
        touchDoubleUp(null)
    }
    /**
     * Updates the field and the visible label on this player and, if one exists, on the
     * full-screen copy.
     */
    fun switchTitle(title: String) {
        mTitle = title
        titleTextView.text = title
        fullScreenVideoPlayer?.let {
            it.mTitle = title
        }
        fullScreenVideoPlayer?.titleTextView?.text = title
    }
    /**
     * Ignores an empty string and the literal text "null". In full screen it targets the
     * full-screen copy, or this player if that reference is unset, and releases the current media
     * player before the new setUp.
     */
    fun switchUrl(url: String) {
        if (url.isEmpty() || url == "null") return
        val fullScreenVideoPlayer = if (isIfCurrentIsFullscreen()) this.fullScreenVideoPlayer ?: this else this
        gsyVideoManager.pause()
        gsyVideoManager.releaseMediaPlayer()
        fullScreenVideoPlayer.setUp(url, true, mCachePath, mTitle)
        fullScreenVideoPlayer.startPlayLogic()
    }

    /**
     * Keeps the current resolution's name if the new list offers it, else the default entry, else
     * the first. For example, with current "720P" and a new list of 480P (default) and 720P, it
     * picks 720P; with no current resolution, it picks 480P.
     */
    fun switchResolutionUrls(_resolutionUrls: List<ResolutionUrl>?) {
        if ( _resolutionUrls.isNullOrEmpty()) return
        val fullScreenVideoPlayer = if (isIfCurrentIsFullscreen()) this.fullScreenVideoPlayer ?: this else this
        var url = _resolutionUrls.filter {
            fullScreenVideoPlayer.currentResolution?.resolution?.isNotEmpty() == true &&
                it.resolution == fullScreenVideoPlayer.currentResolution?.resolution
        }.getOrNull(0)
        if ( url == null) {
            url = _resolutionUrls.find {
                it.isDefault
            }
            if ( url == null) {
                url = _resolutionUrls[0]
            }
        }
        // The selection is stored before the URL checks, so an entry with an empty or "null" URL
        // still becomes current even though nothing restarts.
        fullScreenVideoPlayer.currentResolution = url
        if (url == null || url.url.isNullOrEmpty()) return
        if (fullScreenVideoPlayer.currentResolution?.url == "null") return
        // The new list is kept only once a playable URL is found, just before playback restarts
        // with it.
        fullScreenVideoPlayer.resolutionUrls = _resolutionUrls
        val mOriginUrl = fullScreenVideoPlayer.currentResolution?.url
        mOriginUrl?.let {
            gsyVideoManager.pause()
            gsyVideoManager.releaseMediaPlayer()
            fullScreenVideoPlayer.setUp(
                mOriginUrl,
                true,
                mCachePath,
                mTitle
            )
            fullScreenVideoPlayer.startPlayLogic()
        }
    }

    /**
     * 锁屏事件
     */
    override fun lockTouchLogic() {
        // Unlocking only swaps the icon, while locking also hides every control widget.
        if (mLockCurScreen) {
            mLockScreen.setImageResource(R.mipmap.unlock)
            mLockCurScreen = false
        } else {
            mLockScreen.setImageResource(R.mipmap.lock)
            mLockCurScreen = true
            hideAllWidget()
        }
    }
    /**
     * Only the playing state shows the pause icon; error and every other state show play.
     */
    override fun updateStartImage() {
        if (mStartButton != null) {
            if (mStartButton is ImageView) {
                val imageView = mStartButton as ImageView
                when (mCurrentState) {
                    CURRENT_STATE_PLAYING -> imageView.setImageResource(R.mipmap.pause)
                    CURRENT_STATE_ERROR -> imageView.setImageResource(R.mipmap.play)
                    else -> imageView.setImageResource(R.mipmap.play)
                }
            }
        }
    }

    /**
     * 切换播放样式会调用该方法
     */
    fun switchViewType(type: FzPlayerType) {
        // Re-lays out the controls for the new type: clears the playing UI and resizes the start
        // button.
        mVideoPlayerType = type
        changeUiToPlayingClear()
        changeStartButtonSize()
    }

    /**
     * The start button is 30dp square in FLOAT mode and 45dp square otherwise, converted to pixels
     * for the current density.
     */
    private fun changeStartButtonSize() {
        if (mVideoPlayerType == FzPlayerType.FLOAT) {
            val layoutParams =  startButton.layoutParams
            layoutParams.width = Utils.dip2px(context, 30f)
            layoutParams.height = Utils.dip2px(context, 30f)
            startButton.layoutParams = layoutParams
        } else {
            val layoutParams =  startButton.layoutParams
            layoutParams.width = Utils.dip2px(context, 45f)
            layoutParams.height = Utils.dip2px(context, 45f)
            startButton.layoutParams = layoutParams
        }
    }

    /**
     * The checks must run before the super call because they compare the bar's old visibility with
     * the requested one. In FLOAT mode the bottom bar is forced GONE and the super call is
     * skipped.
     */
    override fun setViewShowState(view: View?, visibility: Int) {
        if (view === mBottomContainer && mVideoPlayerType == FzPlayerType.FLOAT) {
            mBottomContainer.visibility = GONE
            return
        }
        // Inline only: the listener fires on real transitions, so a request to show an already
        // visible bar sends nothing.
        if (view === mBottomContainer && !mIfCurrentIsFullscreen) {
            if (mBottomContainer.visibility != View.VISIBLE && visibility == View.VISIBLE) {
                mOnBottomBarVisibleListener?.onVisible(true)
            } else if (mBottomContainer.visibility == View.VISIBLE
                && (visibility == View.INVISIBLE || visibility == View.GONE)
            ) {
                mOnBottomBarVisibleListener?.onVisible(false)
            }
        }
        if (view === mBottomContainer && mIfCurrentIsFullscreen) {
            if (mBottomContainer != null && mBottomContainer.visibility != View.VISIBLE && visibility == View.VISIBLE) {
                // Redraws the keyframe dots each time the bar appears in full screen, with the
                // duration in whole seconds: for example 125000 ms gives 125.
                preViewDotsLayout?.showDots(keyFrames, getDuration() / 1000)
            }
        }
        super.setViewShowState(view, visibility)
    }

    /**
     * The super call runs first so currentState already holds the new state when buffering start
     * is checked.
     */
    override fun setStateAndUi(state: Int) {
        super.setStateAndUi(state)
        if (currentState == CURRENT_STATE_PLAYING_BUFFERING_START) {
            onVideoStartBufferListener?.onVideoStartBuffer()
        }
    }
    override fun onClickUiToggle(e: MotionEvent?) {
        super.onClickUiToggle(e)
    }
    /**
     * Re-applies the mute flag before the base handling, so a newly prepared stream starts with
     * the chosen audio state.
     */
    override fun onPrepared() {
        syncMuteStatus()
        super.onPrepared()
    }

    private fun syncMuteStatus() {
        GSYVideoManager.instance().setNeedMute(mute)
        if (mute == true) {
            muteV?.setImageResource(R.mipmap.mute)
        } else {
            muteV?.setImageResource(R.mipmap.unmute)
        }
    }

    /**
     * VIDEO and LIST_VIDEO players stay on the complete screen and raise the completion callback
     * themselves; other types use the base behaviour.
     */
    override fun onAutoCompletion() {
        if (mVideoPlayerType == FzPlayerType.VIDEO || mVideoPlayerType == FzPlayerType.LIST_VIDEO) {
            setStateAndUi(CURRENT_STATE_AUTO_COMPLETE)
            changeUiToComplete()
            // The callback fires only while this player is the manager's current listener.
            if (mVideoAllCallBack != null && isCurrentMediaListener) {
                mVideoAllCallBack.onAutoComplete(mOriginUrl, mTitle, this)
            }
        } else {
            super.onAutoCompletion()
        }
    }

    /**
     * Picks the default entry, or the first one when none is marked; an empty list picks none.
     */
    private fun initResolutionUrls() {
        if (resolutionUrls == null) return
        currentResolution = resolutionUrls!!.find {
          it.isDefault
        }
        if ( currentResolution == null) {
            currentResolution = resolutionUrls!!.getOrNull(0)
        }
        if (currentResolution?.url.isNullOrEmpty()) return
        if (currentResolution?.url == "null") return
    }

    /**
     * Returns when no resolution list was given. Otherwise it opens a single picker (any open one
     * is dismissed first) listing resolution names with the current one preselected.
     */
    private fun changeResolution() {
        if (resolutionUrls == null) return
        hideDialog()
        switchVideoTypeDialog = SwitchVideoTypeDialog(context)
        switchVideoTypeDialog?.initList("画质", resolutionUrls?.map { it.resolution },currentResolution?.resolution) { i ->
            val tempUrl = resolutionUrls?.get(i)
            val mResolution = resolutionUrls?.get(i)?.resolution
            // Picking the current entry shows a toast. Picking another entry acts only while
            // playing or paused, and in other states the pick does nothing.
            if (currentResolution != tempUrl) {
                if (mCurrentState == CURRENT_STATE_PLAYING || mCurrentState == CURRENT_STATE_PAUSE) {
                    val url = resolutionUrls?.get(i)?.url
                    val currentUrl = url.toString()
                    onVideoPause()
                    // The position is read after pausing and before the release, so setSeekOnStart
                    // can resume the new stream at the same spot.
                    val currentPosition = mCurrentPosition
                    getGSYVideoManager().releaseMediaPlayer()
                    cancelProgressTimer()
                    hideAllWidget()
                    // The handler is bound to the thread running the click, and the reload waits
                    // 500 ms after the release.
                    val handler = Handler()
                    handler.postDelayed({
                        setUp(
                            currentUrl,
                            mCache,
                            mCachePath,
                            mTitle
                        )
                        setSeekOnStart(currentPosition)
                        startPlayLogic()
                        // Once the restart begins, the progress timer and widgets are cleared
                        // again so the controls stay hidden during reload.
                        cancelProgressTimer()
                        hideAllWidget()
                    }, 500)
                    // The labels and selection on both instances change at once, before the
                    // delayed restart runs.
                    resolutionView?.text = mResolution
                    fullScreenVideoPlayer?.resolutionView?.text = mResolution
                    currentResolution = tempUrl
                    fullScreenVideoPlayer?.currentResolution = tempUrl
                }
            } else {
                Toast.makeText(context,"已经是 $mResolution",Toast.LENGTH_LONG).show()
            }
        }
        switchVideoTypeDialog?.show()
    }

    private fun changeSpeed() {
        hideDialog()
        switchVideoTypeDialog = SwitchVideoTypeDialog(context)
        // Preselects the label built from currentSpeed: 1.0 becomes "1.0X" and 1.25 becomes
        // "1.25X", which match entries in playSpeed.
        switchVideoTypeDialog?.initList("播放速度", playSpeed.toList(),currentSpeed.toString() + "X") { i ->
            val name = playSpeed[i]
            switchSpeed(name)
        }
        switchVideoTypeDialog?.show()
    }

    fun switchSpeed(speedName: String) {
        val currentSpeedName = currentSpeed.toString() + "X"
        if (currentSpeedName != speedName) {
            if (mCurrentState == CURRENT_STATE_PLAYING || mCurrentState == CURRENT_STATE_PAUSE) {
                currentSpeed = speedName.replace("X", "").toDouble()

                // currentPlayer is the instance on screen, so in full screen the copy's playback
                // speed changes.
                currentPlayer.setSpeedPlaying(currentSpeed.toFloat(), true)

                // Normal speed shows the plain label instead of "1.0X".
                speedView?.text = if (currentSpeed == 1.0) "倍速" else currentSpeed.toString() + "X"
                fullScreenVideoPlayer?.currentSpeed = currentSpeed


                onSpeedChangedListener?.onSpeedChanged(currentSpeed)
            }
        } else {
            Toast.makeText(context,"已经是 $speedName 倍速",Toast.LENGTH_LONG).show()
        }
    }

    /**
     * Playing shows the clear UI and starts the auto-dismiss timer; every other state goes to the
     * base handling.
     */
    override fun resolveUIState(state: Int) {
        if (state == CURRENT_STATE_PLAYING) {
            changeUiToPlayingClear()
            startDismissControlViewTimer()
        } else {
            super.resolveUIState(state)
        }
    }

    /**
     * Shows the top bar, bottom bar, start button and thumbnail, and hides the loading view and
     * thin bottom progress bar. The lock button appears only in full screen with mNeedLockFull
     * set.
     */
    private fun changeUiToComplete() {
        hideDialog()
        setViewShowState(mTopContainer, VISIBLE)
        setViewShowState(mBottomContainer, VISIBLE)
        setViewShowState(mStartButton, VISIBLE)
        setViewShowState(mLoadingProgressBar, INVISIBLE)
        setViewShowState(mThumbImageViewLayout, VISIBLE)
        setViewShowState(mBottomProgressBar, INVISIBLE)
        setViewShowState(mLockScreen, if (mIfCurrentIsFullscreen && mNeedLockFull) VISIBLE else GONE)
        // Puts the loading view back to its initial state so it does not stay mid-animation on the
        // complete screen.
        if (mLoadingProgressBar is ENDownloadView) {
            (mLoadingProgressBar as ENDownloadView).reset()
        }
        updateStartImage()
    }



    /**
     * Shows or hides the overlay and its switch according to danmakuEnable, then builds the
     * DanmakuContext. It is called again after each screen switch, where the guard below limits it
     * to the visibility update.
     */
    private fun initDanmakuView() {
        if (!danmakuEnable) {
            if (mDanmakuView != null) {
                mDanmakuView!!.visibility = View.GONE
            }
            if (danmakuSwitch != null) {
                danmakuSwitch!!.visibility = View.GONE
            }
            return
        } else {
            if (mDanmakuView != null) {
                mDanmakuView!!.visibility = View.VISIBLE
            }
            if (danmakuSwitch != null) {
                danmakuSwitch!!.visibility = View.VISIBLE
            }
        }
        // The context is built only once per instance, so later calls do not prepare the view a
        // second time.
        if (danmakuContext != null) return
        // 设置最大显示行数
        val maxLinesPair: MutableMap<Int, Int> = HashMap()
        maxLinesPair[BaseDanmaku.TYPE_SCROLL_RL] = 5 // 滚动弹幕最大显示5行
        // 设置是否禁止重叠
        val overlappingEnablePair: MutableMap<Int, Boolean> = HashMap()
        // These two scroll types are the keys passed to preventOverlapping.
        overlappingEnablePair[BaseDanmaku.TYPE_SCROLL_RL] = true
        overlappingEnablePair[BaseDanmaku.TYPE_FIX_TOP] = true

        val adapter: DanamakuAdapter = DanamakuAdapter(mDanmakuView)

        danmakuContext = DanmakuContext.create()
        // Comments are drawn with a 3f stroke, duplicates are not merged, scroll speed and text
        // size are scaled by 1.2, and rendering goes through the adapter.
        danmakuContext?.setDanmakuStyle(IDisplayer.DANMAKU_STYLE_STROKEN, 3f)
            ?.setDuplicateMergingEnabled(false)?.setScrollSpeedFactor(1.2f)?.setScaleTextSize(1.2f)
            ?.setCacheStuffer(SpannedCacheStuffer(), adapter)
            ?.setMaximumLines(maxLinesPair)
            ?.preventOverlapping(overlappingEnablePair)

        // The parser reads the bundled raw comments file; the comments added in code go in
        // alongside it.
        val parser = DanmakuParserFactory.createParser(
            resources.openRawResource(R.raw.comments)
        )
        if (mDanmakuView != null) {
            mDanmakuView?.setCallback(object : DrawHandler.Callback {
                override fun updateTimer(timer: DanmakuTimer?) {

                }

                // In cycle mode the whole list is queued again each time drawing finishes.
                override fun drawingFinished() {
                    if (isDanmakuCycle) {
                        setUpDanMakus(allDanmakus)
                    }
                }

                override fun danmakuShown(danmaku: BaseDanmaku) {
                    // Removes the first equal string, so each display of a duplicated text clears
                    // one copy from the pending list.
                    danmakus.remove(danmaku.text.toString())
                }

                // Drawing starts only after the view reports it has finished preparing.
                override fun prepared() {
                    mDanmakuView?.start()
                }
            })
            mDanmakuView?.prepare(parser, danmakuContext)
            mDanmakuView?.enableDanmakuDrawingCache(true)
        }
    }

    /**
     * Sets the flag, icon and overlay visibility together; the screen-switch code uses it to copy
     * the on or off state across.
     */
    fun syncDanmakuStatus(enable: Boolean) {
        isDanmakuOn = enable
        if (enable) {
            danmakuSwitch?.setImageResource(R.mipmap.danmaku_on)
            mDanmakuView?.show()
        } else {
            danmakuSwitch?.setImageResource(R.mipmap.danmaku_off)
            mDanmakuView?.hide()
        }
    }

    /**
     * The full comment list, kept for cycling and for reSetDanMakus, while danmakus holds only
     * those not yet shown.
     */
    private lateinit var allDanmakus : MutableList<String>
    fun setUpDanMakus(datas: List<String>) {
        if (!danmakuEnable) return
        // The full-window copy, while one is shown, gets the comments instead of this one.
        if (fullWindowPlayer != null && fullWindowPlayer is VideoPlayer && fullWindowPlayer != this) {
            (fullWindowPlayer as VideoPlayer).initDanmakus(datas)
            (fullWindowPlayer as VideoPlayer).allDanmakus = datas.toMutableList()
        } else {
            // The lists are copied, so later changes to the caller's list do not reach the player.
            allDanmakus = datas.toMutableList()
            initDanmakus(datas)
        }
    }

    /**
     * Replays the stored list; with an empty list nothing is queued.
     */
    fun reSetDanMakus() {
        if (allDanmakus.isNotEmpty()) {
            setUpDanMakus(allDanmakus)
        }
    }
    /**
     * Replaces the pending list and queues each comment 700 ms after the previous one, starting
     * from the overlay's current time, without clearing those already queued. For example, at 5000
     * ms three comments land at 5000, 5700 and 6400 ms.
     */
    fun initDanmakus(datas: List<String>) {
        if (!danmakuEnable) return
        danmakus = datas.toMutableList()
        datas.forEachIndexed { index, danmaku ->
            addDanmaku(mDanmakuView, true, danmaku, (mDanmakuView?.getCurrentTime() ?: 1000L) + (index *700))
        }
    }

    /**
     * Queues one comment 700 ms ahead and marks it as the user's own, so it is drawn in green; it
     * is not added to either list.
     */
    fun insertDanmaku(danmakuStr: String) {
        if (!danmakuEnable) return
        addDanmaku(mDanmakuView, true, danmakuStr, (mDanmakuView?.getCurrentTime() ?: 1000L) + 700, true)
    }

    /**
     * Returns without effect when the context was never built (comments disabled) or there is no
     * view. Each comment scrolls right to left with 14dp text, live timing and priority 0.
     */
    private fun addDanmaku(danmakuView: DanmakuView?,
                           islive: Boolean,
                           danmakuStr: String,
                           time: Long,
                           isSelf:Boolean = false) {
        val danmaku: BaseDanmaku? = danmakuContext?.mDanmakuFactory?.createDanmaku(BaseDanmaku.TYPE_SCROLL_RL)
        if (danmaku == null || danmakuView == null) return
        danmaku.text = danmakuStr
        danmaku.padding = 10
        danmaku.priority = 0
        danmaku.isLive = islive
        danmaku.time = time
        danmaku.textSize = Utils.dip2px(mContext, 14f).toFloat()
        danmaku.textColor = if (isSelf) Color.GREEN else Color.WHITE
        danmakuView.addDanmaku(danmaku)
    }

    /**
     * Pausing and resuming act only on a prepared view, and resuming also needs it to be paused,
     * so early lifecycle calls do nothing.
     */
    fun danmakuOnPause() {
        if (mDanmakuView != null && mDanmakuView!!.isPrepared()) {
            mDanmakuView?.pause()
        }
    }

    fun danmakuOnResume() {
        if (mDanmakuView != null && mDanmakuView!!.isPrepared() && mDanmakuView!!.isPaused()) {
            mDanmakuView?.resume()
        }
    }

    /**
     * Keeps the overlay in step with the video's pause and resume.
     */
    override fun onVideoPause() {
        super.onVideoPause()
        danmakuOnPause()
    }
    override fun onVideoResume() {
        super.onVideoResume()
        danmakuOnResume()
    }

    /**
     * The overlay is released after the player and only when it was prepared.
     */
    override fun release() {
        super.release()
        danmakuRelease()
    }

    private fun danmakuRelease() {
        if (mDanmakuView != null && mDanmakuView!!.isPrepared()) {
            mDanmakuView?.release()
        }
    }

    /**
     * The super call creates and attaches the full-screen player first, and its state is copied
     * afterwards. The listeners are shared by reference, and in cycle mode the allDanmakus list
     * itself is shared, not copied.
     */
    override fun resolveFullVideoShow(context: Context?, gsyVideoPlayer: GSYBaseVideoPlayer?, frameLayout: FrameLayout?) {
        super.resolveFullVideoShow(context, gsyVideoPlayer, frameLayout)
        if (gsyVideoPlayer != null && gsyVideoPlayer is VideoPlayer) {
            val fullScreenVideoPlayer = gsyVideoPlayer
            this.fullScreenVideoPlayer = fullScreenVideoPlayer
            fullScreenVideoPlayer.primaryColor = primaryColor
            fullScreenVideoPlayer.resolutionUrls = resolutionUrls
            fullScreenVideoPlayer.keyFrames = keyFrames
            fullScreenVideoPlayer.currentResolution = currentResolution
            fullScreenVideoPlayer.currentSpeed = currentSpeed
            fullScreenVideoPlayer.onVideoStartBufferListener = onVideoStartBufferListener
            if (isDanmakuCycle) {
                fullScreenVideoPlayer.allDanmakus = allDanmakus
            }
            fullScreenVideoPlayer.danmakuEnable = danmakuEnable
            fullScreenVideoPlayer.mute = mute
            fullScreenVideoPlayer.syncMuteStatus()
            fullScreenVideoPlayer.onMuteChangedListener = onMuteChangedListener
            fullScreenVideoPlayer.onSpeedChangedListener = onSpeedChangedListener
            fullScreenVideoPlayer.initProgressBar(fullScreenVideoPlayer.mProgressBar,fullScreenVideoPlayer.mBottomProgressBar)
            fullScreenVideoPlayer.initDanmakuView()
            // The resolution button appears only when there is a current entry and more than one
            // option to choose from.
            if (currentResolution != null && (resolutionUrls?.size ?: 0) > 1) {
                fullScreenVideoPlayer.resolutionView?.text = fullScreenVideoPlayer.currentResolution?.resolution
                fullScreenVideoPlayer.resolutionView?.visibility = View.VISIBLE
            } else {
                fullScreenVideoPlayer.resolutionView?.visibility = View.GONE
            }
            // The speed button is shown only when speed control is enabled, and it keeps the
            // default label at 1.0x.
            if (speedEnable) {
                fullScreenVideoPlayer.speedView?.visibility = View.VISIBLE
                fullScreenVideoPlayer.speedView?.text = if (currentSpeed == 1.0) "倍速" else currentSpeed.toString() + "X"
            }
            fullScreenVideoPlayer.syncDanmakuStatus(isDanmakuOn)
            // Runs after a 700 ms delay. It follows this player's pause state, hands over the
            // comments not yet shown (or restarts the loop in cycle mode), then draws the keyframe
            // dots.
            fullScreenVideoPlayer.mDanmakuView?.postDelayed(object: Runnable {
                override fun run() {
                    if (mCurrentState == CURRENT_STATE_PAUSE) {
                        fullScreenVideoPlayer.mDanmakuView?.pause()
                    } else {
                        fullScreenVideoPlayer.mDanmakuView?.resume()
                    }
                    if (!danmakus.isEmpty()) {
                        fullScreenVideoPlayer.initDanmakus(danmakus)
                    } else {
                        if (isDanmakuCycle) {
                            fullScreenVideoPlayer.setUpDanMakus(fullScreenVideoPlayer.allDanmakus)
                        }
                    }
                    // Dots are drawn only once a real duration is known, converted from
                    // milliseconds to seconds.
                    if (duration > 1) {
                        fullScreenVideoPlayer.preViewDotsLayout?.showDots(keyFrames, duration / 1000)
                    }
                }
            }, 700)
        }
    }

    /**
     * Reverse of the full-screen copy: the state is pulled back from the full-screen player before
     * the base class swaps the views.
     */
    override fun resolveNormalVideoShow(oldF: View?, vp: ViewGroup?, gsyVideoPlayer: GSYVideoPlayer?) {
        hideDialog()
        if (gsyVideoPlayer != null && gsyVideoPlayer is VideoPlayer) {
            val player = gsyVideoPlayer
            // The pending comments are captured first because the delayed task below runs after
            // the full-screen player has been detached.
            val danmakus = player.danmakus
            syncDanmakuStatus(player.isDanmakuOn)
            danmakuEnable = player.danmakuEnable
            currentResolution = player.currentResolution
            currentSpeed = player.currentSpeed
            mute = player.mute
            syncMuteStatus()
            if (isDanmakuCycle) {
                allDanmakus = player.allDanmakus
            }
            initDanmakuView()

            // These two buttons are hidden on the player being left.
            player.speedView?.visibility = View.GONE
            player.resolutionView?.visibility = View.GONE

            super.resolveNormalVideoShow(oldF, vp, gsyVideoPlayer)
            // After 700 ms the inline overlay is cleared and reloaded with the pending comments,
            // or the full list in cycle mode, then follows the current pause state.
            mDanmakuView?.postDelayed(object : Runnable {
                override fun run() {
                    mDanmakuView?.pause()
                    mDanmakuView?.removeAllDanmakus(false)
                    if (danmakus.isNotEmpty()) {
                        initDanmakus(danmakus)
                    } else {
                        if (isDanmakuCycle) {
                            setUpDanMakus(allDanmakus)
                        }
                    }
                    if (currentState == CURRENT_STATE_PAUSE) {
                        mDanmakuView?.pause()
                    } else {
                        mDanmakuView?.resume()
                    }
                }
            }, 700)

        } else {
            super.resolveNormalVideoShow(oldF, vp, gsyVideoPlayer)
        }
    }

    /**
     * Dismisses any open picker so only one is showing, including across screen switches.
     */
    private fun hideDialog() {
        if (switchVideoTypeDialog?.isShowing == true) {
            switchVideoTypeDialog?.dismiss()
        }
    }


    /**
     * Returns the manager's position but falls back to the cached mCurrentPosition when the
     * manager reports 0, as it can after a release. If the manager throws, the result is 0.
     */
    fun getCurrentPosition(): Int {
        var position = 0
        var lastPosition = 0
        try {
            position = gsyVideoManager.currentPosition.toInt()
            lastPosition= position
            if (position == 0 && mCurrentPosition > 0) {
                lastPosition = mCurrentPosition.toInt()
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }

        return  lastPosition
    }

    /**
     * The preview shows only in full screen, during a user drag, when keyframes exist. Progress is
     * treated as a percentage: 40 on a 300000 ms video gives 40 × 300 / 100 = 120 s.
     */
    override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {
        super.onProgressChanged(seekBar, progress, fromUser)
        if (!keyFrames.isNullOrEmpty() && mIsFromUser && mIfCurrentIsFullscreen) {
            val cTime = (progress * (getDuration() / 1000) / 100).toLong()
            showPreView(cTime)
        }
    }
    /**
     * Picks the first keyframe with an Int "time" within a tolerance of 5% of the duration in
     * seconds, at least 1. For a 300 s video the tolerance is 15 s, and for a 10 s video it is
     * 0.5, truncated to 0 and raised to 1, so only an exact match counts.
     */
    private fun showPreView(cTime: Long) {
        val keyFrame = keyFrames?.firstOrNull {
            frame -> (frame["time"] is Int) && (frame["time"] as Int - cTime).absoluteValue < ((getDuration() * 0.05)/1000).toInt().coerceAtLeast(1)
        }
        val defaultWidth = CommonUtil.dip2px(context, 160f)
        val defaultHeight = CommonUtil.dip2px(context,90f)
        // The time is seconds, and for the fallback frame it is multiplied by 1000 × 1000 to give
        // the microseconds Glide's frame option expects.
        val time = keyFrame?.get("time") as Int?
        if (time != null) {
            previewImage?.let {
                  // A keyframe's own "image" is preferred; otherwise a frame is taken from the
                  // playing URL at 160×90dp.
                  if (keyFrame?.get("image") != null) {
                    Glide.with(context.applicationContext)
                        .load(keyFrame?.get("image")?.toString())
                        .into(it)
                } else {
                    Glide.with(context.applicationContext)
                        .setDefaultRequestOptions(RequestOptions()
                            .frame(1000 * 1000 * time.toLong())
                            .override(defaultWidth, defaultHeight)
                            .dontAnimate()
                            .centerCrop())
                        .load(mOriginUrl)
                        .into(it)
                }
            }
        }
        // "info" must be a String or absent; absent gives an empty label, and the preview box
        // hides when no keyframe matches.
        previewInfo?.text = keyFrame?.get("info") as String? ?: ""
        previewLayout?.visibility = if (keyFrame != null) VISIBLE else GONE
    }
    /**
     * Dragging counts as user input only when keyframes exist, which keeps the preview logic off
     * otherwise.
     */
    override fun onStartTrackingTouch(seekBar: SeekBar?) {
        super.onStartTrackingTouch(seekBar)
        if (!keyFrames.isNullOrEmpty()) {
            mIsFromUser = true
        }
    }
    /**
     * The preview is hidden before the base class performs the seek, and the drag flag is cleared
     * afterwards.
     */
    override fun onStopTrackingTouch(seekBar: SeekBar) {
        if (!keyFrames.isNullOrEmpty()) {
            previewLayout?.visibility = View.GONE
            super.onStopTrackingTouch(seekBar)
            mIsFromUser = false
        } else {
            super.onStopTrackingTouch(seekBar)
        }
    }
    /**
     * With auto full size, landscape is locked unless the video is vertical; otherwise the stored
     * mLockLand value decides.
     */
    @Suppress("unused")
    override fun isLockLandByAutoFullSize(): Boolean {
        return if (isAutoFullWithSize()) {
            !isVerticalVideo()
        } else mLockLand
    }
}
