// Stand-in for DanmakuFlameMaster: holds the callback a DanmakuView reports to.
package master.flame.danmaku.controller;

import master.flame.danmaku.danmaku.model.DanmakuTimer;

public class DrawHandler {
    public interface Callback {
        /** The danmaku are loaded; the view can start. */
        void prepared();

        /** Called on each frame drawn, with the danmaku clock. */
        void updateTimer(DanmakuTimer timer);

        void drawingFinished();
    }
}
