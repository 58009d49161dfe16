// Stand-in for GSYVideoPlayer: collects a player's options; build(player) applies them.
package com.shuyu.gsyvideoplayer.builder;

import com.shuyu.gsyvideoplayer.listener.VideoAllCallBack;
import com.shuyu.gsyvideoplayer.video.base.GSYBaseVideoPlayer;

import java.io.File;
import java.util.Map;

public class GSYVideoOptionBuilder {
    private String url;
    private String videoTitle = "";
    private File cachePath;
    private Map<String, String> mapHeadData;
    private VideoAllCallBack videoAllCallBack;
    private long seekOnStart = -1;
    private float speed = 1f;
    private boolean cacheWithPlay;
    private boolean looping;
    private boolean isTouchWiget = true;
    private boolean rotateViewAuto = true;
    private boolean lockLand;
    private boolean autoFullWithSize;
    private boolean needLockFull;
    private boolean showFullAnimation = true;
    private boolean releaseWhenLossAudio = true;

    public GSYVideoOptionBuilder setUrl(String url) { this.url = url; return this; }
    public GSYVideoOptionBuilder setMapHeadData(Map<String, String> mapHeadData) { this.mapHeadData = mapHeadData; return this; }
    public GSYVideoOptionBuilder setVideoAllCallBack(VideoAllCallBack callBack) { this.videoAllCallBack = callBack; return this; }
    public GSYVideoOptionBuilder setSeekOnStart(long seekOnStart) { this.seekOnStart = seekOnStart; return this; }
    public GSYVideoOptionBuilder setSpeed(float speed) { this.speed = speed; return this; }
    public GSYVideoOptionBuilder setCacheWithPlay(boolean cacheWithPlay) { this.cacheWithPlay = cacheWithPlay; return this; }
    public GSYVideoOptionBuilder setLooping(boolean looping) { this.looping = looping; return this; }
    public GSYVideoOptionBuilder setIsTouchWiget(boolean isTouchWiget) { this.isTouchWiget = isTouchWiget; return this; }
    public GSYVideoOptionBuilder setRotateViewAuto(boolean rotateViewAuto) { this.rotateViewAuto = rotateViewAuto; return this; }
    public GSYVideoOptionBuilder setLockLand(boolean lockLand) { this.lockLand = lockLand; return this; }
    public GSYVideoOptionBuilder setAutoFullWithSize(boolean autoFullWithSize) { this.autoFullWithSize = autoFullWithSize; return this; }
    public GSYVideoOptionBuilder setNeedLockFull(boolean needLockFull) { this.needLockFull = needLockFull; return this; }
    public GSYVideoOptionBuilder setShowFullAnimation(boolean showFullAnimation) { this.showFullAnimation = showFullAnimation; return this; }
    public GSYVideoOptionBuilder setReleaseWhenLossAudio(boolean releaseWhenLossAudio) { this.releaseWhenLossAudio = releaseWhenLossAudio; return this; }

    public void build(GSYBaseVideoPlayer player) {
        player.setIsTouchWiget(isTouchWiget);
        player.setRotateViewAuto(rotateViewAuto);
        player.setLockLand(lockLand);
        player.setAutoFullWithSize(autoFullWithSize);
        player.setNeedLockFull(needLockFull);
        player.setShowFullAnimation(showFullAnimation);
        player.setReleaseWhenLossAudio(releaseWhenLossAudio);
        player.setSeekOnStart(seekOnStart);
        player.setSpeed(speed);
        player.setLooping(looping);
        player.setMapHeadData(mapHeadData);
        player.setVideoAllCallBack(videoAllCallBack);
        // With no setters for them here, the title is always empty and the cache path always null;
        // the library's builder offers setVideoTitle and setCachePath.
        player.setUp(url, cacheWithPlay, cachePath, videoTitle);
    }
}
