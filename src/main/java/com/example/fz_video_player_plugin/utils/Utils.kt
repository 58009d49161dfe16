/*
 * Converts density-independent pixels to whole pixels through GSYVideoPlayer's CommonUtil.
 */
package com.example.fz_video_player_plugin.utils

import android.content.Context

import com.shuyu.gsyvideoplayer.utils.CommonUtil

object Utils {
    fun dip2px(context: Context, dpValue: Float): Int = CommonUtil.dip2px(context, dpValue)
}
