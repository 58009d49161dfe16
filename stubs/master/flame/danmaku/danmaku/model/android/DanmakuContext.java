// Stand-in for DanmakuFlameMaster (a comment renderer, not served here): the settings of the comments.
package master.flame.danmaku.danmaku.model.android;

import java.util.Map;

import master.flame.danmaku.danmaku.parser.DanmakuFactory;

/**
 * These setters only store fields, and setDanmakuStyle drops its float values, which the library's
 * context passes to its displayer as shadow or stroke sizes.
 */
public class DanmakuContext {
    public final DanmakuFactory mDanmakuFactory = new DanmakuFactory();
    public int danmakuStyle;
    public boolean duplicateMergingEnabled;
    public float scrollSpeedFactor = 1f;
    public float scaleTextSize = 1f;
    public BaseCacheStuffer cacheStuffer;
    public Map<Integer, Integer> maximumLines;
    public Map<Integer, Boolean> overlappingEnabled;

    public static DanmakuContext create() {
        return new DanmakuContext();
    }

    public DanmakuContext setDanmakuStyle(int style, float... values) { danmakuStyle = style; return this; }
    public DanmakuContext setDuplicateMergingEnabled(boolean enabled) { duplicateMergingEnabled = enabled; return this; }
    public DanmakuContext setScrollSpeedFactor(float factor) { scrollSpeedFactor = factor; return this; }
    public DanmakuContext setScaleTextSize(float scale) { scaleTextSize = scale; return this; }
    public DanmakuContext setMaximumLines(Map<Integer, Integer> pairs) { maximumLines = pairs; return this; }
    public DanmakuContext preventOverlapping(Map<Integer, Boolean> pairs) { overlappingEnabled = pairs; return this; }

    public DanmakuContext setCacheStuffer(BaseCacheStuffer stuffer, BaseCacheStuffer.Proxy proxy) {
        cacheStuffer = stuffer;
        stuffer.setProxy(proxy);
        return this;
    }
}
