// Stand-in for GSYVideoPlayer (a player framework over a native decoder, not served here): the
// player view. The (Context) constructor inflates getLayoutId() into it and calls init(context),
// which finds the standard views by their ids; playback goes through the manager that
// getGSYVideoManager() names, and the VideoAllCallBack hears of it. Full screen shows a copy made
// through the player class's (Context) constructor in the activity's content, under getFullId().
package com.shuyu.gsyvideoplayer.video.base;

import android.app.Activity;
import android.content.Context;
import android.graphics.Point;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;

import com.shuyu.gsyvideoplayer.GSYVideoManager;
import com.shuyu.gsyvideoplayer.R;
import com.shuyu.gsyvideoplayer.listener.GSYMediaPlayerListener;
import com.shuyu.gsyvideoplayer.listener.VideoAllCallBack;
import com.shuyu.gsyvideoplayer.utils.CommonUtil;

import java.io.File;
import java.util.Map;

public abstract class GSYBaseVideoPlayer extends FrameLayout implements GSYMediaPlayerListener, SeekBar.OnSeekBarChangeListener {
    public static final int CURRENT_STATE_NORMAL = 0;
    public static final int CURRENT_STATE_PREPAREING = 1;
    public static final int CURRENT_STATE_PLAYING = 2;
    public static final int CURRENT_STATE_PLAYING_BUFFERING_START = 3;
    public static final int CURRENT_STATE_PAUSE = 5;
    public static final int CURRENT_STATE_AUTO_COMPLETE = 6;
    public static final int CURRENT_STATE_ERROR = 7;

    protected Context mContext;
    protected int mCurrentState = -1;
    protected int mBackUpPlayingBufferState = -1;
    protected int mPlayPosition = -22;
    protected String mPlayTag = "";
    protected String mOriginUrl;
    protected String mUrl;
    protected String mTitle = "";
    protected boolean mCache;
    protected File mCachePath;
    protected Map<String, String> mMapHeadData;
    protected boolean mLooping;
    protected float mSpeed = 1f;
    protected long mSeekOnStart = -1;
    protected long mCurrentPosition;
    protected long mSaveChangeViewTIme;
    protected boolean mIfCurrentIsFullscreen;
    protected boolean mLockLand;
    protected boolean mAutoFullWithSize;
    protected boolean mNeedLockFull;
    protected boolean mLockCurScreen;
    protected boolean mChangePosition;
    protected boolean mIsTouchWiget = true;
    protected boolean mRotateViewAuto = true;
    protected boolean mShowFullAnimation = true;
    protected boolean mReleaseWhenLossAudio = true;
    protected int mEnlargeImageRes = -1;
    protected int mShrinkImageRes = -1;
    protected int mDismissControlTime = 2500;
    protected VideoAllCallBack mVideoAllCallBack;

    protected View mStartButton;
    protected TextView mTitleTextView;
    protected ViewGroup mTopContainer;
    protected ViewGroup mBottomContainer;
    protected SeekBar mProgressBar;
    protected ProgressBar mBottomProgressBar;
    protected TextView mCurrentTimeTextView;
    protected TextView mTotalTimeTextView;
    protected View mLoadingProgressBar;
    protected ViewGroup mThumbImageViewLayout;
    protected ImageView mLockScreen;
    protected ImageView mBackButton;
    protected ImageView mFullscreenButton;
    protected ViewGroup mTextureViewContainer;

    private final Runnable dismissControlTask = this::hideAllWidget;
    private final Runnable progressTask = new Runnable() {
        @Override
        public void run() {
            setTextAndProgress();
            if (mCurrentState == CURRENT_STATE_PLAYING) {
                postDelayed(this, 300);
            }
        }
    };

    public GSYBaseVideoPlayer(Context context) {
        super(context);
        init(context);
    }

    public abstract int getLayoutId();

    protected void init(Context context) {
        mContext = context;
        View.inflate(context, getLayoutId(), this);
        mStartButton = findViewById(R.id.start);
        mTitleTextView = findViewById(R.id.title);
        mTopContainer = findViewById(R.id.layout_top);
        mBottomContainer = findViewById(R.id.layout_bottom);
        mProgressBar = findViewById(R.id.progress);
        mBottomProgressBar = findViewById(R.id.bottom_progressbar);
        mCurrentTimeTextView = findViewById(R.id.current);
        mTotalTimeTextView = findViewById(R.id.total);
        mLoadingProgressBar = findViewById(R.id.loading);
        mThumbImageViewLayout = findViewById(R.id.thumb);
        mLockScreen = findViewById(R.id.lock_screen);
        mBackButton = findViewById(R.id.back);
        mFullscreenButton = findViewById(R.id.fullscreen);
        mTextureViewContainer = findViewById(R.id.surface_container);
        mStartButton.setOnClickListener(v -> clickStartIcon());
        mFullscreenButton.setOnClickListener(v -> {
            if (mIfCurrentIsFullscreen) {
                backFromFull(getContext());
            } else {
                startWindowFullscreen(getContext(), true, true);
            }
        });
        mLockScreen.setOnClickListener(v -> lockTouchLogic());
        mProgressBar.setOnSeekBarChangeListener(this);
        mTextureViewContainer.setOnClickListener(v -> onClickUiToggle(null));
    }

    // ---- the source and the manager ----

    public boolean setUp(String url, boolean cacheWithPlay, File cachePath, String title) {
        mOriginUrl = url;
        mUrl = url;
        mCache = cacheWithPlay;
        mCachePath = cachePath;
        mTitle = title == null ? "" : title;
        mTitleTextView.setText(mTitle);
        setStateAndUi(CURRENT_STATE_NORMAL);
        return true;
    }

    public void setMapHeadData(Map<String, String> mapHeadData) { mMapHeadData = mapHeadData; }
    public void setLooping(boolean looping) { mLooping = looping; }
    public void setSeekOnStart(long seekOnStart) { mSeekOnStart = seekOnStart; }
    public void setVideoAllCallBack(VideoAllCallBack callBack) { mVideoAllCallBack = callBack; }
    public void setEnlargeImageRes(int res) { mEnlargeImageRes = res; mFullscreenButton.setImageResource(res); }
    public void setShrinkImageRes(int res) { mShrinkImageRes = res; }
    public void setIsTouchWiget(boolean isTouchWiget) { mIsTouchWiget = isTouchWiget; }
    public void setRotateViewAuto(boolean rotateViewAuto) { mRotateViewAuto = rotateViewAuto; }
    public void setLockLand(boolean lockLand) { mLockLand = lockLand; }
    public void setAutoFullWithSize(boolean autoFullWithSize) { mAutoFullWithSize = autoFullWithSize; }
    public void setNeedLockFull(boolean needLockFull) { mNeedLockFull = needLockFull; }
    public void setShowFullAnimation(boolean showFullAnimation) { mShowFullAnimation = showFullAnimation; }
    public void setReleaseWhenLossAudio(boolean releaseWhenLossAudio) { mReleaseWhenLossAudio = releaseWhenLossAudio; }
    public void setSpeed(float speed) { mSpeed = speed; }
    public boolean isAutoFullWithSize() { return mAutoFullWithSize; }
    public int getPlayPosition() { return mPlayPosition; }
    public void setPlayPosition(int playPosition) { mPlayPosition = playPosition; }

    public GSYVideoViewBridge getGSYVideoManager() {
        GSYVideoManager.instance().initContext(getContext().getApplicationContext());
        return GSYVideoManager.instance();
    }

    /**
     * Unlike the library, this does not tell the manager's previous listener of completion, send
     * onStartPrepared, pass the play tag and position, or request audio focus before preparing.
     */
    public void startPlayLogic() {
        GSYVideoViewBridge manager = getGSYVideoManager();
        manager.setListener(this);
        manager.prepare(mUrl, mLooping, mSpeed);
        setStateAndUi(CURRENT_STATE_PREPAREING);
    }

    @Override
    public void onPrepared() {
        if (mCurrentState != CURRENT_STATE_PREPAREING) {
            return;
        }
        getGSYVideoManager().start();
        if (mSeekOnStart > 0) {
            getGSYVideoManager().seekTo(mSeekOnStart);
            mSeekOnStart = 0;
        }
        setStateAndUi(CURRENT_STATE_PLAYING);
        if (mVideoAllCallBack != null && isCurrentMediaListener()) {
            mVideoAllCallBack.onPrepared(mOriginUrl, mTitle, this);
        }
    }

    @Override
    public void onAutoCompletion() {
        setStateAndUi(CURRENT_STATE_AUTO_COMPLETE);
        mSaveChangeViewTIme = 0;
        if (mVideoAllCallBack != null && isCurrentMediaListener()) {
            mVideoAllCallBack.onAutoComplete(mOriginUrl, mTitle, this);
        }
    }

    @Override
    public void onCompletion() {
        setStateAndUi(CURRENT_STATE_NORMAL);
    }

    @Override
    public void onError(int what, int extra) {
        setStateAndUi(CURRENT_STATE_ERROR);
        if (mVideoAllCallBack != null && isCurrentMediaListener()) {
            mVideoAllCallBack.onPlayError(mOriginUrl, mTitle, this);
        }
    }

    @Override
    public void onInfo(int what, int extra) {
        if (what == BUFFERING_START && mCurrentState != CURRENT_STATE_PLAYING_BUFFERING_START) {
            mBackUpPlayingBufferState = mCurrentState;
            setStateAndUi(CURRENT_STATE_PLAYING_BUFFERING_START);
        } else if (what == BUFFERING_END && mCurrentState == CURRENT_STATE_PLAYING_BUFFERING_START) {
            setStateAndUi(mBackUpPlayingBufferState);
        }
    }

    /**
     * A pause asked while still preparing is dropped here, while the library remembers it and
     * pauses once prepared.
     */
    public void onVideoPause() {
        if (mCurrentState == CURRENT_STATE_PLAYING) {
            mCurrentPosition = getGSYVideoManager().getCurrentPosition();
            getGSYVideoManager().pause();
            setStateAndUi(CURRENT_STATE_PAUSE);
        }
    }

    public void onVideoResume() {
        onVideoResume(true);
    }

    public void onVideoResume(boolean seek) {
        if (mCurrentState == CURRENT_STATE_PAUSE) {
            if (seek && mCurrentPosition > 0) {
                getGSYVideoManager().seekTo(mCurrentPosition);
            }
            getGSYVideoManager().start();
            setStateAndUi(CURRENT_STATE_PLAYING);
        }
    }

    public void seekTo(long position) {
        getGSYVideoManager().seekTo(position);
        setTextAndProgress();
    }

    public void release() {
        mSaveChangeViewTIme = 0;
        if (isCurrentMediaListener()) {
            releaseVideos();
        }
    }

    protected void releaseVideos() {
        GSYVideoManager.releaseAllVideos();
    }

    public boolean isCurrentMediaListener() {
        return getGSYVideoManager().listener() == this;
    }

    public int getCurrentState() { return mCurrentState; }
    public int getDuration() { return (int) getGSYVideoManager().getDuration(); }
    public float getSpeed() { return mSpeed; }
    public int getCurrentVideoWidth() { return getGSYVideoManager().getCurrentVideoWidth(); }
    public int getCurrentVideoHeight() { return getGSYVideoManager().getCurrentVideoHeight(); }
    public boolean isVerticalVideo() { return getCurrentVideoHeight() > getCurrentVideoWidth(); }

    public boolean isLockLandByAutoFullSize() {
        return mAutoFullWithSize ? !isVerticalVideo() : mLockLand;
    }

    public void setSpeedPlaying(float speed, boolean soundTouch) {
        mSpeed = speed;
        getGSYVideoManager().setSpeedPlaying(speed, soundTouch);
    }

    // ---- the controls ----

    protected void setStateAndUi(int state) {
        mCurrentState = state;
        resolveUIState(state);
        updateStartImage();
        removeCallbacks(progressTask);
        if (state == CURRENT_STATE_PLAYING) {
            post(progressTask);
        } else if (state == CURRENT_STATE_NORMAL || state == CURRENT_STATE_ERROR) {
            mCurrentPosition = 0;
        }
    }

    protected abstract void resolveUIState(int state);

    protected abstract void hideAllWidget();

    protected abstract void changeUiToPlayingClear();

    protected abstract void changeUiToPlayingShow();

    protected void updateStartImage() {
    }

    protected void setViewShowState(View view, int visibility) {
        if (view != null) {
            view.setVisibility(visibility);
        }
    }

    protected void clickStartIcon() {
        boolean full = mIfCurrentIsFullscreen;
        if (mCurrentState == CURRENT_STATE_NORMAL || mCurrentState == CURRENT_STATE_ERROR || mCurrentState == CURRENT_STATE_AUTO_COMPLETE) {
            if (mVideoAllCallBack != null) {
                mVideoAllCallBack.onClickStartIcon(mOriginUrl, mTitle, this);
            }
            startPlayLogic();
        } else if (mCurrentState == CURRENT_STATE_PLAYING) {
            onVideoPause();
            if (mVideoAllCallBack != null && isCurrentMediaListener()) {
                if (full) {
                    mVideoAllCallBack.onClickStopFullscreen(mOriginUrl, mTitle, this);
                } else {
                    mVideoAllCallBack.onClickStop(mOriginUrl, mTitle, this);
                }
            }
        } else if (mCurrentState == CURRENT_STATE_PAUSE) {
            if (mVideoAllCallBack != null && isCurrentMediaListener()) {
                if (full) {
                    mVideoAllCallBack.onClickResumeFullscreen(mOriginUrl, mTitle, this);
                } else {
                    mVideoAllCallBack.onClickResume(mOriginUrl, mTitle, this);
                }
            }
            onVideoResume(false);
        }
    }

    public void onClickUiToggle(MotionEvent e) {
        if (mLockCurScreen && mNeedLockFull) {
            setViewShowState(mLockScreen, VISIBLE);
            return;
        }
        if (mBottomContainer.getVisibility() == VISIBLE) {
            changeUiToPlayingClear();
        } else {
            changeUiToPlayingShow();
            startDismissControlViewTimer();
        }
    }

    protected void touchDoubleUp(MotionEvent e) {
        if (!mLockCurScreen) {
            clickStartIcon();
        }
    }

    protected void lockTouchLogic() {
        mLockCurScreen = !mLockCurScreen;
        if (mLockCurScreen) {
            hideAllWidget();
        }
    }

    protected void startDismissControlViewTimer() {
        removeCallbacks(dismissControlTask);
        postDelayed(dismissControlTask, mDismissControlTime);
    }

    protected void cancelProgressTimer() {
        removeCallbacks(progressTask);
    }

    protected void restartTimerTask() {
        cancelProgressTimer();
        if (mCurrentState == CURRENT_STATE_PLAYING) {
            post(progressTask);
        }
        startDismissControlViewTimer();
    }

    protected void setTextAndProgress() {
        long position = getGSYVideoManager().getCurrentPosition();
        int duration = getDuration();
        int progress = duration > 0 ? (int) (position * 100 / duration) : 0;
        mProgressBar.setProgress(progress);
        mBottomProgressBar.setProgress(progress);
        mCurrentTimeTextView.setText(CommonUtil.stringForTime(position));
        mTotalTimeTextView.setText(CommonUtil.stringForTime(duration));
    }

    protected void showProgressDialog(float deltaX, String seekTime, long seekTimePosition, String totalTime, long totalTimeDuration) {
    }

    protected void touchSurfaceUp() {
        mChangePosition = false;
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        if (fromUser) {
            mCurrentTimeTextView.setText(CommonUtil.stringForTime((long) progress * getDuration() / 100));
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        cancelProgressTimer();
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        seekTo((long) seekBar.getProgress() * getDuration() / 100);
        restartTimerTask();
    }

    public View getStartButton() { return mStartButton; }
    public TextView getTitleTextView() { return mTitleTextView; }
    public ImageView getBackButton() { return mBackButton; }
    public ImageView getFullscreenButton() { return mFullscreenButton; }

    // ---- full screen ----

    public boolean isIfCurrentIsFullscreen() { return mIfCurrentIsFullscreen; }

    protected int getFullId() {
        return GSYVideoManager.FULLSCREEN_ID;
    }

    protected boolean backFromFull(Context context) {
        return GSYVideoManager.backFromWindowFull(context);
    }

    protected ViewGroup getViewGroup() {
        return CommonUtil.scanForActivity(getContext()).findViewById(android.R.id.content);
    }

    /** The full-screen copy while one is shown, else null. */
    public GSYVideoPlayer getFullWindowPlayer() {
        Activity activity = CommonUtil.scanForActivity(getContext());
        View full = activity == null ? null : activity.findViewById(getFullId());
        return full instanceof GSYVideoPlayer ? (GSYVideoPlayer) full : null;
    }

    public GSYVideoPlayer getCurrentPlayer() {
        GSYVideoPlayer full = getFullWindowPlayer();
        return full != null ? full : (GSYVideoPlayer) this;
    }

    protected GSYBaseVideoPlayer copyPlayer(Context context) {
        try {
            GSYBaseVideoPlayer player = getClass().getConstructor(Context.class).newInstance(context);
            player.mPlayTag = mPlayTag;
            player.mPlayPosition = mPlayPosition;
            player.mOriginUrl = mOriginUrl;
            player.mUrl = mUrl;
            player.mTitle = mTitle;
            player.mTitleTextView.setText(mTitle);
            player.mCache = mCache;
            player.mCachePath = mCachePath;
            player.mMapHeadData = mMapHeadData;
            player.mLooping = mLooping;
            player.mSpeed = mSpeed;
            player.mLockLand = mLockLand;
            player.mAutoFullWithSize = mAutoFullWithSize;
            player.mNeedLockFull = mNeedLockFull;
            player.mVideoAllCallBack = mVideoAllCallBack;
            player.mEnlargeImageRes = mEnlargeImageRes;
            player.mShrinkImageRes = mShrinkImageRes;
            player.mCurrentPosition = mCurrentPosition;
            return player;
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * actionBar and statusBar are ignored here, while the library hides the action bar and the
     * status bar as these ask.
     */
    public GSYBaseVideoPlayer startWindowFullscreen(Context context, boolean actionBar, boolean statusBar) {
        ViewGroup vp = getViewGroup();
        View old = vp.findViewById(getFullId());
        if (old != null) {
            vp.removeView(old);
        }
        GSYBaseVideoPlayer player = copyPlayer(context);
        player.setId(getFullId());
        player.mIfCurrentIsFullscreen = true;
        FrameLayout frameLayout = new FrameLayout(context);
        vp.addView(player, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        GSYVideoViewBridge manager = getGSYVideoManager();
        manager.setLastListener(this);
        manager.setListener(player);
        resolveFullVideoShow(context, player, frameLayout);
        if (mVideoAllCallBack != null) {
            mVideoAllCallBack.onEnterFullscreen(mOriginUrl, mTitle, player);
        }
        return player;
    }

    protected void resolveFullVideoShow(Context context, GSYBaseVideoPlayer gsyVideoPlayer, FrameLayout frameLayout) {
        gsyVideoPlayer.setStateAndUi(mCurrentState);
        if (mShrinkImageRes != -1) {
            gsyVideoPlayer.mFullscreenButton.setImageResource(mShrinkImageRes);
        }
        gsyVideoPlayer.mBackButton.setVisibility(VISIBLE);
        gsyVideoPlayer.mBackButton.setOnClickListener(v -> backFromFull(context));
    }

    /** Back from full screen: the copy is removed and this player takes over its state. */
    @Override
    public void onBackFullscreen() {
        ViewGroup vp = getViewGroup();
        View oldF = vp.findViewById(getFullId());
        GSYVideoPlayer player = oldF instanceof GSYVideoPlayer ? (GSYVideoPlayer) oldF : null;
        if (oldF != null) {
            vp.removeView(oldF);
        }
        resolveNormalVideoShow(oldF, vp, player);
    }

    protected void resolveNormalVideoShow(View oldF, ViewGroup vp, GSYVideoPlayer gsyVideoPlayer) {
        if (gsyVideoPlayer != null) {
            mCurrentState = gsyVideoPlayer.getCurrentState();
            mCurrentPosition = gsyVideoPlayer.mCurrentPosition;
            mSpeed = gsyVideoPlayer.mSpeed;
        }
        GSYVideoViewBridge manager = getGSYVideoManager();
        if (manager.lastListener() != null) {
            manager.setListener(manager.lastListener());
        }
        manager.setLastListener(null);
        setStateAndUi(mCurrentState);
        mSaveChangeViewTIme = System.currentTimeMillis();
        if (mVideoAllCallBack != null && isCurrentMediaListener()) {
            mVideoAllCallBack.onQuitFullscreen(mOriginUrl, mTitle, this);
        }
        mIfCurrentIsFullscreen = false;
    }

    /** A small window of this player, of the given size, over the activity's content. */
    public GSYBaseVideoPlayer showSmallVideo(Point size, boolean actionBar, boolean statusBar) {
        GSYBaseVideoPlayer player = copyPlayer(getContext());
        player.setId(R.id.small_id);
        getViewGroup().addView(player, new FrameLayout.LayoutParams(size.x, size.y));
        getGSYVideoManager().setLastListener(this);
        getGSYVideoManager().setListener(player);
        player.setStateAndUi(mCurrentState);
        return player;
    }
}
