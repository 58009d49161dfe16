/*
 * Extends the GSY standard player for live, live-playback, TV and on-demand streams, adding a
 * danmaku overlay, a mute toggle, a resolution picker and live-status labels. Construction
 * installs the shared player option list, applies mute and colour styling and builds the danmaku
 * context; playback calls go through the CustomManager found by getKey(), so they all depend on
 * mPlayPosition and mPlayTag. When the full-screen player is a LivingVideoPlayer,
 * resolveFullVideoShow copies mute, danmaku, resolution and status state onto it and keeps it in
 * fullScreenVideoPlayer, and resolveNormalVideoShow copies that state back. Danmaku text is
 * tracked twice: danmakus holds the entries not yet shown, allDanmakus the full set replayed when
 * cycling.
 */
package com.example.fz_video_player_plugin.player

import android.content.Context
import android.content.SharedPreferences
import android.graphics.Color
import android.graphics.Point
import android.graphics.drawable.ClipDrawable
import android.graphics.drawable.Drawable
import android.graphics.drawable.GradientDrawable
import android.graphics.drawable.LayerDrawable
import android.os.Handler
import android.text.TextUtils
import android.view.Gravity
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.SeekBar
import android.widget.TextView
import android.widget.Toast

import com.example.fz_video_player_plugin.FzPlayerType
import com.example.fz_video_player_plugin.R
import com.example.fz_video_player_plugin.bean.ResolutionUrl
import com.example.fz_video_player_plugin.custom.CustomManager
import com.example.fz_video_player_plugin.custom.OnMuteChangedListener
import com.example.fz_video_player_plugin.custom.OnVideoStartBufferListener
import com.example.fz_video_player_plugin.danmu.DanmakuParserFactory
import com.example.fz_video_player_plugin.dialog.SwitchVideoTypeDialog
import com.example.fz_video_player_plugin.utils.DanamakuAdapter
import com.example.fz_video_player_plugin.utils.Utils
import com.shuyu.gsyvideoplayer.GSYVideoManager
import com.shuyu.gsyvideoplayer.model.VideoOptionModel
import com.shuyu.gsyvideoplayer.player.IjkPlayerManager
import com.shuyu.gsyvideoplayer.utils.Debuger
import com.shuyu.gsyvideoplayer.utils.GSYVideoType
import com.shuyu.gsyvideoplayer.video.StandardGSYVideoPlayer
import com.shuyu.gsyvideoplayer.video.base.GSYBaseVideoPlayer
import com.shuyu.gsyvideoplayer.video.base.GSYVideoPlayer
import com.shuyu.gsyvideoplayer.video.base.GSYVideoViewBridge

import master.flame.danmaku.controller.DrawHandler
import master.flame.danmaku.danmaku.model.BaseDanmaku
import master.flame.danmaku.danmaku.model.DanmakuTimer
import master.flame.danmaku.danmaku.model.IDisplayer
import master.flame.danmaku.danmaku.model.android.DanmakuContext
import master.flame.danmaku.danmaku.model.android.SpannedCacheStuffer
import master.flame.danmaku.danmaku.parser.BaseDanmakuParser
import master.flame.danmaku.ui.widget.DanmakuView

import moe.codeest.enviews.ENDownloadView

import tv.danmaku.ijk.media.player.IjkMediaPlayer

/**
 * The primary constructor fixes the stream type, the progress colour, danmaku support, the
 * resolution list, the initial mute state and the live-status label mode, all of which the init
 * block and the full-screen sync read back.
 */
class LivingVideoPlayer(context: Context, private var mVideoPlayerType: FzPlayerType = FzPlayerType.LIVE,
                             private var primaryColor: String?,
                             private var danmakuEnable: Boolean = false,
                             private var isDanmakuCycle: Boolean = false,
                             private var resolutionUrls: List<ResolutionUrl>? = null,
                             private var mute: Boolean = false,
                             private var liveStatusMode: Int = 0,
                             private var onMuteChangedListener: OnMuteChangedListener? = null) :
        StandardGSYVideoPlayer(context) {

    /**
     * Builds an on-demand (VIDEO) player with danmaku disabled and every other option left at its
     * default.
     */
    constructor(context: Context) : this(context, FzPlayerType.VIDEO, "", false)

    private var muteV: ImageView? = null
    private var danmakuSwitch: ImageView? = null
    private var tvLiveStatus: TextView? = null
    private var tvLiveStatusAlways: TextView? = null
    private var resolutionView: TextView? = null //分辨率
    /**
     * Whether the danmaku layer is shown or hidden, toggled by danmakuSwitch and carried across
     * full-screen changes by syncDanmakuStatus.
     */
    private var isDanmakuOn = true;
    /**
     * The entry of resolutionUrls now playing; changeResolution compares the picked entry against
     * it, and it is copied to and from the full-screen player.
     */
    private var currentResolution: ResolutionUrl?=null;

    //弹幕
    private var mDanmakuView: DanmakuView? = null
    /**
     * Stays null until initDanmakuView builds it; addDanmaku returns without adding anything while
     * it is null, so no danmaku appears when danmakuEnable is false.
     */
    private var danmakuContext: DanmakuContext? = null
    /**
     * Fired from setStateAndUi each time the state becomes CURRENT_STATE_PLAYING_BUFFERING_START;
     * it is also handed to the full-screen copy.
     */
    var onVideoStartBufferListener: OnVideoStartBufferListener? = null

    //单次播放的弹幕，播放一次就移除了
    private var danmakus = mutableListOf<String>()
    /**
     * Full danmaku set kept for replay: drawingFinished and reSetDanMakus feed it back into
     * setUpDanMakus when cycling is on.
     */
    private var allDanmakus = mutableListOf<String>()

    private var videoPlayerSp: SharedPreferences

    override fun getLayoutId(): Int {
        return R.layout.live_video_layout_standard
    }

    /**
     * Runs after the superclass constructor, and therefore after init(context), with the
     * constructor properties already assigned, so the type, colour, mute and danmaku flags read
     * here are the caller's values.
     */
    init {
        //增加自定义的全屏和退出全屏图标
        GSYVideoType.setShowType(GSYVideoType.SCREEN_TYPE_DEFAULT)
        setEnlargeImageRes(R.mipmap.full_screen)
        setShrinkImageRes(R.mipmap.exit_full_screen)
        IjkPlayerManager.setLogLevel(IjkMediaPlayer.IJK_LOG_SILENT)
        videoPlayerSp=context.getSharedPreferences("videoPlayer", Context.MODE_PRIVATE);
        // The option list is assigned to the shared GSYVideoManager instance, replacing whatever
        // list was there, so constructing any LivingVideoPlayer resets it.
        val options=mutableListOf<VideoOptionModel>();
        val videoOptionModel = VideoOptionModel(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "mediacodec", 0);//开启硬解码1 ，关闭0
        val videoOptionModel1 = VideoOptionModel(
            IjkMediaPlayer.OPT_CATEGORY_FORMAT,
            "rtsp_transport",
                "tcp"
        );
        val videoOptionModel2 = VideoOptionModel(
            IjkMediaPlayer.OPT_CATEGORY_FORMAT,
            "rtsp_flags",
                "prefer_tcp"
        );

        // start-on-prepared 此选项可以理解为prepareAsync() 准备时，是否直接播放的开关

        val  videoOptionModel3 = VideoOptionModel(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "packet-buffering", 0);
        val  videoOptionModel4 = VideoOptionModel(IjkMediaPlayer.OPT_CATEGORY_FORMAT, "analyzeduration",1);
        val  videoOptionModel5 = VideoOptionModel(IjkMediaPlayer.OPT_CATEGORY_FORMAT, "analyzemaxduration",1);
        val  videoOptionModel6 = VideoOptionModel(IjkMediaPlayer.OPT_CATEGORY_FORMAT, "flush_packets",1);
        val  videoOptionModel7 = VideoOptionModel(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "framedrop", 30);
        val  videoOptionModel8 = VideoOptionModel(IjkMediaPlayer.OPT_CATEGORY_FORMAT, "fflags", "nobuffer");
        val  videoOptionModel9 = VideoOptionModel(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "mediacodec-auto-rotate", 0);
        val  videoOptionModel10 = VideoOptionModel(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "mediacodec-handle-resolution-change", 0);
        val  videoOptionModel11 = VideoOptionModel(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "fps", 30);
        val  videoOptionModel12 = VideoOptionModel(IjkMediaPlayer.OPT_CATEGORY_CODEC, "skip_loop_filter", 48);
        val  videoOptionModel13 = VideoOptionModel(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "infbuf", 1);
        val  videoOptionModel14 = VideoOptionModel(IjkMediaPlayer.OPT_CATEGORY_FORMAT, "max-buffer-size", 1024);
        val  videoOptionModel15 = VideoOptionModel(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "min-frames", 3);
        val  videoOptionModel16 = VideoOptionModel(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "start-on-prepared", 1);// 0,prepare async, not start play; 1, prepare async and start play
        val  videoOptionModel17 = VideoOptionModel(IjkMediaPlayer.OPT_CATEGORY_FORMAT, "probesize", "4096");// 探测大小
        val  videoOptionModel18 = VideoOptionModel(IjkMediaPlayer.OPT_CATEGORY_FORMAT, "enable-accurate-seek", "1");
        options.add(videoOptionModel);
        options.add(videoOptionModel3)
        options.add(videoOptionModel4)
        options.add(videoOptionModel5)
        options.add(videoOptionModel6)
        options.add(videoOptionModel7)
        options.add(videoOptionModel8)
        options.add(videoOptionModel9)
        options.add(videoOptionModel10)
        options.add(videoOptionModel11)
        options.add(videoOptionModel12)
        options.add(videoOptionModel13)
        options.add(videoOptionModel14)
        options.add(videoOptionModel15)
        options.add(videoOptionModel16)
        options.add(videoOptionModel17)
        options.add(videoOptionModel18)
        GSYVideoManager.instance().optionModelList=options

        // Mute goes first so the keyed manager has the right mute flag before any playback;
        // progress styling, the danmaku context and the starting resolution follow.
        syncMuteStatus();
        initProgressBar(mProgressBar, mBottomProgressBar);
        initDanmakuView();
        initResolutionUrls();
        // Live and TV streams have no meaningful duration, so the time labels and progress bars
        // stay hidden from the start. This runs here, as init() runs before the type is set.
        if(mVideoPlayerType==FzPlayerType.LIVE || mVideoPlayerType==FzPlayerType.TV){
            hideTimeAndProgressBar();
        }
    }

    /**
     * Called from the superclass constructor, so it runs before this class's property initializers
     * and init block; at that point constructor properties such as mute still hold their JVM
     * defaults, which is why the click handlers below read mute and isDanmakuOn only when clicked.
     */
    protected override fun init(context: Context) {
        super.init(context)

        muteV = findViewById(R.id.mute)
        tvLiveStatus = findViewById(R.id.tvLiveStatus)
        tvLiveStatusAlways = findViewById(R.id.tvLiveStatusAlways)
        danmakuSwitch = findViewById(R.id.danmakuSwitch)
        mDanmakuView = findViewById(R.id.danmakuView)
        resolutionView = findViewById(R.id.resolution)
        resolutionView?.setOnClickListener {
            changeResolution();
        }

        // Flips mute, updates the icon and the keyed manager together, then reports the new value;
        // the same three steps are done by syncMuteStatus when the value comes from elsewhere.
        muteV?.setOnClickListener(View.OnClickListener {
            if (mute) {
                muteV?.setImageResource(R.mipmap.unmute)
                CustomManager.getCustomManager(getKey()).setNeedMute(false)
                mute=false;
            } else {
                muteV?.setImageResource(R.mipmap.mute)
                CustomManager.getCustomManager(getKey()).setNeedMute(true)
                mute=true;
            }
            onMuteChangedListener?.onMuteChanged(mute);
        })

        // Toggles only visibility of the danmaku layer; queued danmaku keep their times and are
        // not removed.
        danmakuSwitch?.setOnClickListener {
            isDanmakuOn = !isDanmakuOn
            if (isDanmakuOn) {
                danmakuSwitch?.setImageResource(R.mipmap.danmaku_on);
                mDanmakuView?.show()
            } else {
                danmakuSwitch?.setImageResource(R.mipmap.danmaku_off);
                mDanmakuView?.hide()
            }
        }
    }

    /**
     * Only picks currentResolution and never starts playback; a null list leaves currentResolution
     * untouched.
     */
    private fun initResolutionUrls(){
        val segment: List<ResolutionUrl> = resolutionUrls ?: return
        // Prefers the entry marked isDefault, else the first one; an empty list picks none.
        currentResolution= segment.find { it.isDefault } ?: segment.getOrNull(0);
        if (currentResolution?.url.isNullOrEmpty()||currentResolution?.url=="null") {
            return
        }
    }

    /**
     * Replays the full set through setUpDanMakus, which routes it to the full-screen copy when one
     * is showing; an empty set does nothing.
     */
    fun reSetDanMakus(){
        if(allDanmakus.isNotEmpty()){
            setUpDanMakus(allDanmakus);
        }
    }

    /**
     * super runs first so getCurrentState() already reflects the new state when the buffering
     * check is made.
     */
    override fun setStateAndUi(state: Int) {
        super.setStateAndUi(state)
        if(getCurrentState()==CURRENT_STATE_PLAYING_BUFFERING_START){
            onVideoStartBufferListener?.onVideoStartBuffer();
        }
    }

    /**
     * 初始化弹幕
     */
    private fun initDanmakuView() {
        // With danmaku disabled both the view and its switch are hidden and no context is built,
        // which makes addDanmaku a no-op.
        if (!danmakuEnable) {
            mDanmakuView?.visibility = View.GONE
            danmakuSwitch?.visibility = View.GONE
            return
        } else {
            mDanmakuView?.visibility = View.VISIBLE
            danmakuSwitch?.visibility = View.VISIBLE
        }
        // Later calls, as from the full-screen sync methods, only update visibility and keep the
        // existing context, parser and callback.
        if (danmakuContext != null) return;
        // 设置最大显示行数
        val maxLinesPair: MutableMap<Int, Int> = HashMap()
        // At most 5 rows of right-to-left scrolling danmaku are drawn at once; overlap prevention
        // below covers scrolling and fixed-top types.
        maxLinesPair[BaseDanmaku.TYPE_SCROLL_RL] = 5 // 滚动弹幕最大显示5行

        // 设置是否禁止重叠
        val overlappingEnablePair: MutableMap<Int, Boolean> = HashMap()
        overlappingEnablePair[BaseDanmaku.TYPE_SCROLL_RL] = true
        overlappingEnablePair[BaseDanmaku.TYPE_FIX_TOP] = true
        val cacheStufferAdapter = DanamakuAdapter(mDanmakuView)
        // 初始化弹幕显示
        danmakuContext = DanmakuContext.create()
        danmakuContext?.setDanmakuStyle(IDisplayer.DANMAKU_STYLE_STROKEN, 3f)?.setDuplicateMergingEnabled(false)?.setScrollSpeedFactor(1.2f)?.setScaleTextSize(1.2f)
            ?.setCacheStuffer(SpannedCacheStuffer(), cacheStufferAdapter) // 图文混排使用SpannedCacheStuffer
            ?.setMaximumLines(maxLinesPair)?.preventOverlapping(overlappingEnablePair)
        // The initial parser reads the bundled raw comments resource; runtime text is added
        // afterwards through addDanmaku.
        val parser: BaseDanmakuParser = DanmakuParserFactory.createParser(resources.openRawResource(R.raw.comments))
        mDanmakuView?.setCallback(object : DrawHandler.Callback {
            override fun updateTimer(timer: DanmakuTimer) {
            }

            // With cycling on, each time drawing finishes the whole of allDanmakus is queued
            // again, so the set loops for as long as playback runs.
            override fun drawingFinished() {
                if(isDanmakuCycle){
                    setUpDanMakus(allDanmakus);
                }
            }

            // Removes the first list entry equal to the shown text, so with duplicate texts each
            // display removes only one copy; what remains in danmakus is what the full-screen sync
            // replays.
            override fun danmakuShown(danmaku: BaseDanmaku) {
                danmakus.remove(danmaku.text.toString());
            }

            // Drawing starts as soon as the view reports prepared, without waiting for video
            // playback.
            override fun prepared() {
                mDanmakuView?.start()
            }
        })
        mDanmakuView?.prepare(parser, danmakuContext)
        mDanmakuView?.enableDanmakuDrawingCache(true)
    }


    /**
     * 切换地址
     */
    fun switchUrl(url:String){
        // Empty input and the literal text "null" are both treated as no URL and leave playback
        // unchanged.
        if(url.isEmpty()||url=="null"){
            return;
        }
        // The keyed manager is paused and its surface released before setUp so the new stream does
        // not render into the old surface.
        CustomManager.getCustomManager(getKey()).pause();
        if(CustomManager.getCustomManager(getKey()).getCurPlayerManager() != null){
            CustomManager.getCustomManager(getKey()).getCurPlayerManager().releaseSurface();
        }
        // While full screen the copy is the visible player, so it is the one re-set and started;
        // this instance is the fallback when no copy is recorded.
        var player = this;
        if (isIfCurrentIsFullscreen()) {
            player = fullScreenVideoPlayer ?: this;
        }
        // Zeroing mSaveChangeViewTIme resets the library's saved change-view timestamp before the
        // new source is set up.
        mSaveChangeViewTIme=0;
        player.setUp(url, true, mCachePath, mTitle);
        player.startPlayLogic();
        player.mTitleTextView?.visibility = View.INVISIBLE;
    }

    /**
     * 切换分辨率地址
     */
    fun switchResolutionUrls(_resolutionUrls:List<ResolutionUrl>?){
        // A null or empty list is ignored and leaves the current resolution and stream as they
        // are.
        var segment: List<ResolutionUrl> = _resolutionUrls ?: return
        if(segment.isEmpty()) return
        var player = this;
        if (isIfCurrentIsFullscreen()) {
            player = fullScreenVideoPlayer ?: this;
        }

        // Keeps the same resolution name across a new list when possible; for example with current
        // "720p" and a new list [480p, 720p], 720p is kept, otherwise the isDefault entry or else
        // index 0 is chosen.
        var currentName=player.currentResolution?.resolution;
        var resolution=if(currentName.isNullOrEmpty()) null else segment.find { it.resolution == currentName };
        player.currentResolution= resolution ?: segment.find { it.isDefault } ?: segment.get(0)
        // The choice is already stored on the player when this returns, but neither the list nor
        // the stream is changed for an empty or "null" URL.
        if (player.currentResolution?.url.isNullOrEmpty()||player.currentResolution?.url=="null") {
            return;
        }
        // Inside apply below, url is the chosen ResolutionUrl's own url property, not a field of
        // the player.
        player.resolutionUrls=_resolutionUrls;
        player.currentResolution?.apply {
            CustomManager.getCustomManager(getKey()).pause();
            if(CustomManager.getCustomManager(getKey()).getCurPlayerManager() != null){
                CustomManager.getCustomManager(getKey()).getCurPlayerManager().releaseSurface();
            }
            mSaveChangeViewTIme=0;
            player.setUp(url, true, mCachePath, mTitle);
            player.startPlayLogic();
            mTitleTextView?.visibility = View.INVISIBLE;
        }
    }

    /**
     * Set by resolveFullVideoShow to the full-screen copy and read whenever a public call should
     * act on whichever player is visible.
     */
    private var fullScreenVideoPlayer: LivingVideoPlayer?=null;

    /**
     * 设置弹幕
     */
    fun setUpDanMakus(datas: List<String>){
        // When danmaku is disabled the list is not even stored, so a later reSetDanMakus or cycle
        // has nothing to replay.
        if (!danmakuEnable) {
            return;
        }
        val fullWindowPlayer = getFullWindowPlayer();
        // When a different LivingVideoPlayer is in full window, the data goes only to it and this
        // instance's lists are left unchanged until the full-screen state is copied back.
        if (fullWindowPlayer != null && fullWindowPlayer is LivingVideoPlayer && fullWindowPlayer!=this) {
            fullWindowPlayer.initDanmakus(datas)
            fullWindowPlayer.allDanmakus = datas.toMutableList()

        }else{
            // toMutableList makes a new list, so later changes to the caller's list do not alter
            // the stored set.
            allDanmakus = datas.toMutableList();
            initDanmakus(datas)
        }
    }

    /**
     * Holds the most recent picker dialog so hideDialog can dismiss it before a new one is opened.
     */
    var switchVideoTypeDialog: SwitchVideoTypeDialog? = null  //切换清晰度对话框
    /**
     * 切换清晰度
     */
    private fun changeResolution() {
        // Without a resolution list there is nothing to pick, so no dialog is shown.
        if (resolutionUrls == null) {
            return;
        }
        hideDialog();
        switchVideoTypeDialog = SwitchVideoTypeDialog(context);
        var player = this;
        // The dialog lists resolution names in resolutionUrls order and marks the current name;
        // the callback's index indexes back into the same list.
        switchVideoTypeDialog?.initList("画质",resolutionUrls?.map { it.resolution },currentResolution?.resolution,{ index: Int ->
            var videoResolution = resolutionUrls?.get(index);
            var videoSwitchName = resolutionUrls?.get(index)?.resolution;
            // The entries are compared with equals; picking the current one only shows a toast.
            if (player.currentResolution != videoResolution) {//切换了清晰度
                // A switch is done only while playing or paused; in any other state the pick
                // changes neither the stream nor the label.
                if (mCurrentState == CURRENT_STATE_PLAYING || mCurrentState == CURRENT_STATE_PAUSE) {
                        // A null url becomes the text "null" through toString here.
                        var switchUrl=resolutionUrls?.get(index)?.url.toString();//switch resolution url
                        player.onVideoPause()

                        // The position is read before releasing the media player, so the new
                        // stream can resume at the same point through setSeekOnStart.
                        var currentPosition = mCurrentPosition //start time
                        player.gsyVideoManager?.releaseMediaPlayer()
                        cancelProgressTimer()
                        hideAllWidget()
                        // The new source is set up 500 ms after release on a Handler bound to the
                        // calling thread's looper, and the progress timer and widgets are cleared
                        // again once the new start is issued.
                        Handler().postDelayed(Runnable {
                            player.setUp(switchUrl, mCache, mCachePath, mTitle);
                            player.setSeekOnStart(currentPosition);
                            player.startPlayLogic();
                            cancelProgressTimer()
                            hideAllWidget()
                        }, 500);

                    // Labels and currentResolution are updated on this player and on the
                    // full-screen copy, so both agree whichever one is showing.
                    resolutionView?.text=videoSwitchName;
                    fullScreenVideoPlayer?.resolutionView?.text=videoSwitchName;

                    currentResolution=videoResolution;
                    fullScreenVideoPlayer?.currentResolution=videoResolution;
                }
            } else {
                Toast.makeText(player.context, "已经是 " + videoSwitchName, Toast.LENGTH_LONG).show();
            }
        });
        switchVideoTypeDialog?.show()
    }

    /**
     * Dismisses only when a dialog exists and is showing; otherwise does nothing.
     */
    private fun hideDialog(){
        if(switchVideoTypeDialog!=null&&switchVideoTypeDialog!!.isShowing){
            switchVideoTypeDialog!!.dismiss()
        }
    }

    /**
     * 设置弹幕
     */
    fun initDanmakus(datas: List<String>){
        // Replaces everything on screen: the view is cleared and danmakus becomes a fresh copy of
        // datas that danmakuShown then shrinks.
        if (!danmakuEnable) {
            return;
        }
        mDanmakuView?.removeAllDanmakus(false);
        danmakus = datas.toMutableList()
        // Entries are spaced 700 ms apart from the view's current time; at currentTime 5000 three
        // entries get 5000, 5700 and 6400.
        datas.forEachIndexed { index, danmaku ->
            val danmakuView = mDanmakuView
            addDanmaku(danmakuView, true, danmaku, (danmakuView?.currentTime ?: 1000L) + index * 700)
        }
    }

    /**
     * 增加一条弹幕 to stream
     */
    fun insertDanmaku(danmakuStr:String){
        // A single entry sent 700 ms after the current time and coloured as the viewer's own; it
        // is not added to danmakus or allDanmakus, so it is neither replayed by cycling nor
        // carried across full-screen changes.
        if (!danmakuEnable) {
            return;
        }
        val danmakuView = mDanmakuView
        addDanmaku(danmakuView, true, danmakuStr, (danmakuView?.currentTime ?: 1000L) + 700, true)
    }

    /**
     * 添加弹幕
     */
    private fun addDanmaku(danmakuView:DanmakuView?, islive:Boolean, danmakuStr:String, time:Long, isSelf:Boolean=false ) {
        // Returns silently when the context has not been built or the view is missing, so callers
        // need no checks of their own.
        val danmaku: BaseDanmaku = danmakuContext?.mDanmakuFactory?.createDanmaku(BaseDanmaku.TYPE_SCROLL_RL) ?: return
        if(danmakuView==null){
            return;
        }
        danmaku.text = danmakuStr
        // 上下左右的padding大小
        danmaku.padding = 10

        danmaku.priority = 0

        /*
         * 设置是否是"直播"弹幕。只是一个标志位，不会影响弹幕显示。
         */
        danmaku.isLive = islive

        danmaku.setTime(time)
        // Text size is 14 dp turned into pixels for the current screen density.
        danmaku.textSize = Utils.dip2px(mContext, 14f).toFloat()
        // The viewer's own entries from insertDanmaku are green; all others are white.
        danmaku.textColor =if(isSelf) Color.GREEN else Color.WHITE
        danmakuView.addDanmaku(danmaku)
    }

    /**
     * 弹幕onPause
     */
    fun danmakuOnPause() {
        // Pausing an unprepared view is skipped.
        mDanmakuView?.apply {
            if (mDanmakuView != null && mDanmakuView!!.isPrepared) {
                pause()
            }
        }
    }

    /**
     * 弹幕onResume
     */
    fun danmakuOnResume() {
        // Resumes only a prepared view that is actually paused, so calling this while drawing has
        // no effect.
        mDanmakuView?.apply {
            if (mDanmakuView != null && mDanmakuView!!.isPrepared) {
                if (mDanmakuView!!.isPaused) {
                    resume();
                }
            }
        }
    }

    override fun onVideoResume() {
        super.onVideoResume()
        this.danmakuOnResume();
    }

    /**
     * Video pause also pauses the danmaku timeline so entries stay in step with the frame shown.
     */
    override fun onVideoPause() {
        super.onVideoPause()
        this.danmakuOnPause();
    }

    private fun danmakuRelease() {
        mDanmakuView?.apply {
            if (mDanmakuView != null && mDanmakuView!!.isPrepared) {
                // Release happens once the view is prepared, whether paused or drawing.
                release()
            }
        }
    }

    /**
     * 初始化进度条颜色drawable
     * primaryColor主色
     */
    private fun initProgressBar(seekBar:SeekBar,progressBar:ProgressBar){
        // With no primary colour the library's default progress drawables stay; otherwise the
        // colour is a hex string without '#', and a malformed value makes Color.parseColor throw.
        if(primaryColor.isNullOrBlank()){
            return;
        }
        val progressDrawable = GradientDrawable()
        progressDrawable.cornerRadius = 5F
        progressDrawable.setColor(Color.parseColor("#"+primaryColor));
        // The left-anchored horizontal clip shows only the part of the fill its level allows,
        // drawn over the full-width grey track layer.
        val progressDrawablePressed:Drawable = ClipDrawable(progressDrawable, Gravity.LEFT, ClipDrawable.HORIZONTAL)
        //设置seekbar 底色后但不显示进度时就缺了一块背景
        val seekBarBg = GradientDrawable()
        seekBarBg.setColor(Color.parseColor("#cc999999"));
        seekBarBg.cornerRadius = 5F;
        val layerDrawable = LayerDrawable(arrayOf(seekBarBg,progressDrawablePressed));
        seekBar.progressDrawable = layerDrawable

        val progressDrawable1 = GradientDrawable()
        progressDrawable1.cornerRadius = 5F
        progressDrawable1.setColor(Color.parseColor("#"+primaryColor));
        val progressDrawablePressed1:Drawable = ClipDrawable(progressDrawable1, Gravity.LEFT, ClipDrawable.HORIZONTAL)
        //设置seekbar 底色后但不显示进度时就缺了一块背景
        val seekBarBg1 = GradientDrawable()
        seekBarBg1.setColor(Color.parseColor("#cc999999"));
        seekBarBg1.cornerRadius = 5F;
        // Only live-playback gets a coloured bottom progress bar; every other type gets a red
        // layer and a height of 0 in RelativeLayout params, so the bar takes no space.
        if(mVideoPlayerType==FzPlayerType.LIVE_PLAYBACK){
            progressBar?.progressDrawable = LayerDrawable(arrayOf(seekBarBg1,progressDrawablePressed1));
        }else{
            seekBarBg1.setColor(Color.RED);
            progressBar?.progressDrawable = LayerDrawable(arrayOf(seekBarBg1,seekBarBg1));
            progressBar?.layoutParams= RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,0)
        }
    }

    /**
     * 初始化直播标示
     *
     */
    private fun initLiveStatus(tv:TextView){
        // Builds a round dot 7 dp across in the primary colour and sets it as the left compound
        // drawable of tv; with no primary colour the label is left unchanged.
        if(primaryColor.isNullOrBlank()){
            return;
        }
        val liveDot = GradientDrawable()
        liveDot.shape=GradientDrawable.OVAL;
        liveDot.cornerRadius = Utils.dip2px(mContext,14F).toFloat();
        liveDot.colors= intArrayOf(Color.parseColor("#"+primaryColor),Color.parseColor("#"+primaryColor));
        liveDot.setSize(Utils.dip2px(mContext,7F),Utils.dip2px(mContext,7F));
        // setCompoundDrawables draws with the drawable's current bounds, so they are set from its
        // size first.
        liveDot.setBounds(0, 0, liveDot.minimumWidth, liveDot.minimumHeight);
        tv?.setCompoundDrawables(liveDot,null,null,null);
    }

    /**
     * The keyed manager receives the application context on every call before being returned, so
     * it never holds this view's activity context.
     */
    override fun getGSYVideoManager(): GSYVideoViewBridge {
        CustomManager.getCustomManager(getKey()).initContext(getContext().getApplicationContext())
        return CustomManager.getCustomManager(getKey())
    }

    protected override fun backFromFull(context: Context): Boolean {
        return CustomManager.backFromWindowFull(context, getKey())
    }

    /**
     * Releases the keyed videos first, then the danmaku view.
     */
    protected override fun releaseVideos() {
        CustomManager.releaseAllVideos(getKey())
        this.danmakuRelease();
    }

    protected override fun getFullId(): Int {
        return CustomManager.FULLSCREEN_ID
    }

    /**
     * The as cast throws if the library hands back any other player type.
     */
    public override fun startWindowFullscreen(context: Context, actionBar: Boolean, statusBar: Boolean): GSYBaseVideoPlayer {
        return super.startWindowFullscreen(context, actionBar, statusBar) as LivingVideoPlayer
    }

    /**
     * The small-window copy hides its start button and then drops the reference to it.
     */
    public override fun showSmallVideo(size: Point, actionBar: Boolean, statusBar: Boolean): GSYBaseVideoPlayer {
        val livingVideoPlayer = super.showSmallVideo(size, actionBar, statusBar) as LivingVideoPlayer
        livingVideoPlayer.mStartButton.visibility = View.GONE
        livingVideoPlayer.mStartButton = null
        return livingVideoPlayer
    }

    /**
     * The key is CustomManager.TAG followed by mPlayPosition and mPlayTag; position 3 with tag
     * "list" gives TAG + "3list". The unset checks only log, and a key is still returned.
     */
    fun getKey(): String {
        if (mPlayPosition == -22) {
            Debuger.printfError("${javaClass.simpleName} used getKey() ******* PlayPosition never set. ********")
        }
        if (TextUtils.isEmpty(mPlayTag)) {
            Debuger.printfError("${javaClass.simpleName} used getKey() ******* PlayTag never set. ********")
        }
        return CustomManager.TAG + mPlayPosition + mPlayTag
    }

    /**
     * 隐藏时间和进度条——直播和电视时使用
     */
    private fun hideTimeAndProgressBar(){
        // INVISIBLE keeps the views' layout space, so the bottom bar layout does not shift when
        // they are hidden.
        mProgressBar.visibility=View.INVISIBLE;
        mCurrentTimeTextView.visibility=View.INVISIBLE;
        mTotalTimeTextView.visibility=View.INVISIBLE;
        mBottomProgressBar.visibility=View.INVISIBLE;
    }

    /**
     * Locking hides every widget; unlocking only switches the icon and leaves them hidden until
     * the next tap.
     */
    override fun lockTouchLogic() {//锁屏方法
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
     * For LIVE and TV the drag-seek dialog is never shown; other types use the library's dialog.
     */
    override fun showProgressDialog(deltaX: Float, seekTime: String?, seekTimePosition: Long, totalTime: String?, totalTimeDuration: Long) {
        //点播拖动快进快退
        if(mVideoPlayerType==FzPlayerType.LIVE||mVideoPlayerType==FzPlayerType.TV){

        }else{
            super.showProgressDialog(
                deltaX,
                seekTime,
                seekTimePosition,
                totalTime,
                totalTimeDuration
            )
        }
    }

    /**
     * For LIVE and TV a release that ends a position drag skips super, so no seek is made; other
     * releases go through normally.
     */
    override fun touchSurfaceUp() {
        //点播拖动快进快退
        if((mVideoPlayerType==FzPlayerType.LIVE||mVideoPlayerType==FzPlayerType.TV)&&mChangePosition){
        }else{
            super.touchSurfaceUp()
        }
    }

    /**
     * Only the playing state shows the pause icon; error and every other state show play.
     */
    override fun updateStartImage() {
        if (mStartButton is ImageView) {
            val imageView = mStartButton as ImageView
            when (mCurrentState) {
                CURRENT_STATE_PLAYING -> imageView.setImageResource(R.mipmap.pause)
                CURRENT_STATE_ERROR -> imageView.setImageResource(R.mipmap.play)
                else -> imageView.setImageResource(R.mipmap.play)
            }
        }
    }

    /**
     * Entry point for an external single tap: toggles the controls, then calls restartTimerTask.
     */
    fun onTap(){
        onClickUiToggle(null)
        restartTimerTask();
    }

    /**
     * Entry point for an external double tap, passed to the library handler with no event.
     */
    fun onDoubleTap(){
        touchDoubleUp(null);
    }

    fun getTopContainer():View{
        return mTopContainer;
    }

    /**
     * A null title is stored as an empty string; it is shown from the next setUp, which passes
     * mTitle.
     */
    public fun setTitle(title:String?){
        mTitle= title ?:""
    }

     override fun setViewShowState(view: View?, visibility: Int) {
         // Outside full screen the listener hears only real changes of the bottom bar, read before
         // super changes its visibility: hidden to visible reports true, visible to INVISIBLE or
         // GONE reports false.
         if (view == mBottomContainer && !mIfCurrentIsFullscreen) {
             var currentVisibility = mBottomContainer.visibility
             if (currentVisibility != View.VISIBLE && visibility == View.VISIBLE) { //底部栏不可见，正要显示时
                 mOnBottomBarVisibleListener?.onVisible(true);
             } else if (currentVisibility == View.VISIBLE && (visibility == View.INVISIBLE || visibility == View.GONE)) { //底部栏可见，正要隐藏时
                 mOnBottomBarVisibleListener?.onVisible(false);
             }
         }
         // For LIVE and TV the time labels and progress bars are hidden again after every bottom
         // bar change.
         if(view == mBottomContainer && (mVideoPlayerType==FzPlayerType.LIVE|| mVideoPlayerType==FzPlayerType.TV)){
                super.setViewShowState(view, visibility);
                hideTimeAndProgressBar();
         }else{
                super.setViewShowState(view, visibility);

         }
     }

    override fun onClickUiToggle(e: MotionEvent?) {
        super.onClickUiToggle(e)
    }


    /**
     * Mute is pushed to the manager before super handles the prepared event.
     */
    override fun onPrepared() {
        syncMuteStatus();
        super.onPrepared()
    }

    /**
     * super builds the full-screen view first; the block then copies this player's type, status
     * label, colour, listeners, mute, danmaku and resolution state onto the copy.
     */
    override fun resolveFullVideoShow(context: Context?, gsyVideoPlayer: GSYBaseVideoPlayer?, frameLayout: FrameLayout?) {
        super.resolveFullVideoShow(context, gsyVideoPlayer, frameLayout)
        if (gsyVideoPlayer is LivingVideoPlayer) {
            val gsyLiveVideoPlayer = gsyVideoPlayer
            // LIVE and TV copies hide times and progress; any other type, VIDEO included, is given
            // type TV in the copy.
            when (mVideoPlayerType) {
                FzPlayerType.LIVE -> {
                    gsyLiveVideoPlayer.hideTimeAndProgressBar()
                    gsyLiveVideoPlayer.mVideoPlayerType = FzPlayerType.LIVE;
                    // liveStatusMode 0 uses tvLiveStatus and 2 uses tvLiveStatusAlways; any other
                    // value shows neither. The dot takes this player's colour, as the copy's is
                    // set only below.
                    if (liveStatusMode == 0) {
                        gsyLiveVideoPlayer.tvLiveStatus?.visibility = View.VISIBLE
                        gsyLiveVideoPlayer.tvLiveStatus?.text = tvLiveStatus?.text?:""
                        gsyLiveVideoPlayer.tvLiveStatus?.apply {
                            initLiveStatus(this);
                        }
                    } else if (liveStatusMode == 2) {
                        gsyLiveVideoPlayer.tvLiveStatusAlways?.visibility = View.VISIBLE
                        gsyLiveVideoPlayer.tvLiveStatusAlways?.text = tvLiveStatusAlways?.text?:""
                        gsyLiveVideoPlayer.tvLiveStatusAlways?.apply {
                            initLiveStatus(this);
                        }
                    }
                    // The copy takes this player's colour and restyles its own progress bars with
                    // it.
                    gsyLiveVideoPlayer.apply {
                        primaryColor=this@LivingVideoPlayer.primaryColor;
                        initProgressBar(mProgressBar,mBottomProgressBar);
                    }
                }
                FzPlayerType.LIVE_PLAYBACK-> {
                    gsyLiveVideoPlayer.mVideoPlayerType = FzPlayerType.LIVE_PLAYBACK;
                    // Live-playback labels get the white dot drawable instead of the coloured one,
                    // with bounds set because setCompoundDrawables needs them.
                    val drawable = resources.getDrawable(R.drawable.white_dot)
                    drawable.setBounds(0, 0, drawable.minimumWidth, drawable.minimumHeight)
                    if (liveStatusMode == 0) {
                        gsyLiveVideoPlayer.tvLiveStatus?.visibility = View.VISIBLE
                        gsyLiveVideoPlayer.tvLiveStatus?.setCompoundDrawables(drawable, null, null, null)
                        gsyLiveVideoPlayer.tvLiveStatus?.text = tvLiveStatus?.text?:""
                    } else if (liveStatusMode == 2) {
                        gsyLiveVideoPlayer.tvLiveStatusAlways?.visibility = View.VISIBLE
                        gsyLiveVideoPlayer.tvLiveStatusAlways?.setCompoundDrawables(drawable, null, null, null)
                        gsyLiveVideoPlayer.tvLiveStatusAlways?.text = tvLiveStatusAlways?.text?:""
                    }
                    gsyLiveVideoPlayer.apply {
                        primaryColor=this@LivingVideoPlayer.primaryColor;
                        initProgressBar(mProgressBar,mBottomProgressBar);
                    }
                }
                FzPlayerType.TV->{
                    gsyLiveVideoPlayer.hideTimeAndProgressBar()
                    gsyLiveVideoPlayer.mVideoPlayerType = FzPlayerType.TV;
                    gsyLiveVideoPlayer.tvLiveStatus?.visibility = View.GONE  //不显示直播
                    gsyLiveVideoPlayer.apply {
                        primaryColor=this@LivingVideoPlayer.primaryColor;
                        initProgressBar(mProgressBar,mBottomProgressBar);
                    }
                }
                else->{
                    gsyLiveVideoPlayer.hideTimeAndProgressBar()
                    gsyLiveVideoPlayer.mVideoPlayerType = FzPlayerType.TV;
                    gsyLiveVideoPlayer.tvLiveStatus?.visibility = View.GONE  //不显示直播
                    gsyLiveVideoPlayer.apply {
                        primaryColor=this@LivingVideoPlayer.primaryColor;
                        initProgressBar(mProgressBar,mBottomProgressBar);
                    }
                }
            }
            // Danmaku settings must be copied before initDanmakuView runs on the copy, because
            // that call decides visibility and context from danmakuEnable.
            gsyLiveVideoPlayer.apply {
                onVideoStartBufferListener=this@LivingVideoPlayer.onVideoStartBufferListener;

                danmakuEnable=this@LivingVideoPlayer.danmakuEnable;

                mute=this@LivingVideoPlayer.mute;
                syncMuteStatus();

                onMuteChangedListener=this@LivingVideoPlayer.onMuteChangedListener;

                // With cycling on, both players hold the same allDanmakus list object, not a copy.
                if (this@LivingVideoPlayer.isDanmakuCycle) {
                    allDanmakus = this@LivingVideoPlayer.allDanmakus;
                }
                initDanmakuView();
                syncDanmakuStatus(this@LivingVideoPlayer.isDanmakuOn);
                //清晰度
                this@LivingVideoPlayer.fullScreenVideoPlayer = gsyLiveVideoPlayer;
                resolutionUrls = this@LivingVideoPlayer.resolutionUrls;//有清晰度切换
                currentResolution = this@LivingVideoPlayer.currentResolution;
                // The resolution label shows only with a current entry and more than one URL; two
                // URLs show it, one hides it.
                if(currentResolution!=null&&(resolutionUrls?.size?:0)>1){
                    resolutionView?.text = currentResolution?.resolution;
                    resolutionView?.visibility=VISIBLE;
                }else{
                    resolutionView?.visibility=GONE;
                }
                //单次弹幕
                mDanmakuView?.postDelayed({
                    // Runs 700 ms later on the copy's danmaku view: it matches pause or resume to
                    // this player's state, then replays this player's not-yet-shown entries or,
                    // with cycling on, the full set.
                    if (this@LivingVideoPlayer.mCurrentState == CURRENT_STATE_PAUSE) {
                        gsyLiveVideoPlayer.mDanmakuView?.pause()
                    } else {
                        gsyLiveVideoPlayer.mDanmakuView?.resume()
                    }

                    if (this@LivingVideoPlayer.danmakus.isNotEmpty()) {
                        gsyLiveVideoPlayer.initDanmakus(this@LivingVideoPlayer.danmakus)
                    } else if (this@LivingVideoPlayer.isDanmakuCycle) {
                        gsyLiveVideoPlayer.setUpDanMakus( gsyLiveVideoPlayer.allDanmakus);
                    }
                }, 700)
            }
        }
    }

    // 退出全屏时同步弹幕、清晰度、静音等状态
    override fun resolveNormalVideoShow(oldF: View?, vp: ViewGroup?, gsyVideoPlayer: GSYVideoPlayer?) {
            // Syncing runs before super so this player's state is settled before it is shown
            // again.
            if (gsyVideoPlayer is LivingVideoPlayer) {
                val gsyLiveVideoPlayer = gsyVideoPlayer
                // The copy's remaining entries are captured now; the delayed block below uses this
                // local list, not the field.
                val danmakus = gsyLiveVideoPlayer.danmakus;
                //弹幕状态
                syncDanmakuStatus(gsyLiveVideoPlayer.isDanmakuOn)

                // With cycling on, the copy's full set replaces this player's.
                if (isDanmakuCycle) {
                    allDanmakus = gsyLiveVideoPlayer.allDanmakus;
                }
                // This player takes the copy's danmaku flag before re-running initDanmakuView, so
                // visibility follows any change made in full screen.
                danmakuEnable=gsyLiveVideoPlayer.danmakuEnable;
                initDanmakuView();
                //隐藏清晰度标示
                gsyLiveVideoPlayer.resolutionView?.visibility=View.GONE
                //清晰度
                currentResolution=gsyLiveVideoPlayer.currentResolution;
                // The resolution list and the selected entry return from the copy, so a switch
                // made in full screen stays in effect.
                resolutionUrls=gsyLiveVideoPlayer.resolutionUrls;//有清晰度切换
                mute=gsyLiveVideoPlayer.mute;
                tvLiveStatus?.apply {
                    setText(gsyLiveVideoPlayer.tvLiveStatus?.text);
                }
                tvLiveStatusAlways?.apply {
                    setText(gsyLiveVideoPlayer.tvLiveStatusAlways?.text);
                }
                // Mute was copied back just above, so the icon and the keyed manager now follow
                // the full-screen choice.
                syncMuteStatus();
                //call super
                super.resolveNormalVideoShow(oldF, vp, gsyVideoPlayer)
                // After 700 ms the view is paused and cleared, entries are re-added, and only then
                // is it paused or resumed to match playback, so entries do not run ahead while
                // paused.
                mDanmakuView?.apply {
                    postDelayed({
                        mDanmakuView?.pause()
                        //单次弹幕不需要保存退出全屏前的
                        mDanmakuView?.removeAllDanmakus(false);
                        // Leftover entries from full screen take priority; the full set replays
                        // only when none remain and cycling is on.
                        if (danmakus.isNotEmpty()) {
                            this@LivingVideoPlayer.initDanmakus(danmakus)
                        } else if (isDanmakuCycle) {
                             this@LivingVideoPlayer.setUpDanMakus(allDanmakus);
                        }
                    if (this@LivingVideoPlayer.getCurrentState() == CURRENT_STATE_PAUSE) {
                        mDanmakuView?.pause()
                    } else {
                        mDanmakuView?.resume()
                    }
                }, 700)
            }
            }else{
            // A non-LivingVideoPlayer copy has no state to bring back, so only the library
            // handling runs.
            super.resolveNormalVideoShow(oldF, vp, gsyVideoPlayer)
        }
    }

    /**
     * Reads the manager position; an exception gives 0, and a 0 reading falls back to the cached
     * mCurrentPosition, for example 42000 ms after the media player is released.
     */
    fun getCurrentPosition():Int{
        var position=0;
        try{
            position= gsyVideoManager?.currentPosition?.toInt() ?: 0;
        }catch (e:Exception){
            e.printStackTrace();
            return 0;
        }
        if (position == 0 && mCurrentPosition > 0) {
            return mCurrentPosition.toInt()
        }
        return position;
    }

    /**
     * 退出全屏
     */
    override fun onBackFullscreen() {
        // After leaving full screen both status labels on this player are hidden.
        super.onBackFullscreen()
        tvLiveStatus?.visibility = View.GONE
        tvLiveStatusAlways?.visibility = View.GONE
    }

    /**
     * With auto full by size, landscape is locked only for non-vertical videos; otherwise the
     * mLockLand setting decides.
     */
    override fun isLockLandByAutoFullSize(): Boolean {
        return if (isAutoFullWithSize) !isVerticalVideo else mLockLand
    }

    /**
     * mute 状态设置处理
     */
    private fun syncMuteStatus() {
        // The keyed manager and the icon are set from the same mute value, so they cannot disagree
        // after this call.
        CustomManager.getCustomManager(getKey()).setNeedMute(mute);
        if (mute) {
            muteV?.setImageResource(R.mipmap.mute)
        } else {
            muteV?.setImageResource(R.mipmap.unmute)
        }
    }

    /**
     * 弹幕状态设置处理
     */
    fun syncDanmakuStatus(enable:Boolean){
        // Sets the state directly rather than toggling, so the full-screen sync can force a known
        // value.
        isDanmakuOn=enable;
        if (isDanmakuOn) {
            danmakuSwitch?.setImageResource(R.mipmap.danmaku_on);
            mDanmakuView?.show()
        } else {
            danmakuSwitch?.setImageResource(R.mipmap.danmaku_off);
            mDanmakuView?.hide()
        }
    }

    /**
     * 回放播放结束时只显示完成界面
     */
    override fun onAutoCompletion() {
        // Live-playback skips the library's completion handling and only shows the completion UI
        // and reports to the callback; other types keep the default behaviour.
        if (mVideoPlayerType == FzPlayerType.LIVE_PLAYBACK) {
            setStateAndUi(CURRENT_STATE_AUTO_COMPLETE)
            changeUiToComplete()
            // The callback fires only when a callback is set and this player is the current media
            // listener.
            if (mVideoAllCallBack != null && isCurrentMediaListener()) {
                mVideoAllCallBack.onAutoComplete(mOriginUrl, mTitle, this)
            }
        } else {
            super.onAutoCompletion()
        }
    }

    /**
     * Shows the top bar, bottom bar, start button and thumbnail and hides loading and the bottom
     * progress bar; the lock icon appears only in full screen when mNeedLockFull is set.
     */
    private fun changeUiToComplete() {
        setViewShowState(mTopContainer, View.VISIBLE)
        setViewShowState(mBottomContainer, View.VISIBLE)
        setViewShowState(mStartButton, View.VISIBLE)
        setViewShowState(mLoadingProgressBar, View.INVISIBLE)
        setViewShowState(mThumbImageViewLayout, View.VISIBLE)
        setViewShowState(mBottomProgressBar, View.INVISIBLE)
        setViewShowState(mLockScreen, if (mIfCurrentIsFullscreen && mNeedLockFull) View.VISIBLE else View.GONE)
        if (mLoadingProgressBar is ENDownloadView) {
            (mLoadingProgressBar as ENDownloadView).reset()
        }
        // The state is already AUTO_COMPLETE, so updateStartImage shows the play icon.
        updateStartImage()
    }

    /**
     * 更新直播状态文字
     */
    fun updateLiveStateText(stateText:String?){
        // Targets the full-screen copy while full screen, so the visible labels change.
        var player=this;
        if(isIfCurrentIsFullscreen()){
            player= fullScreenVideoPlayer?:this;
        }
        // A null text and the literal text "null" are ignored and leave the labels unchanged.
        if(stateText==null||stateText=="null"){
            return;
        }
        //播放器设置
        player.tvLiveStatus?.text =stateText
        player.tvLiveStatusAlways?.text =stateText
    }

    /**
     * Notified by setViewShowState only outside full screen, with true when the bottom bar appears
     * and false when it hides.
     */
    var mOnBottomBarVisibleListener: OnBottomBarVisibleListener?=null;
}
