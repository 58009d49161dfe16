// Stand-in for GSYVideoPlayer: the standard player, which shows and hides its controls by state.
package com.shuyu.gsyvideoplayer.video;

import android.content.Context;

import com.shuyu.gsyvideoplayer.video.base.GSYVideoPlayer;

public class StandardGSYVideoPlayer extends GSYVideoPlayer {
    public StandardGSYVideoPlayer(Context context) {
        super(context);
    }

    /**
     * Throwing here means a subclass must name its layout; the library's standard player returns
     * its own standard layout.
     */
    @Override
    public int getLayoutId() {
        throw new UnsupportedOperationException("a player names its layout");
    }

    @Override
    protected void resolveUIState(int state) {
        switch (state) {
            case CURRENT_STATE_PREPAREING:
                showControls(VISIBLE, VISIBLE, INVISIBLE, VISIBLE);
                break;
            case CURRENT_STATE_PLAYING:
                changeUiToPlayingShow();
                startDismissControlViewTimer();
                break;
            case CURRENT_STATE_PLAYING_BUFFERING_START:
                showControls(VISIBLE, VISIBLE, INVISIBLE, VISIBLE);
                break;
            default:
                showControls(VISIBLE, VISIBLE, VISIBLE, INVISIBLE);
                break;
        }
    }

    private void showControls(int top, int bottom, int start, int loading) {
        setViewShowState(mTopContainer, top);
        setViewShowState(mBottomContainer, bottom);
        setViewShowState(mStartButton, start);
        setViewShowState(mLoadingProgressBar, loading);
        setViewShowState(mBottomProgressBar, INVISIBLE);
        setViewShowState(mLockScreen, mIfCurrentIsFullscreen && mNeedLockFull ? VISIBLE : GONE);
    }

    @Override
    protected void changeUiToPlayingShow() {
        showControls(VISIBLE, VISIBLE, VISIBLE, INVISIBLE);
    }

    @Override
    protected void changeUiToPlayingClear() {
        hideAllWidget();
        setViewShowState(mBottomProgressBar, VISIBLE);
    }

    @Override
    protected void hideAllWidget() {
        setViewShowState(mTopContainer, INVISIBLE);
        setViewShowState(mBottomContainer, INVISIBLE);
        setViewShowState(mStartButton, INVISIBLE);
        setViewShowState(mLoadingProgressBar, INVISIBLE);
        setViewShowState(mBottomProgressBar, INVISIBLE);
        setViewShowState(mLockScreen, GONE);
    }
}
