// Stand-in for the Yixia video editor's native FFmpeg bridge.
package com.yixia.videoeditor.adapter;

/** No FFmpeg is built in, so every command fails (non-zero) and the caller keeps its untranscoded file. */
public class UtilityAdapter {
    public static int FFmpegRun(String tag, String command) {
        return -1;
    }
}
