// Stand-in for DanmakuFlameMaster: display style names.
package master.flame.danmaku.danmaku.model;

public interface IDisplayer {
    /** Text with an outline; its value is the outline width. */
    int DANMAKU_STYLE_STROKEN = 2;
}
