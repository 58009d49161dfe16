// Stand-in for GSYVideoPlayer: what a manager tells the player that listens to it.
package com.shuyu.gsyvideoplayer.listener;

public interface GSYMediaPlayerListener {
    int BUFFERING_START = 701;
    int BUFFERING_END = 702;

    void onPrepared();

    void onAutoCompletion();

    void onCompletion();

    void onError(int what, int extra);

    /** what: BUFFERING_START or BUFFERING_END. */
    void onInfo(int what, int extra);

    void onBackFullscreen();
}
