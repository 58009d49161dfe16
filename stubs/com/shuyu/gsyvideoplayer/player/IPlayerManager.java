// Stand-in for GSYVideoPlayer: the decoder a manager drives.
package com.shuyu.gsyvideoplayer.player;

public interface IPlayerManager {
    void releaseSurface();
}
