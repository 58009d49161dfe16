// Stand-in for GSYVideoPlayer: the ijk decoder's manager. No decoder runs here; it only knows
// whether it still holds a surface.
package com.shuyu.gsyvideoplayer.player;

public class IjkPlayerManager implements IPlayerManager {
    private static int logLevel;

    private boolean surfaceHeld = true;

    public static void setLogLevel(int level) {
        logLevel = level;
    }

    @Override
    public void releaseSurface() {
        surfaceHeld = false;
    }
}
