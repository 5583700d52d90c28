// Stand-in for DanmakuFlameMaster: supplies the danmaku a DanmakuView is prepared with.
package master.flame.danmaku.danmaku.parser;

import java.util.List;

import master.flame.danmaku.danmaku.model.BaseDanmaku;
import master.flame.danmaku.danmaku.model.android.DanmakuContext;

/** A subclass builds the danmaku in parse(), with mContext.mDanmakuFactory. */
public abstract class BaseDanmakuParser {
    protected DanmakuContext mContext;

    protected abstract List<BaseDanmaku> parse();

    public List<BaseDanmaku> getDanmakus(DanmakuContext context) {
        mContext = context;
        return parse();
    }
}
