// Stand-in for DanmakuFlameMaster (a comment renderer, not served here): turns a source of comments
// into comments, once.
package master.flame.danmaku.danmaku.parser;

import java.io.InputStream;
import java.util.List;

import master.flame.danmaku.danmaku.model.BaseDanmaku;
import master.flame.danmaku.danmaku.model.android.DanmakuContext;

public abstract class BaseDanmakuParser {
    protected InputStream mDataSource;
    protected DanmakuContext mContext;
    private List<BaseDanmaku> danmakus;

    public BaseDanmakuParser load(InputStream source) {
        mDataSource = source;
        return this;
    }

    public BaseDanmakuParser setConfig(DanmakuContext config) {
        mContext = config;
        return this;
    }

    public List<BaseDanmaku> getDanmakus() {
        if (danmakus == null) {
            // The source stays open here, while the library releases it.
            danmakus = parse();
        }
        return danmakus;
    }

    protected abstract List<BaseDanmaku> parse();
}
