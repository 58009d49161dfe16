// Stand-in for DanmakuFlameMaster (a comment renderer, not served here): the view of the comments.
// Nothing is drawn here: a comment is shown when the view's clock reaches its time (after the
// cache stuffer's proxy prepared it), which the callback hears as danmakuShown; it stays on
// screen for DURATION, and drawingFinished comes once none is left. The clock runs from start()
// while not paused.
package master.flame.danmaku.ui.widget;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import master.flame.danmaku.controller.DrawHandler;
import master.flame.danmaku.controller.IDanmakuView;
import master.flame.danmaku.danmaku.model.BaseDanmaku;
import master.flame.danmaku.danmaku.model.android.DanmakuContext;
import master.flame.danmaku.danmaku.parser.BaseDanmakuParser;

/**
 * Unlike the library's view, this stub parses in prepare on the calling thread and then posts the
 * rest to the main looper, where the library does this work on its own drawing thread;
 * enableDanmakuDrawingCache does nothing here, where the library turns its drawing cache on or
 * off; and removeAllDanmakus ignores its flag, dropping pending comments either way, where the
 * library clears those on screen only when the flag is true.
 */
public class DanmakuView extends View implements IDanmakuView {
    /** How long a comment takes to cross the screen. */
    public static final long DURATION = 3800;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable showDue = this::showDue;
    private final List<BaseDanmaku> pending = new ArrayList<>();
    private DrawHandler.Callback callback;
    private DanmakuContext config;
    private boolean prepared;
    private boolean started;
    private boolean paused = true;
    private boolean danmakuVisible = true;
    private long baseTime;
    private long startedAt;
    private long lastShownTime = -1;

    public DanmakuView(Context context) {
        super(context);
    }

    public DanmakuView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setCallback(DrawHandler.Callback callback) {
        this.callback = callback;
    }

    public void prepare(BaseDanmakuParser parser, DanmakuContext config) {
        this.config = config;
        parser.setConfig(config);
        List<BaseDanmaku> parsed = parser.getDanmakus();
        handler.post(() -> {
            prepared = true;
            for (BaseDanmaku danmaku : parsed) {
                addDanmaku(danmaku);
            }
            if (callback != null) {
                callback.prepared();
            }
        });
    }

    public void enableDanmakuDrawingCache(boolean enable) {
    }

    @Override
    public boolean isPrepared() {
        return prepared;
    }

    @Override
    public boolean isPaused() {
        return paused;
    }

    @Override
    public long getCurrentTime() {
        return paused ? baseTime : baseTime + SystemClock.uptimeMillis() - startedAt;
    }

    public void start() {
        started = true;
        paused = true;
        baseTime = 0;
        resume();
    }

    public void pause() {
        if (!paused) {
            baseTime = getCurrentTime();
            paused = true;
            handler.removeCallbacks(showDue);
        }
    }

    public void resume() {
        if (started && paused) {
            paused = false;
            startedAt = SystemClock.uptimeMillis();
            schedule();
        }
    }

    public void show() {
        danmakuVisible = true;
    }

    public void hide() {
        danmakuVisible = false;
    }

    @Override
    public boolean isShown() {
        return danmakuVisible && super.isShown();
    }

    @Override
    public void addDanmaku(BaseDanmaku item) {
        pending.add(item);
        pending.sort(Comparator.comparingLong(BaseDanmaku::getTime));
        schedule();
    }

    public void removeAllDanmakus(boolean isClearDanmakusOnScreen) {
        pending.clear();
        lastShownTime = -1;
        handler.removeCallbacks(showDue);
    }

    public void release() {
        removeAllDanmakus(true);
        started = false;
        paused = true;
        prepared = false;
    }

    private void schedule() {
        handler.removeCallbacks(showDue);
        if (started && !paused && (!pending.isEmpty() || lastShownTime >= 0)) {
            long next = pending.isEmpty() ? lastShownTime + DURATION : pending.get(0).getTime();
            handler.postDelayed(showDue, Math.max(0, next - getCurrentTime()));
        }
    }

    private void showDue() {
        while (!pending.isEmpty() && pending.get(0).getTime() <= getCurrentTime()) {
            BaseDanmaku danmaku = pending.remove(0);
            lastShownTime = danmaku.getTime();
            if (config != null && config.cacheStuffer != null) {
                config.cacheStuffer.prepare(danmaku, false);
            }
            if (callback != null) {
                callback.danmakuShown(danmaku);
            }
        }
        if (pending.isEmpty() && lastShownTime >= 0 && getCurrentTime() >= lastShownTime + DURATION) {
            lastShownTime = -1;
            if (callback != null) {
                callback.drawingFinished();
            }
        } else {
            schedule();
        }
    }
}
