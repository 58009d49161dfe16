// Stand-in for DanmakuFlameMaster (a comment renderer, not served here): a view that shows
// comments.
package master.flame.danmaku.controller;

import master.flame.danmaku.danmaku.model.BaseDanmaku;

public interface IDanmakuView {
    void addDanmaku(BaseDanmaku item);

    boolean isPrepared();

    boolean isPaused();

    long getCurrentTime();
}
