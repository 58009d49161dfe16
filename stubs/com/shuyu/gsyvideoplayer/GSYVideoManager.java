// Stand-in for GSYVideoPlayer: the shared manager of the players that name no other.
package com.shuyu.gsyvideoplayer;

import android.app.Activity;
import android.content.Context;
import android.view.View;

import com.shuyu.gsyvideoplayer.utils.CommonUtil;

public class GSYVideoManager extends GSYVideoBaseManager {
    public static final int FULLSCREEN_ID = R.id.full_id;

    private static GSYVideoManager videoManager;

    public static synchronized GSYVideoManager instance() {
        if (videoManager == null) {
            videoManager = new GSYVideoManager();
        }
        return videoManager;
    }

    /** Leaves full screen, if a full-screen player is shown: the player it came from takes over. */
    public static boolean backFromWindowFull(Context context) {
        Activity activity = CommonUtil.scanForActivity(context);
        View full = activity == null ? null : activity.findViewById(FULLSCREEN_ID);
        if (full != null && instance().lastListener() != null) {
            instance().lastListener().onBackFullscreen();
            return true;
        }
        return false;
    }

    public static void releaseAllVideos() {
        if (instance().listener() != null) {
            instance().listener().onCompletion();
        }
        instance().releaseMediaPlayer();
    }
}
