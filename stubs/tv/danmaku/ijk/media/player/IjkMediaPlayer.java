// Stand-in for ijkplayer (a native decoder, not served here): the constants the options use.
package tv.danmaku.ijk.media.player;

public final class IjkMediaPlayer {
    public static final int IJK_LOG_DEFAULT = 1;
    public static final int IJK_LOG_SILENT = 8;

    public static final int OPT_CATEGORY_FORMAT = 1;
    public static final int OPT_CATEGORY_CODEC = 2;
    public static final int OPT_CATEGORY_SWS = 3;
    public static final int OPT_CATEGORY_PLAYER = 4;
}
