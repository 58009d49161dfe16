// Stand-in for GSYVideoPlayer: what a player asks of the manager that plays for it.
package com.shuyu.gsyvideoplayer.video.base;

import com.shuyu.gsyvideoplayer.listener.GSYMediaPlayerListener;
import com.shuyu.gsyvideoplayer.player.IPlayerManager;

public interface GSYVideoViewBridge {
    GSYMediaPlayerListener listener();

    GSYMediaPlayerListener lastListener();

    void setListener(GSYMediaPlayerListener listener);

    void setLastListener(GSYMediaPlayerListener lastListener);

    /**
     * Takes no headers or cache settings, unlike the library's prepare.
     */
    void prepare(String url, boolean looping, float speed);

    void start();

    void pause();

    void stop();

    void seekTo(long time);

    void releaseMediaPlayer();

    long getCurrentPosition();

    long getDuration();

    boolean isPlaying();

    void setSpeedPlaying(float speed, boolean soundTouch);

    int getCurrentVideoWidth();

    int getCurrentVideoHeight();

    void setNeedMute(boolean needMute);

    IPlayerManager getCurPlayerManager();
}
