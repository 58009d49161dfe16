// Stand-in for GSYVideoPlayer: what a manager tells the player that listens to it.
package com.shuyu.gsyvideoplayer.listener;

public interface GSYMediaPlayerListener {
    void onPrepared();

    void onAutoCompletion();

    void onCompletion();

    void onError(int what, int extra);

    void onBackFullscreen();
}
