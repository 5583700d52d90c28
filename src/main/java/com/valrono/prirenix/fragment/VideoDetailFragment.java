/*
 * Shows one video note: it plays the note's video, pages its comments into a list under a header,
 * and posts new comments, each tagged with a like or hate mood, and shows the returned comment as
 * danmu over the video. The note id comes from the launching intent's URI. An async fetch goes
 * through NoteController, and setNoteData fills the views from that controller's cache whenever a
 * notifier calls notifyDataChange. Controller and activity operations are encoded as action URIs
 * and run through ActionUtils. Callback and data objects travel inside those URIs as config keys,
 * so they must be registered before the action runs and unregistered afterwards. Full-screen
 * playback either resizes the video in place or moves the video view to VideoFullScreenActivity
 * and back through FinishCallback.
 */
package com.valrono.prirenix.fragment;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Handler;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.ViewTreeObserver;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.prirenix.emoji_lib.emoji.Emojicon;
import com.prirenix.pulltorefresh.LoadMoreListView;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.valrono.prirenix.R;
import com.valrono.prirenix.account.AccountManager;
import com.valrono.prirenix.action.ActionUtils;
import com.valrono.prirenix.action.action.operate.ActivityOperateAction;
import com.valrono.prirenix.action.action.operate.ControllerAction;
import com.valrono.prirenix.activity.AlertActivity;
import com.valrono.prirenix.activity.BaseActivity;
import com.valrono.prirenix.activity.GameDetailActivity;
import com.valrono.prirenix.activity.NoteDetailActivity;
import com.valrono.prirenix.activity.VideoFullScreenActivity;
import com.valrono.prirenix.appstate.Event.EventHandler;
import com.valrono.prirenix.bean.CommonBean;
import com.valrono.prirenix.bean.game.Game;
import com.valrono.prirenix.bean.note.NoteAttacheInfo;
import com.valrono.prirenix.bean.user.UserExtInfo;
import com.valrono.prirenix.component.ClickableTextView;
import com.valrono.prirenix.component.PictureView;
import com.valrono.prirenix.component.note.NoteCommentItem;
import com.valrono.prirenix.component.note.NoteDetailUserInfo;
import com.valrono.prirenix.component.note.NoteItemFooterDetail;
import com.valrono.prirenix.controllor.DataNotifier;
import com.valrono.prirenix.controllor.GuideProcessControllor;
import com.valrono.prirenix.controllor.NoteController;
import com.valrono.prirenix.controllor.OnDataCallback;
import com.valrono.prirenix.controllor.UserController;
import com.valrono.prirenix.data.CommentData;
import com.valrono.prirenix.data.CommentSendData;
import com.valrono.prirenix.data.NoteData;
import com.valrono.prirenix.data.VideoFinishCallback;
import com.valrono.prirenix.data.VideoHolder;
import com.valrono.prirenix.device.Identify;
import com.valrono.prirenix.fragment.emoji.EmojiFragment;
import com.valrono.prirenix.fragment.emoji.EmojiIconFragment;
import com.valrono.prirenix.utlis.CommonUtils;
import com.valrono.prirenix.utlis.PreferenceUtils;
import com.valrono.prirenix.utlis.ToastUtils;
import com.valrono.prirenix.video.IjkVideoView;
import com.valrono.prirenix.video.XYMediaController;
import com.valrono.prirenix.view.CustomScrollView;
import com.valrono.prirenix.view.alertview.AlertView;
import com.valrono.prirenix.view.alertview.OnItemClickListener;
import com.valrono.prirenix.view.prirenix.PrireNixEditext;
import com.valrono.prirenix.view.prirenix.PrireNixInputFilter;
import com.valrono.prirenix.view.prirenix.PrireNixTextView;
import com.valrono.prirenix.view.guide.GuideWindow;
import com.valrono.prirenix.view.scrollable.ScrollableHelper;
import com.valrono.prirenix.view.scrollable.ScrollableLayout;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import tv.danmaku.ijk.media.player.IMediaPlayer;

/**
 * Listens to NoteController and UserController as a DataNotifier, takes emoji picker events for
 * the comment box, and gives the comment list to ScrollableLayout as its scrolling child. Most
 * work starts in getContentView, and listener teardown happens in onDestroyView.
 */
public class VideoDetailFragment extends BaseNoDataRefreshFragment implements DataNotifier,EmojiIconFragment.OnEmojiCloseClickListener, EmojiFragment.OnEmojiconBackspaceClickedListener, EmojiFragment.OnEmojiconClickedListener, ScrollableHelper.ScrollableContainer {


    /**
     * Paging cursor for comments: 0 asks for the first page, otherwise it holds the id of the last
     * comment already loaded.
     */
    private long pageNextId = 0;

    private long noteId;
    /**
     * Replaced in initData by the intent's startType query parameter, which can be null when the
     * URI lacks it.
     */
    private String type = "img";
    private List<NoteAttacheInfo> attacheInfoList;
    /**
     * Mood attached to an outgoing comment: 1 after a like tap, 0 after a hate tap, and 3 means
     * none chosen yet, which blocks sending. It starts from the note's state and can also be set
     * by the full-screen screen.
     */
    private int commentState;
    private NoteData noteData;
    private long noteUserId;
    private CommentData recommendData;
    private boolean isRecomment;
    /**
     * Set true for the whole run of the mood prompt animation, so a repeated send tap does not
     * restart it.
     */
    private boolean isZanCaiAnimRunning;
    /**
     * Prefix put before the target's nickname when a reply is inserted into the comment box.
     */
    private String recommend = "回复@";
    private Animation zanCaiPromptAnim;
    /**
     * Main-thread handler, used for the delayed reveal of the emoji panel.
     */
    private Handler mHandler = new Handler();
    private EmojiIconFragment emojiFragment;
    private AlertView menuSelfAlert;
    private AlertView menuOtherAlert;
    private String videoPath;
    /**
     * Makes setNoteData load the video source only once, so later data refreshes do not restart
     * playback.
     */
    private boolean isVideoSetted;
    /**
     * Mirrors the video view's scale state. Back handling and the control-visibility listener read
     * it.
     */
    private boolean isFullScreen;
    /**
     * Bottom of the user info view after the first layout. It is the ScrollableLayout limit, and
     * exitFullScreen puts it back.
     */
    private int scrollMaxY;

    @ViewInject(R.id.note_comment_list)
    private LoadMoreListView commentListView;

    @ViewInject(R.id.custom_scrollview)
    private CustomScrollView customScrollView;

    @ViewInject(R.id.top_user_parent)
    private NoteDetailUserInfo userInfoView;

    @ViewInject(R.id.note_content)
    private PrireNixTextView noteContentTv;

    @ViewInject(R.id.game_name)
    private ClickableTextView gameNameTv;

    @ViewInject(R.id.collection)
    private PictureView collectionBtn;

    @ViewInject(R.id.share)
    private PictureView shareBtn;

    @ViewInject(R.id.more_btn)
    private PictureView moreBtn;

    /**
     * Comment box. The header, the emoji callbacks and the reply insertion all write into this
     * field.
     */
    @ViewInject(R.id.comment_input1)
    private PrireNixEditext commentInput;

    @ViewInject(R.id.zan_cai_parent1)
    private View zanCaiParent;

    /**
     * Hint view faded in and out when a send is tried with no mood chosen.
     */
    @ViewInject(R.id.zan_cai_prompt_img1)
    private View zanCaiPrompt;

    @ViewInject(R.id.comment_state_zan_img1)
    private ImageView commentZanImg;

    @ViewInject(R.id.comment_state_cai_img1)
    private ImageView commentCaiImg;


    @ViewInject(R.id.comment_send1)
    private View sendComment;

    /**
     * Container for the lazily added emoji fragment. Its visibility alone decides whether the
     * emoji panel counts as open.
     */
    @ViewInject(R.id.emoji_root1)
    private RelativeLayout emojiRoot;

    @ViewInject(R.id.video_detail_header)
    private NoteItemFooterDetail header;

    @ViewInject(R.id.scrollable_view)
    private ScrollableLayout scrollableLayout;

    @ViewInject(R.id.video_view)
    private IjkVideoView videoView;

    @ViewInject(R.id.video_layout_parent)
    private RelativeLayout videoLayout;

    @ViewInject(R.id.video_controller)
    private XYMediaController videoController;

    /**
     * Its global rect places the first-run guide, and its height sets the controller's bottom
     * margin in full screen.
     */
    @ViewInject(R.id.high_light_view1)
    private View highLightView;


    /**
     * Holds comment ids only. Rows look up their CommentData from NoteController when they are
     * bound.
     */
    private CommentAdapter adapter;

    /**
     * Inflates and injects the layout, then runs setup in a set order. The list header needs the
     * injected comment box. initData must set noteId before the two fetches, which do nothing but
     * show the no-data view while noteId is 0. The two callbacks are registered last so their
     * config keys resolve when actions that carry them run.
     */
    @Override
    public View getContentView(LayoutInflater inflater, ViewGroup container) {
        View v = inflater.inflate(R.layout.video_detail_fragment_layout, container);
        ViewUtils.inject(this, v);
        NoteController.getInstance().addDataNotifier(this);
        UserController.getInstance().addDataNotifier(this);

        // Must come after the inject above, because setListView hands the already injected
        // commentInput to the header.
        setListView(inflater);

        initData();
        getNoteData();
        loadData();
        setCommentInput();
        // Pull-to-refresh is turned off for this screen, and the outer scroll view is locked
        // further down.
        setRefreshFlag(FLAG_UNABLE);
        initVideoView();
        setScrollableLayout();
        handleEvent(null, EventHandler.LEVEL_NECESSARY, "note_img_click_show_detail");
        customScrollView.setScrollable(false);

        collectionCallBack.regist();
        finishCallBack.regist();
        return v;
    }

    /**
     * Makes the comment list the scrolling child, then waits for the first layout pass to learn
     * how far the header may scroll away.
     */
    private void setScrollableLayout() {
        scrollableLayout.getHelper().setCurrentScrollableContainer(this);
        scrollableLayout.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                // Removed at once so the limit is measured only on the first pre-draw pass.
                scrollableLayout.getViewTreeObserver().removeOnPreDrawListener(this);
                // The layout can scroll up to the user info view's bottom edge. For example, a
                // bottom at 420 px lets 420 px of header slide off before the list scrolls itself.
                scrollMaxY = userInfoView.getBottom();
                scrollableLayout.setMaxY(scrollMaxY);
                // Returning false cancels this one frame, so it is redrawn once the new limit is
                // in place.
                return false;
            }
        });
    }

    /**
     * Ties the controller to the video view. In-place scale changes resize the layout, and scale
     * clicks open the full-screen activity.
     */
    private void initVideoView() {
        videoView.setMediaController(videoController);
        videoController.setShowTitleView(false);
        videoView.setVideoViewCallback(new IjkVideoView.VideoViewCallback() {
            @Override
            public void onStart(IMediaPlayer mp) {

            }

            @Override
            public void onBufferingStart(IMediaPlayer mp) {

            }

            @Override
            public void onBufferingEnd(IMediaPlayer mp) {

            }

            @Override
            public void onPause(IMediaPlayer mp) {

            }

            @Override
            public void onScaleChange(boolean isFullscreen) {
                // Store the flag before resizing, because back handling and the visibility
                // listener depend on it.
                isFullScreen = isFullscreen;
                if (isFullscreen) {
                    enterFullScreen();
                } else {
                    exitFullScreen();
                }
            }
        });
        videoController.setMediaControlVisibleListener(onMediaControlVisibleListener);
        videoController.setOnScaleClickListener(onScaleClickeListener);
    }

    /**
     * Acts only in full screen. When the controls hide, the surrounding scroll content, keyboard
     * and emoji panel hide too, so only video remains. They come back when the controls show.
     */
    private XYMediaController.OnMediaControlVisibleListener
            onMediaControlVisibleListener = new XYMediaController.OnMediaControlVisibleListener() {
        @Override
        public void mediaControlVisible(boolean isVisible) {
            if (isFullScreen) {
                if (!isVisible) {
                    customScrollView.setVisibility(View.GONE);
                    hideSoftInput();
                    hideEmoji();
                } else {
                    customScrollView.setVisibility(View.VISIBLE);
                }
            }
        }
    };

    /**
     * Opens VideoFullScreenActivity only when a video path is known. The live video view and
     * controller go there through a VideoHolder config key. A new FinishCallback key lets that
     * screen hand them back, along with the mood picked there.
     */
    private XYMediaController.onScaleClickeListener onScaleClickeListener = new XYMediaController.onScaleClickeListener() {
        @Override
        public void onScaleClicked(boolean isFullScreen) {
            if (!TextUtils.isEmpty(videoPath)) {
                VideoHolder holder = new VideoHolder();
                holder.setVideoView(videoView);
                holder.setController(videoController);
                FinishCallback callback = new FinishCallback();
                Map<String, String> map = new HashMap<>();
                map.put("data_id", String.valueOf(noteId));
                map.put("viewholder",holder.getConfigKey() );
                map.put("finishCallback",callback.getConfigKey());
                map.put("commentState", String.valueOf(commentState));
                // Stays 0 when the note has no attachments. Otherwise the first attachment's id is
                // sent.
                long attacheId = 0;
                if (attacheInfoList != null && attacheInfoList.size() != 0) {
                    attacheId = attacheInfoList.get(0).getId();
                }
                map.put("attacheId", String.valueOf(attacheId));
                String action = ActivityOperateAction.getActivityActionUrl(VideoFullScreenActivity.class.getName(), map);
                ActionUtils.runAction(getActivity(), action);
            }
        }
    };

    /**
     * Focuses the comment box and limits input through PrireNixInputFilter, whose listener shows a
     * failure toast when input reaches the maximum.
     */
    private void setCommentInput() {
        commentInput.requestFocus();
        commentInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        // The first argument, 140, is the length limit given to PrireNixInputFilter. How it counts
        // text is decided inside that filter.
        commentInput.setFilters(new InputFilter[]{new PrireNixInputFilter(140, new PrireNixInputFilter.OnTextLengthChangeListener() {
            @Override
            public void OnTextLengthChange(int max, int len) {
            }

            @Override
            public void OnTextToMaxLength() {
                ToastUtils.showFail(R.string.comment_text_to_long);
            }
        })});
    }

    /**
     * Builds the list header from its own layout and injects it into this fragment, which fills
     * fields such as header. It then attaches the adapter and load-more paging.
     */
    private void setListView(LayoutInflater inflater) {
        View header = inflater.inflate(R.layout.video_detail_header, null);
        ViewUtils.inject(this, header);
        // The header gets the comment box so its own controls can work with the same input.
        this.header.setEtPinglun(commentInput);
        this.header.setFooterListVisible(false);


        // Added before setAdapter, which older Android ListView versions require for header views.
        commentListView.addHeaderView(header);

        adapter = new CommentAdapter();
        commentListView.setAdapter(adapter);
        commentListView.setTopOverScrollEnable(false);
        commentListView.setOnloadMoreListener(new LoadMoreListView.OnLoadMoreListener() {
            @Override
            public void onLoadMore(ImageView noMoreDataImageView, TextView loadMoreTextView) {
                loadData();
            }
        });

        // The adapter is also a notifier, so controller changes rebind visible rows without
        // reloading ids.
        NoteController.getInstance().addDataNotifier(adapter);
    }

    /**
     * Shows the like/hate picker unless shouldHideZanCai says the note is the viewer's own or a
     * reply is in progress.
     */
    private void checkShowZanCai() {
        if (shouldHideZanCai()) {
            zanCaiParent.setVisibility(View.GONE);
        } else {
            zanCaiParent.setVisibility(View.VISIBLE);
        }
    }

    private boolean shouldHideZanCai() {
        return isSelfNote() || isRecomment;
    }

    /**
     * Compares the note author id from setNoteData with the logged-in account. Before the note
     * loads, noteUserId is 0.
     */
    private boolean isSelfNote() {
        return AccountManager.getInsatnce().getAccountInfo().isCurrentUser(noteUserId);
    }

    /**
     * Reads data_id from the host activity's intent URI. A missing URI, a missing parameter or a
     * non-numeric id lands in the catch, which shows the no-data view and leaves noteId at 0.
     */
    private void initData() {
        try {
            Intent intent = getActivity().getIntent();
            Uri uri = intent.getData();
            String idStr = uri.getQueryParameter("data_id");
            noteId = Long.parseLong(idStr);
            type = uri.getQueryParameter("startType");
        } catch (Exception e) {
            showNoDataView(true);
            Log.i("NoteDetailFragment", "init data failed!", e);
        }
    }

    /**
     * Restarts paging from the first page and turns off load-more until that page arrives, then
     * reloads the note and comments.
     */
    @Override
    public void onRefreshStart() {
        pageNextId = 0;
        commentListView.setLoadMoreEnable(false);
        getNoteData();
        loadData();
    }

    /**
     * ScrollableLayout scrolls this list once the header limit is reached.
     */
    @Override
    public View getScrollableView() {
        return commentListView;
    }

    /**
     * Fetches one page of comment ids after pageNextId. Every callback step is guarded by
     * isAttached, so a response that arrives after detach changes nothing.
     */
    private void loadData() {
        if (noteId > 0) {
            NoteController.getInstance().getComment(noteId, pageNextId, new OnDataCallback<List<Long>>() {
                @Override
                public void onSuccess(List<Long> list) {
                    super.onSuccess(list);
                    if (isAttached) {
                        // Checked before the cursor moves: a cursor of 0 means this is the first
                        // page, so it replaces the list and turns load-more back on.
                        if (pageNextId != 0) {
                            adapter.addData(list);
                        } else {
                            adapter.setData(list);
                            commentListView.setLoadMoreEnable(true);
                        }
                        // A page of exactly 21 ids is taken to mean more may follow. Any other
                        // size ends paging.
                        commentListView.setLoadMoreComplete(list.size() == 21, true);
                        // The next cursor is the last id received. For example, a page ending in
                        // 650 makes the next request start after 650. An empty page sets it to 0.
                        pageNextId = list.size() == 0 ? 0 : list.get(list.size() - 1);
                    }
                }

                @Override
                public void onFailed(int code, String msg) {
                    super.onFailed(code, msg);
                    if (isAttached) {
                        // After a failure, paging stays possible, so the user can try loading more
                        // again.
                        commentListView.setLoadMoreComplete(true, false);
                        commentListView.setLoadMoreEnable(true);
                    }
                }
            });
        } else {
            showNoDataView(true);
        }
    }

    /**
     * Asks NoteController to fetch the note asynchronously. This callback only switches the
     * no-data view; the views themselves are filled in setNoteData.
     */
    private void getNoteData() {
        if (noteId > 0) {
            NoteController.getInstance().getNoteDataAsync(noteId, new OnDataCallback<NoteData>() {
                @Override
                public void onSuccess(NoteData noteData) {
                    super.onSuccess(noteData);
                    if (isAttached) {
                        showNoDataView(false);
                    }
                }

                @Override
                public void onFailed(int code, String msg) {
                    super.onFailed(code, msg);
                    if (isAttached) {
                        showNoDataView(true);
                    }
                }
            });
        } else {
            showNoDataView(true);
        }
    }

    /**
     * Fills every note view from NoteController's cached copy. It runs from notifyDataChange, so
     * it may run many times, and it does nothing until the note is cached.
     */
    private void setNoteData() {
        if (noteId > 0) {
            noteData = NoteController.getInstance().getNoteData(noteId);
            if (noteData == null) {
                return;
            }
            // Kept so that sending a comment and opening full screen can use the first
            // attachment's id.
            attacheInfoList = noteData.getNoteAttaches();
            header.setData(noteData);
            noteUserId = noteData.getExtInfo().getUserId();
            commentZanImg.setSelected(noteData.isLike());
            commentCaiImg.setSelected(noteData.isHate());
            commentState = noteData.getState();
            collectionBtn.setSelected(noteData.isCollection());
            // Gives the opposite of the current collection value. A current value of 1 sends 0 and
            // a current value of 0 sends 1, so each tap asks the controller to flip it.
            int state = (noteData.getCollection() + 1) % 2;
            collectionBtn.setAction(getControllerAction(NoteController.class, "changeCollectionState", state, noteId, collectionCallBack));
            shareBtn.setAction(getShareAction(AlertActivity.class, noteData, AlertActivity.NOTE_SHARE_TYPE));
            moreBtn.setAction(getMoreAction(AlertActivity.class, noteData));
            if (noteData.getNoteInfo() != null) {
                noteContentTv.setText(noteData.getNoteInfo().getDecodedContent());
            }

            Game game = noteData.getGame();
            if (game != null) {
                gameNameTv.setText(game.getName());
                gameNameTv.setAction(getActivityAction(GameDetailActivity.class, game.getGameId()));

                // The game link is rebuilt here as an explicit data_id map. This second setAction
                // replaces the first one.
                Map<String, String> map = new HashMap<>();
                map.put("data_id", String.valueOf(game.getGameId()));

                gameNameTv.setAction(ActivityOperateAction.getActivityActionUrl(GameDetailActivity.class.getName(), map));
            }
            userInfoView.setData(noteData);
            // The video is set up once. Playback starts with danmu for this note, and the note
            // image serves as the preview.
            if (!isVideoSetted) {
                videoPath = noteData.getNoteInfo().getVideoUrl();
                videoView.setVideoPath(videoPath);
                videoView.startVideoWithDanmu(noteId, false);
                videoView.setPreviewImg(noteData.getNoteInfo().getImageUrl());
                isVideoSetted = true;
            }
        }
    }

    /**
     * Builds a NoteController action URI whose map holds the target id, the requested state and,
     * if given, the callback's config key.
     */
    private String getControllerAction(Class tClass, String funcName, int state, long id, OnDataCallback callback) {
        return ControllerAction.getActionUri(tClass.getName(), funcName, getControllerMap(state, id, callback));
    }

    private Map<String, String> getControllerMap(int state, long id, OnDataCallback callback) {
        Map<String, String> map = new HashMap<>();
        map.put("id", String.valueOf(id));
        map.put("state", String.valueOf(state));
        // A callback is optional. Without one, the map carries only id and state.
        if (callback != null) {
            map.put("callback", callback.getConfigKey());
        }
        return map;
    }

    private String getShareAction(Class activityClass, NoteData data, int shareType) {
        return ActivityOperateAction.getActivityActionUrl(activityClass.getName(), getShareMap(data, shareType));
    }

    private String getMoreAction(Class activityClass, NoteData data) {
        return ActivityOperateAction.getActivityActionUrl(activityClass.getName(), getMoreMap(data));
    }

    /**
     * Parameters for AlertActivity: extra_type "1" with the note id and share type.
     */
    private Map<String, String> getShareMap(NoteData data, int shareType) {
        long noteId = data.getNoteInfo().getNoteId();
        Map<String, String> paramsShare = new HashMap<>();
        paramsShare.put("extra_type", "1");
        paramsShare.put("extra_note_id", String.valueOf(noteId));
        paramsShare.put("extra_share_type", String.valueOf(shareType));
        return paramsShare;
    }

    /**
     * Parameters for AlertActivity with extra_type "2". It carries finishCallBack's key so a
     * successful operation there can close the note screen.
     */
    private Map<String, String> getMoreMap(NoteData data) {
        long noteId = data.getNoteInfo().getNoteId();
        Map<String, String> paramsMore = new HashMap<>();
        paramsMore.put("extra_type", "2");
        paramsMore.put("extra_note_id", String.valueOf(noteId));
        paramsMore.put("callback",finishCallBack.getConfigKey());
        return paramsMore;
    }

    /**
     * Called by both controllers whenever their data changes, and rebuilds the note views from the
     * cache.
     */
    @Override
    public void notifyDataChange() {
        setNoteData();
    }

    /**
     * Only the first id is checked. The comment must still be cached and belong to this note to
     * leave the list.
     */
    @Override
    public void deleteData(int type, long... ids) {
        if (type == TYPE_COMMENT) {
            long id = ids[0];
            if (commentIsCurrentNote(id)) {
                adapter.remove(id);
            }
        }
    }

    /**
     * A new comment for this note goes to the top of the list, so a posted comment appears without
     * a reload.
     */
    @Override
    public void addData(int type, long... ids) {
        if (type == TYPE_COMMENT) {
            long id = ids[0];
            if (commentIsCurrentNote(id)) {
                adapter.addFirst(id);
            }
        }
    }

    /**
     * Returns false for uncached comments or ones without comment info, as well as for comments on
     * other notes.
     */
    private boolean commentIsCurrentNote(long id) {
        CommentData data = NoteController.getInstance().getCommentData(id);
        return data != null && data.getCommentInfo() != null && data.getCommentInfo().getObjectId() == noteId;
    }

    /**
     * isAttached is checked by every async callback before it touches views.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        isAttached = true;
    }

    /**
     * Turns off the preview image while visible, then possibly schedules the first-run guide.
     */
    @Override
    public void onResume() {
        super.onResume();
        showGuide();
        videoView.setShouldPreview(false);
    }

    /**
     * Turns the preview image back on and pauses playback when the screen leaves the foreground.
     */
    @Override
    public void onPause() {
        super.onPause();
        videoView.setShouldPreview(true);
        videoView.pause();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        isAttached = false;
    }

    /**
     * Player resources are released only here, at full destroy, not in onDestroyView.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        videoView.destroy();
    }

    /**
     * Undoes the three notifier registrations and both callback registrations from setup. It also
     * clears the guide flag so the guide is not offered again.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        NoteController.getInstance().removeDataNotifier(this);
        UserController.getInstance().removeDataNotifier(this);
        NoteController.getInstance().removeDataNotifier(adapter);
        PreferenceUtils.setNoteDetailGuideShow(getActivity(), false);
        collectionCallBack.unRegist();
        finishCallBack.unRegist();
    }

    @Override
    public void onEmojiCloseClick() {
        hideEmoji();
    }

    @Override
    public void onEmojiconBackspaceClicked(View view) {
        EmojiFragment.backspace(commentInput);
    }

    @Override
    public void onEmojiconClicked(Emojicon emojicon) {
        EmojiFragment.input(commentInput, emojicon);
    }

    /**
     * Back handling for the host. It returns true when it used the press, either by closing the
     * emoji panel or by leaving full screen, in that order. Otherwise it hides the keyboard and
     * returns false so the host can go back.
     */
    public boolean onBackPress() {
        boolean result = true;
        if (isEmojiVisible()) {
            hideEmoji();
        } else if (isFullScreen) {
            videoView.setFullscreen(false);
        } else {
            result = false;
            hideSoftInput();
        }
        return result;
    }

    /**
     * Choosing like sets mood 1 and clears hate. The mood is only sent with the next comment.
     */
    @OnClick(R.id.comment_state_zan_img1)
    private void onCommentZanClick(View view) {
        commentZanImg.startAnimation(getAnim());
        commentState = 1;
        commentZanImg.setSelected(true);
        commentCaiImg.setSelected(false);
    }

    /**
     * Choosing hate sets mood 0 and clears like.
     */
    @OnClick(R.id.comment_state_cai_img1)
    private void onCommentCaiClick(View view) {
        commentCaiImg.startAnimation(getAnim());
        commentState = 0;
        commentZanImg.setSelected(false);
        commentCaiImg.setSelected(true);
    }

    /**
     * Toggles the emoji panel and hides the keyboard when the panel opens, so the two do not
     * overlap.
     */
    @OnClick(R.id.emoji_btn1)
    private void onEmojiClick(View view) {
        if (isEmojiVisible()) {
            hideEmoji();
        } else {
            showEmoji();
            hideSoftInput();
        }
    }

    /**
     * Guests go to the login screen. Only logged-in users reach sendComment.
     */
    @OnClick(R.id.comment_send1)
    private void onSendCommentClick(View view) {
        if (!AccountManager.getInsatnce().getAccountInfo().isLoginUser()) {
            CommonUtils.openLoginRegisteActiviy(getActivity());
        } else {
            sendComment();
        }
    }

    /**
     * Checks mood and text, then sends the comment through a NoteController action URI. The
     * request data and the callback go by config key.
     */
    private void sendComment() {
        // state 3: neither like nor hate chosen yet, prompt the user to pick one
        if (commentState == 3) {
            doCheckState();
        } else {
            final String text = commentInput.getRealText();
            if (TextUtils.isEmpty(text)) {
                ToastUtils.showSuccess(R.string.please_enter_comment);
            } else {
                // Disabled until the response comes back, in either callback, so a double tap
                // cannot send twice.
                sendComment.setEnabled(false);
                String encodeText = CommonUtils.encode(text);
                final CommentSendData data = new CommentSendData();
                // The comment is stamped with the current playback position, which is its place on
                // the video timeline.
                data.setAxisTime(videoView.getCurrentPosition());
                data.setAxisDisplay("right");
                data.setContent(encodeText);
                data.setMood(commentState);
                data.setIsCommentMode(true);
                data.setObjectId(noteId);
                if (attacheInfoList != null && attacheInfoList.size() != 0) {
                    data.setSubObjectId(attacheInfoList.get(0).getId());
                }
                data.setDeviceId(Identify.getIdentify(getActivity()));
                // Registered so the controller can resolve the obj key. Each callback unregisters
                // it, whether the fragment is still attached or not.
                data.regist();
                Class<NoteController> c = NoteController.class;
                OnDataCallback<CommentData> onDataCallback = new OnDataCallback<CommentData>() {
                    @Override
                    public void onSuccess(CommentData commentData) {
                        super.onSuccess(commentData);
                        data.unRegist();
                        if (isAttached) {
                            sendComment.setEnabled(true);
                            commentInput.setText("");
                            // On success the returned comment is shown right away as danmu through
                            // the controller.
                            addDanmu(commentData);
                            hideSoftInput();
                        }
                    }

                    @Override
                    public void onFailed(int code, String msg) {
                        super.onFailed(code, msg);
                        data.unRegist();
                        if (isAttached) {
                            sendComment.setEnabled(true);
                        }
                    }
                };
                String action = getControllerAction(c, "sendComment", data, onDataCallback);
                ActionUtils.runAction(getActivity(), action);
            }
        }
    }

    private void addDanmu(CommentData commentData) {
        videoController.addDanmu(commentData);
    }

    /**
     * Flashes the mood prompt, building the animation the first time it is needed.
     */
    private void doCheckState() {
        if (!isZanCaiAnimRunning) {
            if (zanCaiPromptAnim == null) {
                initZancaiPromptAnim();
            }
            zanCaiPrompt.startAnimation(zanCaiPromptAnim);
        }
    }

    /**
     * Fades in over 2000 ms, then plays once in reverse, for 4000 ms in all. The listener shows
     * the hint and sets the running flag only while it plays.
     */
    private void initZancaiPromptAnim() {
        AlphaAnimation animation = new AlphaAnimation(0f, 1f);
        animation.setDuration(2000);
        animation.setRepeatCount(1);
        animation.setRepeatMode(Animation.REVERSE);
        animation.setInterpolator(new AccelerateDecelerateInterpolator());
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                zanCaiPrompt.setVisibility(View.VISIBLE);
                isZanCaiAnimRunning = true;
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                zanCaiPrompt.setVisibility(View.GONE);
                isZanCaiAnimRunning = false;
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        zanCaiPromptAnim = animation;
    }

    /**
     * Overload for sending: the map carries the CommentSendData key as obj and the callback key.
     */
    private String getControllerAction(Class className, String funcName, CommentSendData data, OnDataCallback callback) {
        return ControllerAction.getActionUri(className.getName(), funcName, getControllerMap(data, callback));
    }

    private Map<String, String> getControllerMap(CommentSendData data, OnDataCallback callback) {
        Map<String, String> map = new HashMap<>();
        map.put("obj", data.getConfigKey());
        map.put("callback", callback.getConfigKey());
        return map;
    }

    /**
     * Loads a fresh animation for every tap rather than reusing one instance.
     */
    private Animation getAnim() {
        return AnimationUtils.loadAnimation(getActivity(), R.anim.zan_anim);
    }

    private void showSoftInput() {
        CommonUtils.showSoftInput(getActivity(), commentInput);
    }

    public void hideSoftInput() {
        CommonUtils.hideSoftInput(getActivity(), commentInput);
    }

    /**
     * Adds the emoji fragment on first use. The panel itself appears 200 ms later, after
     * onEmojiClick has asked for the keyboard to hide.
     */
    private void showEmoji() {
        if (emojiFragment == null) {
            addEmoji();
        }
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                emojiRoot.setVisibility(View.VISIBLE);
            }
        }, 200);
    }

    private void addEmoji() {
        emojiFragment = new EmojiIconFragment();
        getChildFragmentManager().beginTransaction().add(R.id.emoji_root1, emojiFragment).commit();
    }

    private void hideEmoji() {
        emojiRoot.setVisibility(View.GONE);
    }

    /**
     * Whether the emoji panel is open depends only on emojiRoot's visibility.
     */
    private boolean isEmojiVisible() {
        return emojiRoot.getVisibility() == View.VISIBLE;
    }

    /**
     * Uses recommendData, set when a comment row is tapped. Own comments get the delete sheet and
     * others get the reply sheet.
     */
    private void showMenuAlert() {
        UserExtInfo extInfo = recommendData.getExtInfo();
        if (AccountManager.getInsatnce().isSelf(extInfo.getUserId())) {
            showSelfAlert();
        } else {
            showOtherAlert();
        }
    }

    /**
     * Builds the delete action sheet once and reuses it. In the item listener, -1 is the cancel
     * position and any other position deletes. The extra delete text view also deletes and then
     * dismisses.
     */
    private void showSelfAlert() {
        if (menuSelfAlert == null) {
            menuSelfAlert = new AlertView(null, null, getString(R.string.cancel), null,
                    getActivity(), AlertView.Style.ActionSheet, new OnItemClickListener() {
                @Override
                public void onItemClick(Object o, int position) {
                    if (position == -1) {
                        menuSelfAlert.dismiss();
                    } else {
                        deleteComment();
                    }
                }
            });

            TextView textView = getTextView(Color.parseColor("#CD2626"), R.string.delete);
            menuSelfAlert.addExtView(textView);
            menuSelfAlert.setClickCancelable(true);
            menuSelfAlert.setClickCancelable(true);
            textView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    deleteComment();
                    menuSelfAlert.dismiss();
                }
            });
        }
        menuSelfAlert.show();
        hideSoftInput();
        hideEmoji();

    }

    /**
     * Builds an action-sheet row: centered 17 dp text in the given color, full width, with the
     * height taken from a dimension resource.
     */
    private TextView getTextView(int textColor, int text) {
        TextView textView = new TextView(getActivity());
        textView.setText(text);
        textView.setGravity(Gravity.CENTER);
        textView.setTextColor(textColor);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 17);
        int height = getResources().getDimensionPixelSize(R.dimen.comment_recomment_menu_item_height);
        AbsListView.LayoutParams params = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, height);
        textView.setLayoutParams(params);
        return textView;
    }

    /**
     * Runs checks in order: login, then a selected comment, then network. It then sends a
     * deleteComment action for that comment id. recommendData is cleared when the response
     * arrives, whether it succeeded or failed.
     */
    private void deleteComment() {
        if (!AccountManager.getInsatnce().getAccountInfo().isLoginUser()) {
            CommonUtils.openLoginRegisteActiviy(getActivity());
        } else if (recommendData == null) {
            ToastUtils.showFail(R.string.data_error);
        } else if (!CommonUtils.isNetworkCanUse(getActivity())) {
            ToastUtils.showFail(R.string.network_instability);
        } else {
            ToastUtils.showProgress();
            long commentId = recommendData.getCommentInfo().getCommentId();
            final OnDataCallback<CommonBean> callback = new OnDataCallback<CommonBean>() {
                @Override
                public void onSuccess(CommonBean commonBean) {
                    super.onSuccess(commonBean);
                    recommendData = null;
                }

                @Override
                public void onFailed(int code, String msg) {
                    super.onFailed(code, msg);
                    recommendData = null;
                }
            };

            Map<String, String> params = new HashMap<>();
            params.put("id", String.valueOf(commentId));
            params.put("callback", callback.getConfigKey());
            String action = ControllerAction.getActionUri(NoteController.class.getName(), "deleteComment", params);
            ActionUtils.runAction(getActivity(), action);
        }
    }

    /**
     * Reply sheet for other users' comments, built once like the delete sheet. Either the item or
     * the extra row starts a reply.
     */
    private void showOtherAlert() {
        if (menuOtherAlert == null) {
            menuOtherAlert = new AlertView(null, null, getString(R.string.cancel), null,
                    getActivity(), AlertView.Style.ActionSheet, new OnItemClickListener() {
                @Override
                public void onItemClick(Object o, int position) {
                    if (position == -1) {
                        menuOtherAlert.dismiss();
                    } else {
                        recommentComment();
                    }
                }
            });

            TextView textView = getTextView(Color.parseColor("#474747"), R.string.recomment);
            menuOtherAlert.addExtView(textView);
            menuOtherAlert.setClickCancelable(true);
            menuOtherAlert.setClickCancelable(true);
            textView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    recommentComment();
                    menuOtherAlert.dismiss();
                }
            });
        }
        menuOtherAlert.show();
        hideSoftInput();
        hideEmoji();
    }

    /**
     * Inserts the reply prefix, opens the keyboard and clears the selected comment, so the next
     * menu must be chosen again.
     */
    private void recommentComment() {
        insertRecommend();
        addAts();
        showSoftInput();
        recommendData = null;
    }

    /**
     * Inserts the prefix, the nickname and " :" at the cursor. When there is no selection, the
     * start is negative and the text goes at position 0. For a nickname Kai it inserts the prefix,
     * then Kai, then " :".
     */
    private void insertRecommend() {
        Editable editable = commentInput.getEditableText();
        int pos = commentInput.getSelectionStart();
        if (pos < 0) {
            pos = 0;
        }
        String str = recommend + recommendData.getExtInfo().getDecodeNickName() + " :";
        editable.insert(pos, str);
    }

    private void addAts() {
    }

    /**
     * Reports an event to EventHandler. A gameId extra is added only when note data with note info
     * is given, so the call at startup with null sends no extras.
     */
    private void handleEvent(NoteData noteData, int eventLevel, String eventCode) {
        Map<String, Object> extraMap = null;
        if (noteData != null && noteData.getNoteInfo() != null) {
            extraMap = new HashMap<>();
            extraMap.put("gameId", noteData.getGame().getGameId());
        }
        EventHandler.instance.handleEvent(eventLevel, eventCode, extraMap);
    }

    /**
     * Has no actions of its own but stays registered for the fragment's view lifetime, so the
     * collection action's callback key resolves.
     */
    private OnDataCallback collectionCallBack = new OnDataCallback() {
        @Override
        public void onSuccess(Object o) {

        }

        @Override
        public void onFailed(int code, String msg) {

        }
    };

    /**
     * On success, finishes the host only when it is a NoteDetailActivity. Operations started from
     * the more menu pass this key.
     */
    private OnDataCallback finishCallBack = new OnDataCallback() {
        @Override
        public void onSuccess(Object o) {
            if(getContext() instanceof NoteDetailActivity){
                ((NoteDetailActivity) getContext()).finish();
            }
            super.onSuccess(o);
        }

        @Override
        public void onFailed(int code, String msg) {
            super.onFailed(code, msg);
        }
    };

    /**
     * Backs the comment list with a LinkedList of ids, which makes adding at the head cheap.
     * Changes to comment contents come through notifyDataChange.
     */
    class CommentAdapter extends BaseAdapter implements DataNotifier {
        LinkedList<Long> comments = new LinkedList<>();

        public void addData(List<Long> list) {
            comments.addAll(list);
            notifyDataSetChanged();
        }

        public void setData(List<Long> list) {
            comments.clear();
            comments.addAll(list);
            notifyDataSetChanged();
        }

        public void addFirst(long id) {
            comments.addFirst(id);
            notifyDataSetChanged();
        }

        /**
         * A long argument cannot narrow to the int index overload, so it is boxed and the first
         * matching id is removed.
         */
        public void remove(long id) {
            comments.remove(id);
            notifyDataSetChanged();
        }

        @Override
        public void notifyDataChange() {
            notifyDataSetChanged();
        }

        @Override
        public void deleteData(int type, long... ids) {

        }

        @Override
        public void addData(int type, long... ids) {

        }

        @Override
        public int getCount() {
            return comments.size();
        }

        @Override
        public Object getItem(int position) {
            return comments.get(position);
        }

        /**
         * The row position is used as the id, so ids are not stable when comments are added or
         * removed.
         */
        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * Reuses a NoteCommentItem when one is passed in. The bound CommentData is stored as a tag
         * so a tap can select that exact comment for the menu.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            NoteCommentItem commentItem;
            if (convertView == null) {
                commentItem = new NoteCommentItem(getActivity());
                convertView = commentItem;
            } else {
                commentItem = (NoteCommentItem) convertView;
            }
            // The data can be null when a comment is no longer cached. Such a row is set without a
            // tag value the click handler accepts.
            CommentData data = NoteController.getInstance().getCommentData(comments.get(position));
            commentItem.setData(data);
            commentItem.setTag(data);
            commentItem.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (v.getTag() != null && v.getTag() instanceof CommentData) {
                        recommendData = (CommentData) v.getTag();
                        showMenuAlert();
                    }
                }
            });
            return convertView;
        }
    }


    /**
     * In-place full screen: hides everything but the video, removes the scroll range, stretches
     * the video container edge to edge and hides the activity title. The host must be a
     * NoteDetailActivity.
     */
    private void enterFullScreen() {
        userInfoView.setVisibility(View.GONE);
        customScrollView.setVisibility(View.GONE);
        commentListView.setVisibility(View.GONE);
        scrollableLayout.setMaxY(0);
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) videoLayout.getLayoutParams();
        if (layoutParams == null) {
            layoutParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        } else {
            layoutParams.width = LayoutParams.MATCH_PARENT;
            layoutParams.height = LayoutParams.MATCH_PARENT;
        }
        layoutParams.leftMargin = 0;
        layoutParams.rightMargin = 0;
        videoLayout.setLayoutParams(layoutParams);

        ((NoteDetailActivity) getActivity()).hideTitleLayout();

        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) videoController.getLayoutParams();
        if (params == null) {
            params = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        }
        // Lifts the controls by the height of the highlight strip. exitFullScreen resets it to 0.
        params.bottomMargin = highLightView.getHeight();
        videoController.setLayoutParams(params);
        setStatusEnable(getResources().getColor(R.color.transparent));
    }

    /**
     * Reverses enterFullScreen: brings back the views, the scroll limit, the dimension-based
     * height and side margins, the title bar and the status bar tint.
     */
    private void exitFullScreen() {
        userInfoView.setVisibility(View.VISIBLE);
        customScrollView.setVisibility(View.VISIBLE);
        commentListView.setVisibility(View.VISIBLE);
        scrollableLayout.setMaxY(scrollMaxY);
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) videoLayout.getLayoutParams();
        if (layoutParams == null) {
            layoutParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, getResources().getDimensionPixelSize(R.dimen.video_height));
        } else {
            layoutParams.width = LayoutParams.MATCH_PARENT;
            layoutParams.height = getResources().getDimensionPixelSize(R.dimen.video_height);
        }
        layoutParams.leftMargin = getResources().getDimensionPixelSize(R.dimen.video_margin);
        layoutParams.rightMargin = getResources().getDimensionPixelSize(R.dimen.video_margin);
        videoLayout.setLayoutParams(layoutParams);
        ((NoteDetailActivity) getActivity()).showTitleLayout();
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) videoController.getLayoutParams();
        if (params == null) {
            params = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        }
        params.bottomMargin = 0;
        videoController.setLayoutParams(params);
        setStatusEnable(getResources().getColor(R.color.statusbar_tint_color));
    }

    /**
     * Called when VideoFullScreenActivity finishes with the moved video view. It moves the view
     * and controller back under videoLayout and takes on the mood chosen there. Each instance
     * unregisters after one use.
     */
    public class FinishCallback extends VideoFinishCallback {

        @Override
        public void onFinish(VideoHolder videoHolder, int state) {
            IjkVideoView videoView = videoHolder.getVideoView();
            XYMediaController controller = videoHolder.getController();
            // The view is detached from its current RelativeLayout parent first, because a view
            // with a parent cannot be added to another.
            RelativeLayout parent = (RelativeLayout) videoView.getParent();
            parent.removeView(videoView);
            parent.removeView(controller);
            controller.setMarginBottom(0);
            videoView.setFullscreen(false);
            videoView.setActivity(getActivity());
            // Listeners are set again on the controller so scale clicks and visibility changes
            // reach this fragment once more.
            videoController.setOnScaleClickListener(onScaleClickeListener);
            videoController.setMediaControlVisibleListener(onMediaControlVisibleListener);

            videoLayout.addView(videoView);
            videoLayout.addView(controller);
            commentState = state;
            // Mood 1 selects like and mood 0 selects hate. Any other value, such as 3, leaves both
            // unselected.
            commentZanImg.setSelected(1 == commentState);
            commentCaiImg.setSelected(0 == commentState);
            unRegist();
        }
    }

    /**
     * Changes the status bar tint only when the host is a BaseActivity that has a tint manager.
     */
    private void setStatusEnable(int color) {
        if (getActivity() instanceof BaseActivity) {
            BaseActivity activity = (BaseActivity) getActivity();
            if (activity.getSystemBarTintManager() != null) {
                activity.getSystemBarTintManager().setStatusBarTintColor(color);
            }
        }
    }

    private String getActivityAction(Class mClass, long id) {
        return ActivityOperateAction.getActivityActionUrl(mClass.getName(), getActivityMap(id));
    }

    private Map<String, String> getActivityMap(long id) {
        Map<String, String> map = new HashMap<>();
        map.put("data_id", String.valueOf(id));
        return map;
    }

    /**
     * For logged-in users whose guide flag is still set, shows a one-time guide 300 ms later. The
     * flag is cleared before anything is drawn.
     */
    private void showGuide() {
        if (AccountManager.getInsatnce().getAccountInfo().isLoginUser() && PreferenceUtils.getNoteDetailGuideShow(getActivity())) {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    // The delay can outlast the fragment, so nothing is done after detach.
                    if (!isAttached) return;
                    PreferenceUtils.setNoteDetailGuideShow(getActivity(), false);

                    float density = getResources().getDisplayMetrics().density;
                    Rect highLightRect = new Rect();
                    highLightView.getGlobalVisibleRect(highLightRect);

                    Bitmap tipBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.guide_fs);
                    Rect tipRect = new Rect();
                    int bmpH = tipBitmap.getHeight();
                    // The tip sits just above the highlight with a 10 dp inset on each side. With
                    // density 2, highlight top 800 and a 120 px bitmap, it spans left 20, top 680
                    // and bottom 790.
                    tipRect.left = (int) (10 * density);
                    tipRect.top = highLightRect.top - bmpH;
                    tipRect.right = highLightRect.right - (int) (10 * density);
                    tipRect.bottom = highLightRect.top - (int) (5 * density);

                    Bitmap closeBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.yd_know_btn);
                    Rect closeRect = GuideProcessControllor.getCloseRect(getActivity(), closeBitmap);

                    GuideWindow guideWindow = new GuideWindow(getActivity(), tipBitmap, tipRect, closeBitmap, closeRect, highLightRect);
                    guideWindow.setTouchOutsideDismiss(true);
                    guideWindow.setHighLightStyle(0);
                    guideWindow.setRoundRadius(new int[]{0});

                    BitmapFactory.decodeResource(getResources(),R.drawable.guide_dm);
                    guideWindow.setOnDismissListener(new GuideWindow.OnDismissListener() {
                        @Override
                        public void onDismiss(boolean clickHighLight, boolean clickClose, int index) {
                        }
                    });
                    guideWindow.show();
                }
            }, 300);
        }
    }
}
