// Stand-in for DanmakuFlameMaster (a comment renderer, not served here): the cache stuffer for
// comments with spans.
package master.flame.danmaku.danmaku.model.android;

public class SpannedCacheStuffer extends BaseCacheStuffer {
}
