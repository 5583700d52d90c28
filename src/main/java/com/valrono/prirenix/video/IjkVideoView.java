/*
 * Wraps an android.media.MediaPlayer in a TextureView and tracks it with two fields: currentState
 * follows the player, and targetState records what callers asked for, so a start() or seekTo()
 * made during preparation is replayed in onPrepared. setVideoPath builds a new player each time
 * and frees the old one. The surface from the texture is attached whenever both exist. Player
 * events go to the XYMediaController and the VideoViewCallback with the mediaPlayer wrapper, and
 * fitVideo rescales the picture whenever the view or the video changes size.
 */
package com.valrono.prirenix.video;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.graphics.Matrix;
import android.graphics.SurfaceTexture;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.Surface;
import android.view.TextureView;
import android.view.WindowManager;

import tv.danmaku.ijk.media.player.IMediaPlayer;

/**
 * Plays one video with android.media.MediaPlayer on a TextureView and reports to its
 * XYMediaController and VideoViewCallback. Calls made before the player is ready (start, seekTo)
 * take effect once it is. The view may be moved to another parent or screen while playing: the
 * picture goes to whatever surface the view has.
 */
public class IjkVideoView extends TextureView implements MediaPlayerControl, TextureView.SurfaceTextureListener,
        MediaPlayer.OnPreparedListener, MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener,
        MediaPlayer.OnInfoListener, MediaPlayer.OnBufferingUpdateListener, MediaPlayer.OnSeekCompleteListener,
        MediaPlayer.OnVideoSizeChangedListener {

    /**
     * Each method receives the mediaPlayer wrapper, not the MediaPlayer; onStart fires only when
     * start() finds the player in a playback state, and onPause only when pause() stops real
     * playback.
     */
    public interface VideoViewCallback {
        void onScaleChange(boolean isFullscreen);

        void onPause(IMediaPlayer mp);

        void onStart(IMediaPlayer mp);

        void onBufferingStart(IMediaPlayer mp);

        void onBufferingEnd(IMediaPlayer mp);
    }

    /**
     * currentState takes these values to follow the MediaPlayer; targetState takes PLAYING,
     * PAUSED, COMPLETED or ERROR to record what was asked for or what ended playback.
     */
    private static final int STATE_ERROR = -1;
    private static final int STATE_IDLE = 0;
    private static final int STATE_PREPARING = 1;
    private static final int STATE_PREPARED = 2;
    private static final int STATE_PLAYING = 3;
    private static final int STATE_PAUSED = 4;
    private static final int STATE_COMPLETED = 5;

    /**
     * Kept after release, so start() can reopen the same video once the player is gone.
     */
    private Uri uri;
    private MediaPlayer player;
    /**
     * Built from the current SurfaceTexture and null while there is none; openVideo and
     * onSurfaceTextureAvailable each attach it, so the picture appears whichever of the two comes
     * second.
     */
    private Surface surface;
    private int currentState = STATE_IDLE;
    private int targetState = STATE_IDLE;
    /**
     * Milliseconds to seek to once prepared; 0 means nothing is pending, which loses nothing
     * because playback starts at 0.
     */
    private int seekWhenPrepared;
    /**
     * Last value from onBufferingUpdate, reset to 0 for each new player.
     */
    private int bufferPercentage;
    /**
     * Zero until onPrepared or onVideoSizeChanged, and fitVideo does nothing while either size is
     * zero.
     */
    private int videoWidth;
    private int videoHeight;

    private XYMediaController controller;
    private VideoViewCallback callback;
    private Activity activity;
    private boolean shouldPreview;

    /** What the callbacks and the controller receive as the player. */
    private final IMediaPlayer mediaPlayer = new IMediaPlayer() {
        @Override
        public long getCurrentPosition() {
            return IjkVideoView.this.getCurrentPosition();
        }
    };

    public IjkVideoView(Context context) {
        this(context, null);
    }

    public IjkVideoView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public IjkVideoView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // Registers this view for its own surface events; without this the player would never get
        // a surface.
        setSurfaceTextureListener(this);
    }

    public void setMediaController(XYMediaController controller) {
        this.controller = controller;
        // controller must not be null here, and setPreviewImg, setLocalImg and startVideoWithDanmu
        // also use it without a check, so this call has to come before them.
        controller.setMediaPlayer(this);
        controller.setVideoView(this);
    }

    public void setVideoViewCallback(VideoViewCallback callback) {
        this.callback = callback;
    }

    /** The screen whose orientation and status bar follow full screen. */
    public void setActivity(Activity activity) {
        this.activity = activity;
    }

    /** While true, pausing leaves the current frame as the controller's preview picture. */
    public void setShouldPreview(boolean shouldPreview) {
        this.shouldPreview = shouldPreview;
    }

    public void setPreviewImg(String url) {
        controller.setPreviewImg(url);
    }

    public void setLocalImg(String path) {
        controller.setLocalImg(path);
    }

    public void startVideoWithDanmu(long noteId, boolean auto) {
        controller.startVideoWithDanmu(noteId, auto);
    }

    /** A file path or a URL; the video is prepared at once and starts when start() is called. */
    public void setVideoPath(String path) {
        uri = Uri.parse(path);
        // Clears a seek left over from the previous video so it is not applied to the new one.
        seekWhenPrepared = 0;
        openVideo();
    }

    private void openVideo() {
        if (uri == null) {
            return;
        }
        // Frees any previous player but keeps targetState, so a start() asked for earlier plays
        // the new video once it is prepared.
        release(false);
        player = new MediaPlayer();
        player.setOnPreparedListener(this);
        player.setOnCompletionListener(this);
        player.setOnErrorListener(this);
        player.setOnInfoListener(this);
        player.setOnBufferingUpdateListener(this);
        player.setOnSeekCompleteListener(this);
        player.setOnVideoSizeChangedListener(this);
        bufferPercentage = 0;
        try {
            player.setDataSource(getContext(), uri);
            player.setAudioStreamType(AudioManager.STREAM_MUSIC);
            // Without a texture the video still prepares; onSurfaceTextureAvailable attaches the
            // surface later.
            if (surface != null) {
                player.setSurface(surface);
            }
            player.prepareAsync();
            // Set only after prepareAsync returns; the state stays PREPARING until onPrepared.
            currentState = STATE_PREPARING;
        } catch (Exception e) {
            // Any failure while setting up the source ends in STATE_ERROR with the player kept, so
            // start() will not reopen it; only another setVideoPath does.
            onError(player, MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
        }
    }

    /**
     * Frees the player. With clearTargetState false, a start() asked for before stays asked for,
     * so the next setVideoPath plays at once.
     */
    public void release(boolean clearTargetState) {
        if (player != null) {
            player.reset();
            player.release();
            player = null;
        }
        currentState = STATE_IDLE;
        if (clearTargetState) {
            targetState = STATE_IDLE;
        }
        // Lets the screen turn off again, since nothing is playing.
        setKeepScreenOn(false);
    }

    /** Frees the player and the controller's danmaku; the view cannot play afterwards until setVideoPath. */
    public void destroy() {
        release(true);
        if (controller != null) {
            controller.destroy();
        }
    }

    /**
     * True in PREPARED, PLAYING, PAUSED and COMPLETED; the player is queried or driven only in
     * these states.
     */
    private boolean isInPlaybackState() {
        return player != null && currentState != STATE_ERROR && currentState != STATE_IDLE
                && currentState != STATE_PREPARING;
    }

    @Override
    public void start() {
        if (isInPlaybackState()) {
            player.start();
            currentState = STATE_PLAYING;
            setKeepScreenOn(true);
            if (callback != null) {
                callback.onStart(mediaPlayer);
            }
            if (controller != null) {
                controller.videoStart();
            }
        } else if (player == null) {
            // After release or destroy, the last uri is opened again, and the targetState set
            // below makes onPrepared start it.
            openVideo();
        }
        // Set in every branch, so a start() made during preparation is replayed by onPrepared.
        targetState = STATE_PLAYING;
    }

    @Override
    public void pause() {
        // There is nothing to pause unless the player is really playing, but targetState still
        // records the request, so onPrepared will not start playback.
        if (isInPlaybackState() && player.isPlaying()) {
            player.pause();
            currentState = STATE_PAUSED;
            setKeepScreenOn(false);
            if (controller != null) {
                // getBitmap needs an available texture; the frame on screen at the moment of
                // pausing becomes the preview.
                if (shouldPreview && isAvailable()) {
                    controller.setPreviewImg(getBitmap());
                }
                controller.videoPause();
            }
            if (callback != null) {
                callback.onPause(mediaPlayer);
            }
        }
        targetState = STATE_PAUSED;
    }

    @Override
    public boolean isPlaying() {
        return isInPlaybackState() && player.isPlaying();
    }

    @Override
    public void seekTo(int pos) {
        if (isInPlaybackState()) {
            player.seekTo(pos);
            // A seek made in a playback state replaces any pending one.
            seekWhenPrepared = 0;
        } else {
            // Held for onPrepared; a later call overwrites an earlier one.
            seekWhenPrepared = pos;
        }
    }

    @Override
    public int getDuration() {
        // -1 means the duration is not known yet.
        return isInPlaybackState() ? player.getDuration() : -1;
    }

    @Override
    public int getCurrentPosition() {
        return isInPlaybackState() ? player.getCurrentPosition() : 0;
    }

    @Override
    public int getBufferPercentage() {
        return player != null ? bufferPercentage : 0;
    }

    @Override
    public boolean isPlayingCompleted() {
        // Stays true until start() moves the state to PLAYING.
        return currentState == STATE_COMPLETED;
    }

    /** Full screen turns the screen to landscape, leaving it turns it back to portrait. */
    @Override
    public void setFullscreen(boolean fullscreen) {
        setFullscreen(fullscreen, fullscreen ? ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
                : ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    }

    /**
     * @param screenOrientation an ActivityInfo.SCREEN_ORIENTATION_* value for the activity
     */
    public void setFullscreen(boolean fullscreen, int screenOrientation) {
        // Without an activity, only the controller buttons and the callback follow the change.
        if (activity != null) {
            activity.setRequestedOrientation(screenOrientation);
            if (fullscreen) {
                activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            } else {
                activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            }
        }
        if (controller != null) {
            controller.toggleButtons(fullscreen);
        }
        if (callback != null) {
            callback.onScaleChange(fullscreen);
        }
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        // currentState is set first so that the seekTo and start below take their playback
        // branches.
        currentState = STATE_PREPARED;
        videoWidth = mp.getVideoWidth();
        videoHeight = mp.getVideoHeight();
        fitVideo();
        if (controller != null) {
            controller.onVideoPrepared();
        }
        if (seekWhenPrepared != 0) {
            seekTo(seekWhenPrepared);
        }
        if (targetState == STATE_PLAYING) {
            start();
        }
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        // start() is still allowed afterwards because COMPLETED counts as a playback state;
        // MediaPlayer then plays again from the beginning.
        currentState = STATE_COMPLETED;
        targetState = STATE_COMPLETED;
        setKeepScreenOn(false);
        if (controller != null) {
            controller.showComplete();
        }
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        currentState = STATE_ERROR;
        targetState = STATE_ERROR;
        setKeepScreenOn(false);
        if (controller != null) {
            controller.showError();
        }
        // true marks the error as handled, so MediaPlayer does not go on to call onCompletion.
        return true;
    }

    @Override
    public boolean onInfo(MediaPlayer mp, int what, int extra) {
        if (controller != null) {
            controller.onInfo(mediaPlayer, what, extra);
        }
        if (callback != null) {
            // Only the two buffering codes go to the callback; every info code reaches the
            // controller.
            if (what == IMediaPlayer.MEDIA_INFO_BUFFERING_START) {
                callback.onBufferingStart(mediaPlayer);
            } else if (what == IMediaPlayer.MEDIA_INFO_BUFFERING_END) {
                callback.onBufferingEnd(mediaPlayer);
            }
        }
        return true;
    }

    @Override
    public void onBufferingUpdate(MediaPlayer mp, int percent) {
        // percent runs from 0 to 100 and gives how much of the content is buffered.
        bufferPercentage = percent;
    }

    @Override
    public void onSeekComplete(MediaPlayer mp) {
        if (controller != null) {
            controller.onSeekComplete(mediaPlayer);
        }
    }

    @Override
    public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {
        videoWidth = width;
        videoHeight = height;
        fitVideo();
    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture texture, int width, int height) {
        // A new Surface is made for each texture; onSurfaceTextureDestroyed releases the previous
        // one.
        surface = new Surface(texture);
        if (player != null) {
            player.setSurface(surface);
        }
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture texture, int width, int height) {
    }

    /** Detached from its window: the sound goes on, the picture returns with the next surface. */
    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture texture) {
        if (player != null) {
            // The player is detached before the surface is released, so it never renders into a
            // freed surface; returning true lets the TextureView release the texture.
            player.setSurface(null);
        }
        if (surface != null) {
            surface.release();
            surface = null;
        }
        return true;
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture texture) {
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Refits the picture to the new view size, for example after turning to full screen.
        fitVideo();
    }

    /**
     * The texture stretches the picture over the whole view; this scales it back to the video's
     * aspect ratio, centred.
     */
    private void fitVideo() {
        int width = getWidth();
        int height = getHeight();
        // Skips until the view is laid out and the video size is known, which also avoids dividing
        // by zero.
        if (width == 0 || height == 0 || videoWidth == 0 || videoHeight == 0) {
            return;
        }
        // For a 1080x1920 view and a 1280x720 video, scale = min(0.84375, 2.67) = 0.84375, so the
        // x factor is 1280·0.84375/1080 = 1 and the y factor is 720·0.84375/1920 ≈ 0.316, giving a
        // 1080x607.5 picture centred vertically.
        float scale = Math.min((float) width / videoWidth, (float) height / videoHeight);
        Matrix matrix = new Matrix();
        matrix.setScale(videoWidth * scale / width, videoHeight * scale / height, width / 2f, height / 2f);
        setTransform(matrix);
    }
}
