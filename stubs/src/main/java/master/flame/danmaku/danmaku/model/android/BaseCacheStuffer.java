// Stand-in for DanmakuFlameMaster: lays out a danmaku for drawing.
package master.flame.danmaku.danmaku.model.android;

import android.text.Layout;
import android.text.TextPaint;

import master.flame.danmaku.danmaku.model.BaseDanmaku;

/** Its Proxy is told before a danmaku is first drawn, so it can change the text. */
public abstract class BaseCacheStuffer {
    public abstract Layout layout(BaseDanmaku danmaku, TextPaint paint);

    public static abstract class Proxy {
        public abstract void prepareDrawing(BaseDanmaku danmaku, boolean fromWorkerThread);

        public abstract void releaseResource(BaseDanmaku danmaku);
    }
}
