package com.example.fz_video_player_plugin.player

import android.content.Context
import android.util.AttributeSet
import android.widget.FrameLayout
import android.widget.ImageView

import com.example.fz_video_player_plugin.R

/** The row over the full-screen progress bar with a dot at each key frame's time. */
class PreViewDotsLayout(context: Context, attrs: AttributeSet? = null) : FrameLayout(context, attrs) {

    /** One dot for each key frame with a whole-second "time" within the duration, in seconds. */
    fun showDots(keyFrames: List<Map<*, *>>?, duration: Int) {
        removeAllViews()
        // No dots for a zero or negative duration, which also keeps the division below from using
        // zero.
        if (duration <= 0) return
        // Times that are not Int, or fall outside 0 to duration, are dropped.
        keyFrames.orEmpty().mapNotNull { it["time"] as? Int }.filter { it in 0..duration }.forEach { time ->
            addView(ImageView(context).apply {
                setImageResource(R.drawable.white_dot)
                // The tag holds the dot's share of the duration, e.g. 30 of 120 seconds gives
                // 0.25.
                tag = time.toFloat() / duration
            }, LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT))
        }
        requestLayout()
    }

    override fun onLayout(changed: Boolean, left: Int, top: Int, right: Int, bottom: Int) {
        super.onLayout(changed, left, top, right, bottom)
        for (i in 0 until childCount) {
            val dot = getChildAt(i)
            // The dot's own width is taken off, so one at the end stays in the row. For example,
            // width 400, dot 20 and 0.25 give 95 px.
            dot.translationX = (width - dot.width) * (dot.tag as Float)
        }
    }
}
