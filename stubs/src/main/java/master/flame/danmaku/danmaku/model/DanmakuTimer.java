// Stand-in for DanmakuFlameMaster: the danmaku clock as of the last frame.
package master.flame.danmaku.danmaku.model;

public class DanmakuTimer {
    public long currMillisecond;
}
