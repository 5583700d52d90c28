package com.valrono.prirenix.video;

/**
 * What XYMediaController drives: the player's transport, plus full screen and whether the video
 * has played to its end.
 */
public interface MediaPlayerControl {
    void start();

    void pause();

    boolean isPlaying();

    void seekTo(int pos);

    int getDuration();

    int getCurrentPosition();

    int getBufferPercentage();

    void setFullscreen(boolean fullscreen);

    boolean isPlayingCompleted();
}
