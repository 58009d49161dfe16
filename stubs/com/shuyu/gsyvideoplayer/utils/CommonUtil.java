// Stand-in for GSYVideoPlayer: its helpers.
package com.shuyu.gsyvideoplayer.utils;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;

public class CommonUtil {
    public static int dip2px(Context context, float dpValue) {
        return (int) (dpValue * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    public static Activity scanForActivity(Context context) {
        if (context instanceof Activity) {
            return (Activity) context;
        } else if (context instanceof ContextWrapper) {
            return scanForActivity(((ContextWrapper) context).getBaseContext());
        }
        return null;
    }

    /** "mm:ss", or "hh:mm:ss" from an hour on. */
    public static String stringForTime(long timeMs) {
        // Nothing bounds the time here, so a negative time gives negative digits; the library
        // returns "00:00" for zero, negative or day-long times.
        long seconds = timeMs / 1000;
        return seconds >= 3600
                ? String.format("%02d:%02d:%02d", seconds / 3600, seconds / 60 % 60, seconds % 60)
                : String.format("%02d:%02d", seconds / 60, seconds % 60);
    }
}
