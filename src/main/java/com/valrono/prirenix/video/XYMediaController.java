/*
 * Overlay controls for a video player reached through MediaPlayerControl: a seek bar with elapsed
 * and total time, a center play/pause button or spinning loading icon, an optional full-screen
 * toggle and title bar, and a bullet-comment layer drawn by DanmakuView. Almost all view changes
 * run through mHandler messages. show() queues SHOW_PROGRESS, which repeats every second while
 * playing, and a delayed FADE_OUT. A play request made before the comment layer is prepared calls
 * initDanmu, which loads comments through XYDanmuParser. The player starts only when DanmakuView
 * reports prepared or the load fails. DANMU_START then polls until playback reaches the recorded
 * position.
 */
package com.valrono.prirenix.video;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.valrono.prirenix.PrireNixApp;
import com.valrono.prirenix.R;
import com.valrono.prirenix.bean.note.NoteAttacheInfo;
import com.valrono.prirenix.bean.note.NoteInfo;
import com.valrono.prirenix.component.note.danmu.HeadImgDrawable;
import com.valrono.prirenix.component.note.danmu.TextDrawable;
import com.valrono.prirenix.component.note.danmu.XYDanmuParser;
import com.valrono.prirenix.data.CommentData;
import com.valrono.prirenix.utlis.CommonUtils;
import com.valrono.prirenix.utlis.Log;
import com.valrono.prirenix.utlis.ToastUtils;
import com.valrono.prirenix.utlis.image.ImageGetter;
import com.valrono.prirenix.utlis.image.picasso.Picasso;
import com.valrono.prirenix.utlis.image.picasso.Transformation;
import com.valrono.prirenix.view.WifiPromptDialog;

import java.io.File;
import java.util.Formatter;
import java.util.HashMap;
import java.util.Locale;

import master.flame.danmaku.controller.DrawHandler;
import master.flame.danmaku.danmaku.model.BaseDanmaku;
import master.flame.danmaku.danmaku.model.DanmakuTimer;
import master.flame.danmaku.danmaku.model.IDisplayer;
import master.flame.danmaku.danmaku.model.android.BaseCacheStuffer;
import master.flame.danmaku.danmaku.model.android.DanmakuContext;
import master.flame.danmaku.danmaku.model.android.SpannedCacheStuffer;
import master.flame.danmaku.ui.widget.DanmakuView;

import tv.danmaku.ijk.media.player.IMediaPlayer;

public class XYMediaController extends FrameLayout {

    /**
     * Set by setMediaPlayer. Progress, touch and seek paths skip their work while it is null, but
     * doPauseResume, the media-key branches, danmuStart and addDanmu use it directly, so it must
     * be set before any of them runs.
     */
    private MediaPlayerControl mPlayer;

    /**
     * Milliseconds the controls stay up after show() before the queued FADE_OUT hides them.
     */
    private int sDefaultTimeout = 3000;

    /**
     * True between show() and hide(). It gates the once-per-second SHOW_PROGRESS loop and makes
     * the root touch listener hide the controls instead of showing them.
     */
    private boolean mShowing;

    /**
     * Handler message that refreshes the seek bar and time labels, then re-posts itself aligned to
     * the next whole second of playback.
     */
    private static final int SHOW_PROGRESS = 2;

    /**
     * True while the finger is on the seek bar. setProgress then returns 0 and leaves the bar
     * alone, so the thumb is not pulled back under the finger.
     */
    private boolean mDragging;

    /**
     * Shared buffer behind mFormatter. stringForTime clears it on each call so output from earlier
     * calls does not pile up.
     */
    private StringBuilder mFormatBuilder;
    private Formatter mFormatter;

    private ImageView centerPlayView, fullScreenToggleView, danmuToggleView;

    /**
     * Flipped by the scale button, set by toggleButtons and cleared by the back button. It drives
     * the scale icon and whether the title bar may show.
     */
    private boolean mIsFullScreen;

    /**
     * Needed by the list-item play path and by reset(), so setVideoView must come first.
     */
    private IjkVideoView videoView;

    /**
     * When true, the first play tap hands a video URL from noteInfo or attacheInfo to videoView
     * instead of toggling pause/resume.
     */
    private boolean isListItem;

    /**
     * Becomes true once the list-item path has loaded a video. reset() clears it so the next tap
     * loads again.
     */
    private boolean isVideoSetted;

    /**
     * Id sent to parser.loadOnServer; set by startVideoWithDanmu.
     */
    private long noteId;

    /**
     * Video source for list items; it takes precedence over attacheInfo.
     */
    private NoteInfo noteInfo;

    /**
     * Fallback video source. Its id also becomes the subObjectId when comments are loaded.
     */
    private NoteAttacheInfo attacheInfo;

    /**
     * Message codes handled by mHandler. The SHOW_/HIDE_ codes let the public methods, which
     * player callbacks may call, change views on the handler's thread.
     */
    private static final int FADE_OUT = 1;

    private static final int SHOW_LOADING = 3;

    private static final int HIDE_LOADING = 4;

    private static final int SHOW_ERROR = 5;

    private static final int HIDE_ERROR = 6;

    private static final int SHOW_COMPLETE = 7;

    private static final int HIDE_COMPLETE = 8;

    /**
     * DANMU_START and DANMU_RESUME poll every 50 ms until buffering has ended, the player reports
     * playing and its position has reached mCurrentPos. Only then do they start or resume the
     * comment layer.
     */
    private static final int DANMU_START = 9;

    private static final int DANMU_RESUME = 10;

    /**
     * Pauses the comment layer and cancels any pending start or resume polls.
     */
    private static final int DANMU_STOP = 11;

    private static final int STATE_PLAYING = 1;
    private static final int STATE_PAUSE = 2;
    private static final int STATE_LOADING = 3;
    private static final int STATE_ERROR = 4;
    private static final int STATE_COMPLETE = 5;

    private int mState = STATE_LOADING;

    private View centerLoadingView, controlView, volumeView, titleView, backBtn;

    private ImageView centerLoadingImageView, volumeImageView, videoImgView;

    private TextView timePassTv, timeTotalTv, volumeTextView, titleTv;

    /**
     * Read from the mediaScalable attribute before init(). init() uses it to show or drop the
     * full-screen toggle.
     */
    private boolean mScalable = true;

    private boolean ismScalable;

    /**
     * Keeps initDanmu from running twice. reset() clears it, and so does a failed server load, so
     * a later play request tries again.
     */
    private boolean danmuInited = false;

    // 是否打开弹幕
    private boolean isDanmuOpen = true;

    /**
     * Created on first use by getLoadingAnim and reused afterwards.
     */
    private Animation loadingAnim;

    private DanmakuView danmakuView;

    private SeekBar seekBar;

    private DanmakuContext mDanmakuContext;

    /**
     * Set by the first DANMU_START that succeeds. Buffering reported by onInfo shows the spinner
     * only after this, so buffering before first playback shows none from there.
     */
    private boolean isVideoStarted;

    /**
     * Comment source passed to DanmakuView.prepare. reset() replaces it so a new video starts with
     * a fresh parser.
     */
    private XYDanmuParser parser = new XYDanmuParser();

    /**
     * False between the BUFFERING_START and BUFFERING_END reports in onInfo. Start and resume
     * polling waits while it is false.
     */
    private boolean mBuffEnd = true;

    /**
     * Player position recorded when a comment start or resume is requested, or after a user seek.
     * Polling waits until getCurrentPosition reaches it.
     */
    private long mCurrentPos;

    private onScaleClickeListener mOnScaleClickListener;

    private OnMediaControlVisibleListener mediaControlVisibleListener;

    /**
     * True once DanmakuView's prepared callback has run. Before that, play requests go through
     * initDanmu instead of starting the player directly.
     */
    private boolean danmuPrepared;

    /**
     * The title bar shows only when this and mIsFullScreen are both true.
     */
    private boolean showTitleView;

    /**
     * Set by startVideoWithDanmu. Together with danmuToggleViewShow it decides whether the comment
     * toggle button is visible.
     */
    private boolean hasDanmu;

    /**
     * Called at the start of every play/pause tap, before anything else happens.
     */
    private VideoStopHandler videoStopHandler;

    /**
     * Host override. When false, the comment toggle stays hidden even if hasDanmu is true.
     */
    private boolean danmuToggleViewShow = true;

    /**
     * Set when a drag ends at a changed position. onSeekComplete moves the comment layer only
     * while it is set, then clears it.
     */
    private boolean userSeek;

    public XYMediaController(Context context, AttributeSet attrs,
                             int defStyle) {
        super(context, attrs, defStyle);
        // The attribute must be read before init(), because init() decides from mScalable whether
        // the full-screen toggle is shown.
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.XYMediaController);
        // mediaScalable controls whether the full-screen toggle is shown; it defaults to false
        // when unset.
        mScalable = a.getBoolean(R.styleable.XYMediaController_mediaScalable, false);
        a.recycle();
        init();
    }

    public XYMediaController(Context context) {
        this(context, null);
    }

    public XYMediaController(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    private void init() {
        // Inflating with this as the root attaches the layout to this view and returns this view.
        // The touch listener set below therefore sees events before onTouchEvent does.
        View rootView = inflate(getContext(), R.layout.media_controller_gc, this);
        danmakuView = (DanmakuView) findViewById(R.id.danmu_view);
        controlView = findViewById(R.id.control_layout);
        timePassTv = (TextView) findViewById(R.id.time_pass);
        seekBar = (SeekBar) findViewById(R.id.progress_bar);
        timeTotalTv = (TextView) findViewById(R.id.time_total);
        danmuToggleView = (ImageView) findViewById(R.id.danmu_toggle);
        fullScreenToggleView = (ImageView) findViewById(R.id.fullscreen_toggle);
        centerPlayView = (ImageView) findViewById(R.id.center_play);
        centerLoadingView = findViewById(R.id.media_loading);
        centerLoadingImageView = (ImageView) findViewById(R.id.media_loading_img);
        videoImgView = (ImageView) findViewById(R.id.video_img);
        titleView = findViewById(R.id.title_part);
        backBtn = findViewById(R.id.back_btn);
        titleTv = (TextView) findViewById(R.id.title);
        // The title stays hidden until updateBackButton or show() finds full screen and
        // showTitleView both set.
        titleView.setVisibility(View.GONE);
        mDanmakuContext = DanmakuContext.create();
        if (centerPlayView != null) {
            centerPlayView.requestFocus();
            centerPlayView.setOnClickListener(mPauseListener);
        }

        if (mScalable) {
            if (fullScreenToggleView != null) {
                fullScreenToggleView.setVisibility(VISIBLE);
                fullScreenToggleView.setOnClickListener(mScaleListener);
            }
        } else {
            if (fullScreenToggleView != null) {
                fullScreenToggleView.setVisibility(GONE);
            }
        }

        if (backBtn != null) {
            backBtn.setOnClickListener(mBackListener);
        }

        if (seekBar != null) {
            seekBar.setOnSeekBarChangeListener(mSeekListener);
            // The range is 0 to 1000, so progress is in thousandths of the duration; setProgress
            // and the seek listener both rely on this scale.
            seekBar.setMax(1000);
        }

        rootView.setOnTouchListener(mTouchListener);

        if (danmuToggleView != null) {
            danmuToggleView.setOnClickListener(danmuToggleListener);
            // Starts hidden, because hasDanmu is still false here.
            updateDanmuToggleView();
        }

        mFormatBuilder = new StringBuilder();
        mFormatter = new Formatter(mFormatBuilder, Locale.getDefault());
    }

    public void setMediaPlayer(MediaPlayerControl player) {
        mPlayer = player;
    }

    public void show() {
        show(sDefaultTimeout);
    }

    public void setShowTitleView(boolean show) {
        showTitleView = show;
    }

    /**
     * Makes the controls visible, starts the progress loop and schedules a hide after timeout ms.
     * A timeout of 0 keeps them up until hide() is called.
     */
    public void show(int timeout) {

        // Cancels any pending fade first, so show(0) truly keeps the controls on screen.
        mHandler.removeMessages(FADE_OUT);
        if (!mShowing) {
            // Progress is refreshed here only on the change from hidden to showing.
            setProgress();
            if (centerPlayView != null) {
                centerPlayView.requestFocus();
            }
            mShowing = true;
        }

        updateBackButton();

        // The play button appears only if neither it nor the spinner is visible, so the center
        // never shows both at once.
        if (!(centerPlayView.getVisibility() == VISIBLE || centerLoadingView.getVisibility() == VISIBLE)) {
            centerPlayView.setVisibility(VISIBLE);
        }

        if (getVisibility() != VISIBLE) {
            setVisibility(VISIBLE);
        }

        if (titleView.getVisibility() != VISIBLE && mIsFullScreen && showTitleView) {
            titleView.setVisibility(VISIBLE);
        }

        if (controlView.getVisibility() != VISIBLE) {
            controlView.setVisibility(VISIBLE);

            // The listener hears about visibility only when the control bar goes from hidden to
            // visible.
            if (mediaControlVisibleListener != null) {
                mediaControlVisibleListener.mediaControlVisible(true);
            }
        }

        // Starts the progress loop. The loop stops re-posting itself once the player is not
        // playing.
        mHandler.sendEmptyMessage(SHOW_PROGRESS);

        // The message is obtained even for timeout 0, but then it is never sent.
        Message msg = mHandler.obtainMessage(FADE_OUT);
        if (timeout != 0) {
            mHandler.removeMessages(FADE_OUT);
            mHandler.sendMessageDelayed(msg, timeout);
        }
    }

    public boolean isShowing() {
        return mShowing;
    }

    /**
     * Created with the looper of the thread that builds this view. Every message code above is
     * handled here.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {

            int pos;
            switch (msg.what) {
                case FADE_OUT:
                    hide();
                    break;
                case SHOW_PROGRESS:
                    pos = setProgress();
                    if (!mDragging && mShowing && mPlayer != null
                            && mPlayer.isPlaying()) {
                        // The delay lines the next tick up with the next whole second. For
                        // example, pos 12,340 ms gives 1000 - 340 = 660 ms, so the next tick lands
                        // at 13,000 ms, just as the elapsed label should change.
                        msg = obtainMessage(SHOW_PROGRESS);
                        sendMessageDelayed(msg, 1000 - (pos % 1000));
                    }
                    break;
                case SHOW_LOADING:
                    show();
                    showCenterView(R.id.media_loading);
                    break;
                case HIDE_LOADING:
                    hideLoadingView();
                    break;
                case SHOW_ERROR:
                    show();
                    showCenterView(R.id.center_play);
                    break;
                case HIDE_ERROR:
                case HIDE_COMPLETE:
                    hide();
                    hideCenterView();
                    break;
                case SHOW_COMPLETE:
                    showCenterView(R.id.center_play);
                    updatePausePlay(false, "SHOW_COMPLETE");
                    break;
                case DANMU_START:
                    // Starts the comment layer only when playback is really moving past the
                    // position recorded by danmuStart; otherwise it checks again in 50 ms.
                    if (mBuffEnd && mPlayer!= null && mPlayer.isPlaying() && mPlayer.getCurrentPosition() >= mCurrentPos) {
                        // Drops duplicate starts queued by repeated danmuStart calls.
                        removeMessages(DANMU_START);
                        danmakuView.start();
                        // From now on, buffering reported by onInfo shows the spinner.
                        isVideoStarted = true;
                        hideLoadingView();
                        if (isDanmuOpen) {
                            danmakuView.show();
                        }
                        // The preview image covers the video until this point, when playback is
                        // confirmed to be moving.
                        videoImgView.setVisibility(View.GONE);
                        if (controlView.getVisibility() == View.VISIBLE) {
                            sendEmptyMessage(SHOW_PROGRESS);
                        }
                    } else {
                        sendEmptyMessageDelayed(DANMU_START, 50);
                    }
                    break;
                case DANMU_RESUME:
                    // Same gate as DANMU_START, but it resumes the comment clock instead of
                    // starting it.
                    if (mBuffEnd && mPlayer!= null && mPlayer.isPlaying() && mPlayer.getCurrentPosition() >= mCurrentPos) {
                        removeMessages(DANMU_RESUME);
                        danmakuView.resume();
                        if (isDanmuOpen) {
                            danmakuView.show();
                        }
                        videoImgView.setVisibility(View.GONE);
                        if (controlView.getVisibility() == View.VISIBLE) {
                            sendEmptyMessage(SHOW_PROGRESS);
                        }
                    } else {
                        sendEmptyMessageDelayed(DANMU_RESUME, 50);
                    }
                    break;
                case DANMU_STOP:
                    // Pending polls are also cancelled, so the comment layer does not start again
                    // after playback has completed.
                    danmakuView.pause();
                    removeMessages(DANMU_START);
                    removeMessages(DANMU_RESUME);
                    break;
            }
        }
    };

    public void hide() {
        hideWithTouch(false);
    }

    /**
     * Hides the title and control bar and stops the progress loop. The center play button and
     * spinner go away only while playing, so a paused or stopped video keeps its play button.
     */
    private void hideWithTouch(boolean touch) {
        mHandler.removeMessages(SHOW_PROGRESS);
        titleView.setVisibility(GONE);
        controlView.setVisibility(GONE);
        if (mPlayer != null && mPlayer.isPlaying()) { // 正在播放才隐藏
            centerPlayView.setVisibility(GONE);
        }
        mShowing = false;

        // The listener is told false on every hide, even when the controls were already hidden.
        if (mediaControlVisibleListener != null) {
            mediaControlVisibleListener.mediaControlVisible(false);
        }
        if (mPlayer != null && mPlayer.isPlaying()) { // 正在播放才隐藏
            hideCenterView();
        }
    }

    /**
     * Set by the root touch listener when a down event hid the controls. The matching up event in
     * onTouchEvent then does not show them again. Separate from the local of the same name in
     * dispatchKeyEvent.
     */
    boolean handled = false;

    private void hideLoadingView() {
        centerLoadingView.setVisibility(View.GONE);
        showCenterPlayButton();
    }

    /**
     * Switches the center between spinner and play button, so only one is shown. The rotation
     * starts only when the spinner becomes visible and is cleared when it is hidden.
     */
    private void showCenterView(int resId) {
        if (resId == R.id.media_loading) {
            if (centerLoadingView.getVisibility() != View.VISIBLE) {
                centerLoadingView.setVisibility(View.VISIBLE);
                centerLoadingImageView.startAnimation(getLoadingAnim());// 开始动画
            }
            if (centerPlayView.getVisibility() == VISIBLE) {
                centerPlayView.setVisibility(GONE);
            }
        } else if (resId == R.id.center_play) {
            if (centerPlayView.getVisibility() != View.VISIBLE) {
                centerPlayView.setVisibility(View.VISIBLE);
            }
            if (centerLoadingView.getVisibility() == VISIBLE) {
                centerLoadingView.setVisibility(View.GONE);
                centerLoadingImageView.clearAnimation();// 结束动画
            }
        }
    }

    /**
     * When the spinner was up, the preview image is hidden with it.
     */
    private void hideCenterView() {
        if (centerPlayView.getVisibility() == View.VISIBLE) {
            centerPlayView.setVisibility(View.GONE);
        }
        if (centerLoadingView.getVisibility() == View.VISIBLE) {
            centerLoadingView.setVisibility(View.GONE);
            videoImgView.setVisibility(View.GONE);
        }
    }

    /**
     * Formats milliseconds as m:ss with two-digit fields, adding hours only when there are any.
     * For example, 3,725,000 ms is 3725 s, which gives 1:02:05, while 65,000 ms gives 01:05.
     */
    private String stringForTime(int timeMs) {
        int totalSeconds = timeMs / 1000;

        int seconds = totalSeconds % 60;
        int minutes = (totalSeconds / 60) % 60;
        int hours = totalSeconds / 3600;

        mFormatBuilder.setLength(0);
        return hours > 0 ? mFormatter.format("%d:%02d:%02d", hours, minutes,
                seconds).toString() : mFormatter
                .format("%02d:%02d", minutes, seconds).toString();
    }

    /**
     * Returns the current position in ms, which the SHOW_PROGRESS tick uses to align its next run.
     * It returns 0 without touching any view while dragging or when there is no player.
     */
    private int setProgress() {
        if (mPlayer == null || mDragging) {
            return 0;
        }
        int position = mPlayer.getCurrentPosition();
        int duration = mPlayer.getDuration();
        if (seekBar != null) {
            // A duration of 0 or less leaves the primary progress as it was. For example, 30,000
            // of 120,000 ms gives 250 out of 1000.
            if (duration > 0) {
                // use long to avoid overflow
                long pos = 1000L * position / duration;
                seekBar.setProgress((int) pos);
            }
            int percent = mPlayer.getBufferPercentage();
            // The buffer percentage is multiplied by 10 to fit the 0..1000 range, so 45 becomes
            // 450.
            seekBar.setSecondaryProgress(percent * 10);
        }

        if (timeTotalTv != null) {
            timeTotalTv.setText(stringForTime(duration));
        }
        if (timePassTv != null) {
            timePassTv.setText(stringForTime(position));
        }
        return position;
    }

    /**
     * A down event shows the controls with no timeout, so they stay while the finger is down. An
     * up event re-shows them with the default timeout unless the root listener consumed the down
     * by hiding them. Returning true keeps the rest of the gesture coming here.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                show(0);
                handled = false;
                break;
            case MotionEvent.ACTION_UP:
                if (!handled) {
                    handled = false;
                    show(sDefaultTimeout);
                }
                break;
            case MotionEvent.ACTION_CANCEL:
                hide();
                break;
            default:
                break;
        }
        return true;
    }

    @Override
    public boolean onTrackballEvent(MotionEvent ev) {
        show(sDefaultTimeout);
        // Returning false lets the trackball event continue to other handlers after the controls
        // are shown.
        return false;
    }

    private View.OnTouchListener mTouchListener = new View.OnTouchListener() {
        public boolean onTouch(View v, MotionEvent event) {
            if (event.getAction() == MotionEvent.ACTION_DOWN) {

                // A tap while the controls are visible hides them and consumes the down event, so
                // onTouchEvent never sees it.
                if (mShowing) {
                    hideWithTouch(true);
                    handled = true;
                    return true;
                }

            }
            return false;
        }
    };

    /**
     * On Wi-Fi, play or pause happens at once. Otherwise a WifiPromptDialog is shown, and play
     * happens only through its startPlaying callback.
     */
    private OnClickListener mPauseListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            if(CommonUtils.isWifi(getContext())) {
                setVideoPlayTrigger();
            }else {
                WifiPromptDialog dialog = new WifiPromptDialog(getContext(),R.style.WifiPromptDialog,new WifiPromptDialog.startPlayingClickListener() {
                    @Override
                    public void startPlaying() {
                        setVideoPlayTrigger();
                    }
                });
                dialog.show();
            }

        }
    };

    private OnClickListener mScaleListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            // Full-screen state is flipped here, and the host is told through the listener. The
            // controls are then hidden.
            mIsFullScreen = !mIsFullScreen;
            if (mOnScaleClickListener != null) {
                mOnScaleClickListener
                        .onScaleClicked(mIsFullScreen);
            }
            updateScaleButton();
            updateBackButton();
            hideWithTouch(true);
        }
    };

    private OnClickListener mBackListener = new OnClickListener() {

        @Override
        public void onClick(View v) {
            // Acts only in full screen, where it tells the player to leave full screen.
            // setBackListener replaces this listener on backBtn.
            if (mIsFullScreen) {
                mIsFullScreen = false;
                updateScaleButton();
                updateBackButton();
                mPlayer.setFullscreen(mIsFullScreen);
            }
        }
    };

    private OnClickListener danmuToggleListener = new OnClickListener() {

        @Override
        public void onClick(View v) {
            // The icon and layer visibility follow the new state. updateDanmuToggleView can still
            // hide the button itself.
            isDanmuOpen = !isDanmuOpen;
            if (isDanmuOpen) {
                danmuToggleView.setImageResource(R.drawable.media_danmu_open);
                danmakuView.show();
            } else {
                danmuToggleView.setImageResource(R.drawable.media_danmu_close);
                danmakuView.hide();
            }
            updateDanmuToggleView();
        }
    };

    private SeekBar.OnSeekBarChangeListener mSeekListener = new SeekBar.OnSeekBarChangeListener() {

        // These carry the last position the user dragged to from onProgressChanged over to
        // onStopTrackingTouch.
        int newPosition = 0;
        boolean change = false;

        @Override
        public void onStartTrackingTouch(SeekBar bar) {
            if (mPlayer == null) {
                return;
            }

            show(3600000); // 有可能长时间快进

            // Stops setProgress and the tick loop from moving the thumb under the finger.
            mDragging = true;
            mHandler.removeMessages(SHOW_PROGRESS);
        }

        @Override
        public void onProgressChanged(SeekBar bar, int progress, boolean fromuser) {
            if (mPlayer == null) {
                return;
            }

            if (!fromuser) {
                return;
            }

            // The player and comment layer pause on the first user move; onStopTrackingTouch
            // starts the player again.
            if (mPlayer.isPlaying()) {
                mPlayer.pause();
                danmakuView.pause();
            }
            long duration = mPlayer.getDuration();
            // Long arithmetic maps the 0..1000 bar to ms. For example, a 200,000 ms duration at
            // progress 375 gives 75,000 ms.
            long newposition = (duration * progress) / 1000L;
            newPosition = (int) newposition;
            change = true;
        }

        @Override
        public void onStopTrackingTouch(SeekBar bar) {
            if (mPlayer == null) {
                return;
            }
            // Seeks only when the user moved the thumb. userSeek lets onSeekComplete move the
            // comment layer to where the player actually lands.
            if (change) {
                userSeek = true;
                mPlayer.seekTo(newPosition);
                if (timePassTv != null) {
                    timePassTv.setText(stringForTime(newPosition));
                }
            }

            // The player is started after every drag, whether or not it was playing before, and
            // the icon is set to match.
            mPlayer.start();
            mDragging = false;
            setProgress();
            updatePausePlay(true, "onStopTrackingTouch");
            show(sDefaultTimeout);
            // Forced true so the SHOW_PROGRESS loop queued below keeps running.
            mShowing = true;
            mHandler.sendEmptyMessage(SHOW_PROGRESS);
        }
    };

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Starts as true, so the media keys handled here are consumed. Volume and camera keys go
        // to super without showing the controls, and any other key shows them and is passed on.
        boolean handled = true;
        int keyCode = event.getKeyCode();
        // Only the first down of a press acts; auto-repeats and up events are ignored.
        final boolean uniqueDown = event.getRepeatCount() == 0
                && event.getAction() == KeyEvent.ACTION_DOWN;
        if (keyCode == KeyEvent.KEYCODE_HEADSETHOOK
                || keyCode == KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE
                || keyCode == KeyEvent.KEYCODE_SPACE) {
            if (uniqueDown) {
                doPauseResume();
                show(sDefaultTimeout);
                if (centerPlayView != null) {
                    centerPlayView.requestFocus();
                }
            }
        } else if (keyCode == KeyEvent.KEYCODE_MEDIA_PLAY) {
            if (uniqueDown && !mPlayer.isPlaying()) {
                boolean isPlayingCompleted = mPlayer.isPlayingCompleted();
                // Before the comment layer is prepared, play goes through initDanmu, which starts
                // the player itself once comments are ready or failed.
                if (!danmuPrepared) {
                    initDanmu();
                } else {
                    // After completion the comment layer is started again with danmuStart;
                    // otherwise it resumes from where it paused.
                    if (isPlayingCompleted) {
                        mPlayer.start();
                        updatePausePlay(true, "uniqueDown1");
                        danmuStart();
                    } else {
                        mPlayer.start();
                        updatePausePlay(true, "uniqueDown1");
                        danmuResume();
                    }
                }
                show(sDefaultTimeout);
            }
        } else if (keyCode == KeyEvent.KEYCODE_MEDIA_STOP
                || keyCode == KeyEvent.KEYCODE_MEDIA_PAUSE) {
            if (uniqueDown && mPlayer.isPlaying()) {
                mPlayer.pause();
                danmakuView.pause();
                updatePausePlay(false, "uniqueDown2");
                show(sDefaultTimeout);
            }
        } else if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN
                || keyCode == KeyEvent.KEYCODE_VOLUME_UP
                || keyCode == KeyEvent.KEYCODE_VOLUME_MUTE
                || keyCode == KeyEvent.KEYCODE_CAMERA) {
            // don't show the controls for volume adjustment
            handled = super.dispatchKeyEvent(event);
        } else if (keyCode == KeyEvent.KEYCODE_BACK
                || keyCode == KeyEvent.KEYCODE_MENU) {
            if (uniqueDown) {
                hide();
            }
        } else {
            show(sDefaultTimeout);
            handled = super.dispatchKeyEvent(event);
        }
        return handled;
    }

    /**
     * In list mode, the first tap loads the video into videoView and starts it with comments.
     * Later taps, or any tap outside list mode, toggle pause/resume when a player is set.
     */
    private void setVideoPlayTrigger() {
        if (videoStopHandler != null) {
            videoStopHandler.handleStop();
        }
        if (!isVideoSetted && isListItem) {
            isVideoSetted = true;
            if (noteInfo != null) {
                videoView.setVideoPath(noteInfo.getVideoUrl());
                videoView.startVideoWithDanmu(noteInfo.getNoteId(), true);
            } else {
                if (attacheInfo != null) {
                    videoView.setVideoPath(attacheInfo.getVideoUrl());
                    videoView.startVideoWithDanmu(attacheInfo.getNoteId(), true);
                }
            }
            show(sDefaultTimeout);
        } else {
            if (mPlayer != null) {
                doPauseResume();
            }
        }
    }

    public void setVideoStopHandler(VideoStopHandler videoStopHandler) {
        this.videoStopHandler = videoStopHandler;
    }

    public static interface VideoStopHandler {
        void handleStop();
    }

    public void setVideoView(IjkVideoView videoView) {
        this.videoView = videoView;
    }

    public void setIsListItem(boolean isListItem) {
        this.isListItem = isListItem;
    }

    public void setOnScaleClickListener(
            onScaleClickeListener onScaleClickListener) {
        mOnScaleClickListener = onScaleClickListener;
    }

    /**
     * @param play 播放true
     */
    private void updatePausePlay(boolean play,String meth) {
        Log.i("updatePausePlay",meth+"======="+play);
        if (play) {
            centerPlayView.setImageResource(R.drawable.media_play);
        } else {
            centerPlayView.setImageResource(R.drawable.media_pause);
        }
        centerPlayView.invalidate();
    }

    void updateScaleButton() {
        if (mIsFullScreen) {
            fullScreenToggleView
                    .setImageResource(R.drawable.close_full_screen);
        } else {
            fullScreenToggleView.setImageResource(R.drawable.open_full_screen);
        }
    }

    /**
     * Toggle the state of scale button accordingly to the current state of
     * player.
     */
    public void toggleButtons(boolean isFullScreen) {
        mIsFullScreen = isFullScreen;
        updateScaleButton();
        updateBackButton();
    }

    /**
     * Sets the title bar to visible only in full screen with showTitleView on. Otherwise it is
     * INVISIBLE, which still takes layout space.
     */
    void updateBackButton() {
        titleView.setVisibility(mIsFullScreen && showTitleView ? VISIBLE
                : INVISIBLE);
    }

    boolean isFullScreen() {
        return mIsFullScreen;
    }

    public static interface onScaleClickeListener {
        public void onScaleClicked(boolean isFullScreen);
    }

    public boolean adjustVolume(boolean go) {
        return false;
    }

    public void setNoteInfo(NoteInfo noteInfo) {
        this.noteInfo = noteInfo;
    }

    public void setAttacheInfo(NoteAttacheInfo attacheInfo) {
        this.attacheInfo = attacheInfo;
    }

    /**
     * Returns the controller to its state before first play. It clears the load and comment flags
     * and noteInfo, stops the comment layer, swaps in a new parser and releases videoView.
     * Requires setVideoView to have been called.
     */
    public void reset() {
        isVideoSetted = false;
        noteInfo = null;
        isVideoStarted = false;
        danmuPrepared = false;
        danmuInited = false;
        hasDanmu = false;
        updatePausePlay(false, "reset");
        danmakuView.stop();
        parser = new XYDanmuParser();
        hideLoadingView();
        videoView.release(false);
    }

    /**
     * Pauses both the player, if set, and the comment layer, and restores the play button.
     */
    public void handleStop() {
        hideLoadingView();
        if (mPlayer != null) {
            mPlayer.pause();
        }
        danmakuView.pause();
    }

    /**
     * Toggles playback. When paused and the comment layer is prepared, the player restarts, and
     * the layer is started fresh after completion or resumed otherwise.
     */
    private void doPauseResume() {
        if (mPlayer.isPlaying()) {
            mPlayer.pause();
            danmakuView.pause();
            updatePausePlay(false, "doPauseResume1");
        } else {
            if (danmuPrepared) {
                boolean isPlayingCompleted = mPlayer.isPlayingCompleted();
                mPlayer.start();
                if (isPlayingCompleted) {
                    danmuStart();
                } else {
                    danmuResume();
                }
                updatePausePlay(true, "doPauseResume2");
            } else {
                // Not prepared yet: initDanmu starts playback from its prepared callback or its
                // failure path.
                initDanmu();
            }
        }
    }

    /**
     * These post to mHandler, so they can be called from player callbacks on any thread.
     */
    public void showLoading() {
        mHandler.sendEmptyMessage(SHOW_LOADING);
    }

    public void hideLoading() {
        mHandler.sendEmptyMessage(HIDE_LOADING);
    }

    public void showError() {
        // The toast appears at once, while the center view switches when the handler runs.
        mHandler.sendEmptyMessage(SHOW_ERROR);
        ToastUtils.showFail(R.string.media_load_failed);
    }

    public void hideError() {
        mHandler.sendEmptyMessage(HIDE_ERROR);
    }

    public void showComplete() {
        mHandler.sendEmptyMessage(SHOW_COMPLETE);
        // The comment layer is paused one second after the completion view.
        mHandler.sendEmptyMessageDelayed(DANMU_STOP, 1000);
    }

    public void danmuStart() {
        // Records the position that DANMU_START polling must reach. Requires mPlayer to be set.
        mCurrentPos = mPlayer.getCurrentPosition();
        mHandler.sendEmptyMessage(DANMU_START);
    }

    public void danmuResume() {
        mCurrentPos = mPlayer.getCurrentPosition();
        mHandler.sendEmptyMessage(DANMU_RESUME);
    }

    public void videoStart() {
        // Resumes rather than restarts the comment clock.
        danmuResume();
    }

    public void videoPause() {
        showCenterPlayButton();
        updatePausePlay(false, "videoPause");
        danmakuView.pause();
    }

    public void setPreviewImg(final Bitmap bmp) {
        videoImgView.setImageBitmap(bmp);
        videoImgView.setVisibility(View.VISIBLE);
    }

    public void hideComplete() {
        mHandler.sendEmptyMessage(HIDE_COMPLETE);
    }

    public void setTitle(String titile) {
        titleTv.setText(titile);
    }

    public static interface OnMediaControlVisibleListener {
        public void mediaControlVisible(boolean visible);
    }

    /**
     * DanmakuView calls this before drawing a comment. For spanned text with a non-empty userHash,
     * Picasso loads that value resized to 200x200. The transform rebuilds the text with a
     * HeadImgDrawable built from the loaded bitmap and invalidates the comment so it redraws. The
     * source bitmap is returned unchanged.
     */
    private BaseCacheStuffer.Proxy mCacheStufferAdapter = new BaseCacheStuffer.Proxy() {

        @Override
        public void prepareDrawing(final BaseDanmaku danmaku, boolean fromWorkerThread) {
            if (danmaku.text instanceof Spanned) { // 根据你的条件检查是否需要需要更新弹幕

                if (TextUtils.isEmpty(danmaku.userHash)) {
                    return;
                }


                Picasso.with(getContext()).load(danmaku.userHash).resize(200, 200).transform(new Transformation() {

                    @Override
                    public Bitmap transform(Bitmap source) {
                        HeadImgDrawable drawable = new HeadImgDrawable(PrireNixApp.INSATNCE, source, danmaku.isGuest);
                        // The first two characters of the current text are dropped before the
                        // spannable is rebuilt.
                        String text = danmaku.text.toString().substring(2);
                        TextDrawable textDrawable = new TextDrawable(PrireNixApp.INSATNCE, text, danmaku.isGuest);
                        SpannableString spannableString = XYDanmuParser.createSpannable(drawable, textDrawable, text);
                        danmaku.text = spannableString;
                        danmakuView.invalidateDanmaku(danmaku, false);
                        return source;
                    }

                    @Override
                    public String key() {
                        // Appending the current time makes the key different on every call.
                        return danmaku.userHash + System.currentTimeMillis();
                    }
                }).fetch();


            }
        }

        @Override
        public void releaseResource(BaseDanmaku danmaku) {
        }
    };

    /**
     * Only user seeks move the comment layer, to the position where the player landed. mCurrentPos
     * is updated so later resume polling waits for that position.
     */
    public void onSeekComplete(IMediaPlayer mp) {
      if (userSeek) {
          long current = mp.getCurrentPosition();
          mCurrentPos = current;
          danmakuView.seekTo(current);
          userSeek = false;
      }
    }

    public void hideCenterPlayButton() {
        // Posted so the change runs on the handler's thread, after any messages already queued.
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                centerPlayView.setVisibility(View.GONE);
            }
        });
    }

    public void showCenterPlayButton() {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                centerPlayView.setVisibility(View.VISIBLE);
            }
        });
    }

    /**
     * Records the note id and marks the video as having comments. With auto set, it loads them,
     * which then starts playback; otherwise it shows the play button and waits for a tap.
     */
    public void startVideoWithDanmu(long noteId, boolean auto) {
        this.noteId = noteId;
        hasDanmu = true;
        if (auto) {
            initDanmu();
        } else {
            showCenterPlayButton();
        }
        updateDanmuToggleView();
    }


    private void updateDanmuToggleView() {
        if (hasDanmu && danmuToggleViewShow) {
            danmuToggleView.setVisibility(View.VISIBLE);
        } else {
            danmuToggleView.setVisibility(View.GONE);
        }
    }

    public void destroy () {
        // The stop is queued on mHandler, while release() runs right away.
        mHandler.sendEmptyMessage(DANMU_STOP);
        danmakuView.release();
    }

    /**
     * Buffering start clears mBuffEnd, which holds back start and resume polling. It shows the
     * spinner only after first playback and pauses a prepared comment layer. Buffering end
     * reverses all three.
     */
    public void onInfo(IMediaPlayer mp, int what, int extra) {
        switch (what) {

            case IMediaPlayer.MEDIA_INFO_BUFFERING_START:
                mBuffEnd = false;
                if (isVideoStarted) {
                    showLoading();
                }
                if (danmakuView.isPrepared()) {
                    danmakuView.pause();
                }
                break;
            case IMediaPlayer.MEDIA_INFO_BUFFERING_END:
                mBuffEnd = true;
                hideLoading();
                if (danmakuView.isPrepared()) {
                    danmakuView.resume();
                }
                break;
        }
    }

    /**
     * Runs once until danmuInited is cleared. It configures the comment context and registers the
     * prepared callback, which starts the player, then loads comments from the server. A
     * successful load prepares the view, and a failed one starts playback without comments.
     */
    private void initDanmu() {
        if (danmuInited) {
            return;
        }
        danmuInited = true;
        HashMap<Integer, Integer> maxLinesPair = new HashMap<Integer, Integer>();
        maxLinesPair.put(BaseDanmaku.TYPE_SCROLL_RL, 5); // 滚动弹幕最大显示5行

        // 设置是否禁止重叠
        HashMap<Integer, Boolean> overlappingEnablePair = new HashMap<Integer, Boolean>();
        overlappingEnablePair.put(BaseDanmaku.TYPE_SCROLL_RL, true);
        overlappingEnablePair.put(BaseDanmaku.TYPE_FIX_TOP, true);

        // Settings: stroke style of width 3, no duplicate merging, 1.2x scroll speed and text
        // size, and spanned rendering routed through mCacheStufferAdapter so avatars can be
        // swapped in.
        mDanmakuContext.setDanmakuStyle(IDisplayer.DANMAKU_STYLE_STROKEN, 3).setDuplicateMergingEnabled(false).setScrollSpeedFactor(1.2f)
                .setScaleTextSize(1.2f).setCacheStuffer(new SpannedCacheStuffer(), mCacheStufferAdapter).setMaximumLines(maxLinesPair)
                .preventOverlapping(overlappingEnablePair);
        if (danmakuView != null) {
            danmakuView.setCallback(new DrawHandler.Callback() {
                @Override
                public void prepared() {

                    // Guards so a second prepared callback does not start the player again.
                    if (!danmuPrepared) {
                        danmuPrepared = true;
                        mPlayer.start();
                        // The icon update is posted so it runs on mHandler's thread.
                        mHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                updatePausePlay(true, "===");
                            }
                        });
                        danmuStart();
                    }
                }

                @Override
                public void updateTimer(DanmakuTimer timer) {
                }

                @Override
                public void drawingFinished() {

                }
            });

            // Stays 0 when there is no attachment.
            long subObjectId = 0;
            if (attacheInfo != null) {
                subObjectId = attacheInfo.getId();
            }
            parser.loadOnServer(noteId, subObjectId, new XYDanmuParser.DanmuLoadCallback() {
                @Override
                public void onSuccess() {
                    danmakuView.prepare(parser, mDanmakuContext);
                }

                @Override
                public void onFailed(int code, String msg) {
                    // Cleared so a later play request retries the load. Playback starts without
                    // comments only if the layer was never prepared.
                    danmuInited = false;
                    if (!danmuPrepared) {
                        mPlayer.start();
                        updatePausePlay(true, "==");
                        danmuStart();
                        ToastUtils.showFail(R.string.danma_load_failed);
                    }

                }
            });


            danmakuView.showFPS(false);
            danmakuView.enableDanmakuDrawingCache(true);
        }
    }

    /**
     * Builds a scrolling comment with the default user icon and adds it just ahead of the comment
     * clock. userHash holds the head image URL, so prepareDrawing later swaps in the real avatar.
     */
    public void addDanmu(CommentData data) {
        BaseDanmaku danmaku = mDanmakuContext.mDanmakuFactory.createDanmaku(BaseDanmaku.TYPE_SCROLL_RL);
        if (danmaku == null || danmakuView == null) {
            return;
        }
        Bitmap img = BitmapFactory.decodeResource(getResources(), R.drawable.default_user_icon);
        // A mood of exactly 1 selects the isGuest drawing style for both drawables.
        boolean isZan = data.getCommentInfo().getMood() == 1 ? true : false;
        HeadImgDrawable drawable = new HeadImgDrawable(getContext(), img, isZan);
        TextDrawable textDrawable = new TextDrawable(getContext(), data.getCommentInfo().getDecodeContent(), isZan);
        SpannableString spannableString = XYDanmuParser.createSpannable(drawable, textDrawable, data.getCommentInfo().getDecodeContent());
        danmaku.text = spannableString;
        danmaku.priority = 1;
        danmaku.isLive = false;
        danmaku.isGuest = isZan;
        danmaku.userHash = data.getExtInfo().getCircleHeadUrl();

        // The danmaku is added to the view 1200 ms ahead of the danmaku clock while playing, and
        // 1000 ms ahead when not playing.
        if (mPlayer.isPlaying()) {
            danmaku.time = danmakuView.getCurrentTime() + 1200;
        } else {
            danmaku.time = danmakuView.getCurrentTime() + 1000;
        }
        danmakuView.addDanmaku(danmaku);
    }

    /**
     * A single instance is created lazily and set up again on each call. It makes one 800 ms turn
     * about its center, at linear speed, repeated without end.
     */
    public Animation getLoadingAnim() {
        if (loadingAnim == null) {
            loadingAnim = new RotateAnimation(0, 360,
                    Animation.RELATIVE_TO_SELF, 0.5f,
                    Animation.RELATIVE_TO_SELF, 0.5f);
        }
        loadingAnim.setDuration(800);
        loadingAnim.setRepeatCount(Animation.INFINITE);
        loadingAnim.setRepeatMode(Animation.RESTART);
        LinearInterpolator interpolator = new LinearInterpolator();
        loadingAnim.setInterpolator(interpolator);
        return loadingAnim;
    }

    public void setMediaControlVisibleListener(OnMediaControlVisibleListener l) {
        mediaControlVisibleListener = l;
    }

    public void setBackListener(OnClickListener backListener) {
        backBtn.setOnClickListener(backListener);
    }

    /**
     * An empty URL sets the default picture but leaves the view's visibility as it was.
     */
    public void setPreviewImg(String previewImg) {
        if (!TextUtils.isEmpty(previewImg)) {
            videoImgView.setVisibility(View.VISIBLE);
            ImageGetter.fetchBitmap(getContext(), videoImgView, previewImg);
        } else {
            videoImgView.setImageResource(R.drawable.default_video_pic);
        }
    }

    public void setLocalImg(String localImg) {
        if (!TextUtils.isEmpty(localImg)) {
            videoImgView.setVisibility(View.VISIBLE);
            ImageLoader imageLoader = ImageLoader.getInstance();
            DisplayImageOptions options = new DisplayImageOptions.Builder()
                    .cacheInMemory(true)
                    .considerExifParams(true)
                    .cacheOnDisk(true)
                    .build();
            // The local path is turned into a file URI for ImageLoader, with memory and disk
            // caching and EXIF orientation applied.
            Uri uri = Uri.fromFile(new File(localImg));
            imageLoader.displayImage(uri.toString(), videoImgView, options);
        } else {
            videoImgView.setImageResource(R.drawable.default_video_pic);
        }
    }

    public void onVideoPrepared() {
        // One refresh shows the duration now that it is known. The loop continues only while
        // showing and playing.
        mHandler.sendEmptyMessage(SHOW_PROGRESS);
    }

    public void setMarginBottom(int px) {
        // The cast requires controlView's parent to be a RelativeLayout.
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) controlView.getLayoutParams();
        params.bottomMargin = px;
        controlView.setLayoutParams(params);
    }

    public void setOpenDanmu() {
        isDanmuOpen = true;
        // Only layer visibility and the flag change here; the toggle icon is not updated.
        danmakuView.show();
    }

    public void setCloseDanmu() {
        isDanmuOpen = false;
        danmakuView.hide();
    }

    public void setGoneDanmuToggleView() {
        // With the flag false, updateDanmuToggleView will not show the button again.
        danmuToggleViewShow = false;
        danmuToggleView.setVisibility(View.GONE);
    }

    public void setShowDanmuToggleView() {
        danmuToggleViewShow = true;
        // Visibility still depends on hasDanmu.
        updateDanmuToggleView();
    }

    public void gonefullScreenToggleView(){
        fullScreenToggleView.setVisibility(View.GONE);
    }


}
