// Stand-in for GSYVideoPlayer: a manager that plays one source for the player listening to it.
// No decoder runs here: a source that can be opened is prepared and playing on the main looper,
// as a ten-minute 1280x720 clip (nothing of the media is read); the position follows the clock,
// the speed, seeks and pauses, a seek buffers until the next turn of the looper, and the end of
// the clip completes it (or starts it again when looping). A path with no scheme that names no file fails to open.
package com.shuyu.gsyvideoplayer;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import com.shuyu.gsyvideoplayer.listener.GSYMediaPlayerListener;
import com.shuyu.gsyvideoplayer.model.VideoOptionModel;
import com.shuyu.gsyvideoplayer.player.IPlayerManager;
import com.shuyu.gsyvideoplayer.player.IjkPlayerManager;
import com.shuyu.gsyvideoplayer.video.base.GSYVideoViewBridge;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class GSYVideoBaseManager implements GSYVideoViewBridge {
    static final long CLIP_DURATION = 10 * 60 * 1000;

    protected Context context;
    protected final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final Runnable completion = this::complete;
    private GSYMediaPlayerListener listener;
    private GSYMediaPlayerListener lastListener;
    /**
     * The options are only kept here and no decoder receives them, while the library hands them to
     * its decoder when preparing.
     */
    private List<VideoOptionModel> optionModelList = new ArrayList<>();
    private IPlayerManager playerManager;
    private boolean needMute;
    private boolean looping;
    private boolean playing;
    private float speed = 1f;
    private long position;
    private long startedAt;

    public void initContext(Context context) {
        this.context = context;
    }

    @Override public GSYMediaPlayerListener listener() { return listener; }
    @Override public GSYMediaPlayerListener lastListener() { return lastListener; }
    @Override public void setListener(GSYMediaPlayerListener listener) { this.listener = listener; }
    @Override public void setLastListener(GSYMediaPlayerListener lastListener) { this.lastListener = lastListener; }

    public List<VideoOptionModel> getOptionModelList() {
        return optionModelList;
    }

    public void setOptionModelList(List<VideoOptionModel> optionModelList) {
        this.optionModelList = optionModelList;
    }

    public boolean isNeedMute() {
        return needMute;
    }

    @Override
    public void setNeedMute(boolean needMute) {
        // Only the flag is recorded, since no sound is played to silence.
        this.needMute = needMute;
    }

    @Override
    public void prepare(String url, boolean looping, float speed) {
        releaseMediaPlayer();
        this.looping = looping;
        this.speed = speed;
        boolean opens = url != null && (url.contains("://") || new File(url).isFile());
        playerManager = opens ? new IjkPlayerManager() : null;
        IPlayerManager prepared = playerManager;
        mainHandler.post(() -> {
            if (listener == null || prepared != playerManager) {
                return;
            }
            if (prepared == null) {
                listener.onError(-1, 0);
            } else {
                listener.onPrepared();
            }
        });
    }

    @Override
    public void start() {
        if (playerManager != null && !playing) {
            playing = true;
            startedAt = SystemClock.uptimeMillis();
            schedule();
        }
    }

    @Override
    public void pause() {
        if (playing) {
            position = getCurrentPosition();
            playing = false;
            mainHandler.removeCallbacks(completion);
        }
    }

    @Override
    public void stop() {
        pause();
        position = 0;
    }

    @Override
    public void seekTo(long time) {
        position = Math.max(0, Math.min(time, getDuration()));
        startedAt = SystemClock.uptimeMillis();
        schedule();
        GSYMediaPlayerListener seeking = listener;
        if (seeking != null && playerManager != null) {
            seeking.onInfo(GSYMediaPlayerListener.BUFFERING_START, 0);
            mainHandler.post(() -> seeking.onInfo(GSYMediaPlayerListener.BUFFERING_END, 0));
        }
    }

    @Override
    public void releaseMediaPlayer() {
        mainHandler.removeCallbacks(completion);
        playerManager = null;
        playing = false;
        position = 0;
    }

    @Override
    public long getCurrentPosition() {
        if (playerManager == null) {
            return 0;
        }
        long played = playing ? (long) ((SystemClock.uptimeMillis() - startedAt) * speed) : 0;
        return Math.min(position + played, getDuration());
    }

    @Override
    public long getDuration() {
        return playerManager == null ? 0 : CLIP_DURATION;
    }

    @Override
    public boolean isPlaying() {
        return playing;
    }

    /**
     * soundTouch is ignored here; in GSYVideoPlayer it asks the decoder to keep the audio's pitch
     * at the new speed.
     */
    @Override
    public void setSpeedPlaying(float speed, boolean soundTouch) {
        position = getCurrentPosition();
        startedAt = SystemClock.uptimeMillis();
        this.speed = speed;
        schedule();
    }

    @Override public int getCurrentVideoWidth() { return playerManager == null ? 0 : 1280; }
    @Override public int getCurrentVideoHeight() { return playerManager == null ? 0 : 720; }

    @Override
    public IPlayerManager getCurPlayerManager() {
        return playerManager;
    }

    private void schedule() {
        mainHandler.removeCallbacks(completion);
        if (playing) {
            mainHandler.postDelayed(completion, (long) ((getDuration() - position) / speed));
        }
    }

    private void complete() {
        if (looping) {
            seekTo(0);
        } else {
            playing = false;
            position = getDuration();
            if (listener != null) {
                listener.onAutoCompletion();
            }
        }
    }
}
