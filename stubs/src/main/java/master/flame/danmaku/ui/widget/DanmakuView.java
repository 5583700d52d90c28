// Stand-in for DanmakuFlameMaster: a View that keeps the danmaku it is given and draws them plainly.
package master.flame.danmaku.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.text.Layout;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import master.flame.danmaku.controller.DrawHandler;
import master.flame.danmaku.danmaku.model.BaseDanmaku;
import master.flame.danmaku.danmaku.model.DanmakuTimer;
import master.flame.danmaku.danmaku.model.android.DanmakuContext;
import master.flame.danmaku.danmaku.parser.BaseDanmakuParser;

/**
 * Draws the danmaku due on its own clock: scrolling ones cross from right to left in 4 s (divided
 * by the scroll speed factor), each on its own line in turn; top ones stay centred on the first
 * line.
 */
public class DanmakuView extends View {
    private static final long SCROLL_DURATION = 4000;

    private final List<BaseDanmaku> danmakus = new ArrayList<BaseDanmaku>();
    private final Set<BaseDanmaku> shown = new HashSet<BaseDanmaku>();
    private final TextPaint paint = new TextPaint(TextPaint.ANTI_ALIAS_FLAG);
    private final DanmakuTimer timer = new DanmakuTimer();
    private final Handler main = new Handler(Looper.getMainLooper());
    private DrawHandler.Callback callback;
    private DanmakuContext config;
    private boolean prepared;
    private boolean running;
    /** Clock value when last started, resumed, sought or paused. */
    private long clock;
    private long clockSetAt;
    private float rowHeight;

    public DanmakuView(Context context) {
        this(context, null);
    }

    public DanmakuView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DanmakuView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        paint.setColor(Color.WHITE);
    }

    public void setCallback(DrawHandler.Callback callback) {
        this.callback = callback;
    }

    /** Takes the parser's danmaku, then reports prepared() on the main thread. */
    public void prepare(BaseDanmakuParser parser, DanmakuContext context) {
        // The parser runs here, synchronously on the caller's thread; the library parses on its
        // own drawing thread.
        config = context;
        List<BaseDanmaku> parsed = parser.getDanmakus(context);
        synchronized (danmakus) {
            danmakus.clear();
            shown.clear();
            if (parsed != null) {
                danmakus.addAll(parsed);
            }
        }
        prepared = true;
        main.post(new Runnable() {
            @Override
            public void run() {
                if (callback != null) {
                    callback.prepared();
                }
            }
        });
    }

    public boolean isPrepared() {
        return prepared;
    }

    /** Runs the clock from 0. */
    public void start() {
        setClock(0);
        running = true;
        invalidate();
    }

    public void pause() {
        setClock(getCurrentTime());
        running = false;
    }

    public void resume() {
        if (prepared && !running) {
            setClock(clock);
            running = true;
            invalidate();
        }
    }

    public void seekTo(long ms) {
        setClock(ms);
        invalidate();
    }

    public long getCurrentTime() {
        return running ? clock + SystemClock.uptimeMillis() - clockSetAt : clock;
    }

    private void setClock(long ms) {
        clock = ms;
        clockSetAt = SystemClock.uptimeMillis();
    }

    public void show() {
        setVisibility(VISIBLE);
    }

    public void hide() {
        setVisibility(INVISIBLE);
    }

    /** Drops the danmaku and stops the clock; prepare must run again. */
    public void stop() {
        running = false;
        prepared = false;
        setClock(0);
        synchronized (danmakus) {
            danmakus.clear();
            shown.clear();
        }
        invalidate();
    }

    public void release() {
        stop();
        callback = null;
    }

    public void addDanmaku(BaseDanmaku danmaku) {
        synchronized (danmakus) {
            danmakus.add(danmaku);
        }
        postInvalidate();
    }

    /** Its text changed: redraw. Safe from any thread. */
    public void invalidateDanmaku(BaseDanmaku danmaku, boolean remeasure) {
        postInvalidate();
    }

    /**
     * Does nothing in this stub; the library draws a frames-per-second counter over the danmaku
     * when it is on.
     */
    public void showFPS(boolean show) {
    }

    /**
     * Ignored in this stub, which draws each danmaku's layout straight onto the canvas; the
     * library caches danmaku as bitmaps when this is on.
     */
    public void enableDanmakuDrawingCache(boolean enable) {
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (!prepared || config == null) {
            return;
        }
        long now = getCurrentTime();
        long duration = (long) (SCROLL_DURATION / config.scrollSpeedFactor);
        // Every danmaku gets 16 sp times scaleTextSize, in white; the library instead draws each
        // one with its own textSize and textColor.
        paint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 16, getResources().getDisplayMetrics())
                * config.scaleTextSize);
        rowHeight = Math.max(rowHeight, paint.getFontSpacing());
        Integer maxLines = config.maximumLines.get(BaseDanmaku.TYPE_SCROLL_RL);
        int lines = Math.max(1, maxLines != null ? maxLines : (int) (getHeight() / rowHeight));
        List<BaseDanmaku> due = new ArrayList<BaseDanmaku>();
        synchronized (danmakus) {
            for (BaseDanmaku danmaku : danmakus) {
                if (danmaku.time <= now && now - danmaku.time <= duration) {
                    due.add(danmaku);
                }
            }
        }
        int line = 0;
        for (BaseDanmaku danmaku : due) {
            if (shown.add(danmaku) && config.cacheStufferProxy != null) {
                config.cacheStufferProxy.prepareDrawing(danmaku, false);
            }
            Layout layout = config.cacheStuffer.layout(danmaku, paint);
            rowHeight = Math.max(rowHeight, layout.getHeight());
            float x;
            float y;
            if (danmaku.getType() == BaseDanmaku.TYPE_FIX_TOP) {
                x = (getWidth() - layout.getWidth()) / 2f;
                y = 0;
            } else {
                x = getWidth() - (getWidth() + layout.getWidth()) * (now - danmaku.time) / (float) duration;
                y = (line++ % lines) * rowHeight;
            }
            canvas.save();
            canvas.translate(x, y);
            layout.draw(canvas);
            canvas.restore();
        }
        timer.currMillisecond = now;
        if (callback != null) {
            callback.updateTimer(timer);
        }
        if (running) {
            postInvalidateOnAnimation();
        }
    }
}
