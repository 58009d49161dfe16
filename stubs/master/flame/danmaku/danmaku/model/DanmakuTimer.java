// Stand-in for DanmakuFlameMaster (a comment renderer, not served here): the comments' clock.
package master.flame.danmaku.danmaku.model;

public class DanmakuTimer {
    public long currMillisecond;
}
