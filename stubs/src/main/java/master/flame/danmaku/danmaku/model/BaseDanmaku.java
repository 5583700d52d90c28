// Stand-in for DanmakuFlameMaster: one comment shown over the video.
package master.flame.danmaku.danmaku.model;

public class BaseDanmaku {
    /** Scrolls from right to left. */
    public static final int TYPE_SCROLL_RL = 1;
    /** Stays centred on the top line. */
    public static final int TYPE_FIX_TOP = 5;

    private final int type;
    public CharSequence text;
    public int priority;
    public boolean isLive;
    /** When it appears, in milliseconds of the danmaku clock. */
    public long time;
    public String userHash;
    public boolean isGuest;

    public BaseDanmaku(int type) {
        this.type = type;
    }

    public int getType() {
        return type;
    }
}
