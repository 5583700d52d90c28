// Stand-in for ijkplayer: the player interface the app's video views report with.
package tv.danmaku.ijk.media.player;

public interface IMediaPlayer {
    /** onInfo "what" when playback stalls to buffer, and when it goes on again. */
    int MEDIA_INFO_BUFFERING_START = 701;
    int MEDIA_INFO_BUFFERING_END = 702;

    long getCurrentPosition();
}
