/*
 * Shows a dialog or bottom sheet picked by the "extra_type" query parameter of the launching
 * intent's data URI. Value 1 gives a share sheet for a note or topic, 2 gives a "more" sheet for a
 * note (delete, report, save image), and 3 gives a first-run grid for choosing games to follow.
 * onCreate calls init, which reads the URI and builds the matching AlertView; onResume then shows
 * that view and makes its dismissal finish the activity. Share clicks build a per-platform URL
 * and, on success, report the share through ShareController. Delete, report and save-image are
 * handed to controllers as action URIs run by ActionUtils.
 */
package com.valrono.prirenix.activity;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.valrono.prirenix.R;
import com.valrono.prirenix.account.AccountManager;
import com.valrono.prirenix.action.ActionUtils;
import com.valrono.prirenix.action.action.operate.ControllerAction;
import com.valrono.prirenix.baseadapter.BaseAdapterInject;
import com.valrono.prirenix.baseadapter.BaseHolderInject;
import com.valrono.prirenix.bean.CommonBean;
import com.valrono.prirenix.bean.game.Game;
import com.valrono.prirenix.bean.share.ShareInfoBean;
import com.valrono.prirenix.bean.topic.TopicInfo;
import com.valrono.prirenix.component.game.PrireNixItem;
import com.valrono.prirenix.controllor.DataNotifier;
import com.valrono.prirenix.controllor.GameController;
import com.valrono.prirenix.controllor.NoteController;
import com.valrono.prirenix.controllor.ShareController;
import com.valrono.prirenix.controllor.TopicController;
import com.valrono.prirenix.data.NoteData;
import com.valrono.prirenix.data.TopicData;
import com.valrono.prirenix.manager.StateManager;
import com.valrono.prirenix.share.ShareUtils;
import com.valrono.prirenix.utlis.ToastUtils;
import com.valrono.prirenix.utlis.http.ClientUtils;
import com.valrono.prirenix.view.alertview.AlertView;
import com.valrono.prirenix.view.alertview.OnDismissListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AlertActivity extends BaseActivity {

    /**
     * The EXTRA_* keys are read as query parameters of the intent's data URI, not as intent
     * extras. EXTRA_NOTE_ID, EXTRA_REPORT_TYPE and EXTRA_IMG_URL are also used as parameter names
     * in the action URIs this activity builds.
     */
    public static final String EXTRA_TYPE = "extra_type";
    public static final String EXTRA_IMG_URL = "extra_img_url";
    public static final int WEB_SHARE_TYPE = 10;
    public static final String EXTRA_SHARE_TYPE = "extra_share_type";
    public static final String EXTRA_TOPIC_ID = "extra_topic_id";
    public static final String EXTRA_NOTE_ID = "extra_note_id";
    public static final String EXTRA_REPORT_TYPE="extra_report_type";
    /**
     * These string values match the numeric cases 1, 2 and 3 that init switches on after parsing
     * EXTRA_TYPE as an int.
     */
    public static final String TYPE_SHARE = "1";
    public static final String TYPE_MORE = "2";
    public static final String TYPE_FIRST_DIALOG = "3";
    /**
     * Sent as the report type parameter of the reportNote action in onReportClick.
     */
    private static final int REPORT_NOTE_TYPE = 3;

    /**
     * Codes parsed from EXTRA_SHARE_TYPE and passed unchanged to ShareUtils.getShareUrl and
     * ShareController. For ACTIVE_SHARE_TYPE showShare fills no content and leaves noteId and
     * topicId at 0, so every share click is ignored.
     */
    public static final int ACTIVE_SHARE_TYPE = 5;
    public static final int NOTE_SHARE_TYPE = 3;
    public static final int TOPIC_SHARE_TYPE = 6;

    /**
     * Platform keys passed to getShareUrl for the link; getShareType maps SHARE_MEDIA results back
     * to the same keys for the share report.
     */
    public static final String QQ_ZONE = "qq_zone";
    public static final String WEIXIN = "weixin";
    public static final String FRIEND_CIRCLE = "weixin_pyq";
    public static final String TX_WB = "txweibo";
    public static final String QQ = "qq";
    public static final String SINA="weibo";

    private ShareUtils shareUtils;

    /**
     * Parsed EXTRA_TYPE; finish and onBackPressed compare it with 3 to skip sheet handling for the
     * first-run dialog.
     */
    private int type;
    private int shareType;

    private Uri uri;

    private Resources res;

    private AlertView alertView;

    /**
     * A value of 0 means no object. getLong also yields 0 for missing or bad input, and all share
     * handlers do nothing while both ids are 0.
     */
    private long noteId;
    private long topicId;
    /**
     * Per-platform share text, filled by showShare. Fields a share type does not set stay null;
     * for topics, weixinTitle and qzoneTitle are never assigned.
     */
    private String sinaContent;
    private String qqContent;
    private String weixinContent;
    private String qqWBContent;
    private String qzoneContent;
    private String qqTitle;
    private String weixinTitle;
    private String qzoneTitle;
    //分享数据请求对应的id，帖子id或者话题id
    private long shareObjectId;

    /**
     * mUserId is the logged-in account and userId is the note's author; when they are equal, the
     * more sheet offers delete instead of report.
     */
    private long mUserId;
    private long userId;

    /**
     * Used both as the image attached to shares and as the target of the save-image action.
     */
    private String imgUrl;


    /**
     * The "callback" query parameter, forwarded unchanged into the deleteNote action.
     */
    private String finishKey;

    private RelativeLayout rlytFirstDialog;
    private TextView tvSure;

    /**
     * Set only by showFirstDialog, so they stay null for the share and more types.
     */
    private PrireNixAdapter gameAdapter;
    private GridView prireNixGridView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // shareUtils and res must exist before init runs, because showShare reads string resources
        // and registers the share listener.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.alert_activity);
        ViewUtils.inject(this);
        shareUtils = new ShareUtils(this);
        res = getResources();
        init();
    }

    @Override
    protected boolean isWhiteTitleBg() {
        return true;
    }

    /**
     * The data URI must carry a numeric EXTRA_TYPE, since Integer.parseInt throws on non-numeric
     * text. Any value other than 1 to 3 leaves alertView null, so onResume shows nothing.
     */
    private void init() {
        Intent intent = getIntent();
        if (intent != null) {
            uri = intent.getData();
            type = Integer.parseInt(uri.getQueryParameter(EXTRA_TYPE));

            switch (type) {
                case 1:
                    showShare();
                    break;
                case 2:
                    showMore();
                    break;
                case 3:

                    showFirstDialog();
                    break;
                default:
                    break;
            }
        }

    }

    /**
     * Builds each platform's text for the requested object, then registers the result listener and
     * builds the sheet. A topic missing from TopicController's cache returns before either step,
     * leaving alertView null so no sheet appears.
     */
    private void showShare() {
        //分享相关
        shareType = Integer.parseInt(uri.getQueryParameter(EXTRA_SHARE_TYPE));

        switch (shareType) {
            case NOTE_SHARE_TYPE:
                noteId = getLong(uri.getQueryParameter(EXTRA_NOTE_ID));
                shareObjectId = noteId;
                // The note comes from NoteController's cache. The author nickname becomes the QQ
                // body between two string resources, and the decoded note text feeds the Weibo
                // body, Weixin title, QQ Weibo body and Qzone title.
                NoteData note = NoteController.getInstance().getNoteData(noteId);
                qqContent = note.getExtInfo().getDecodeNickName();
                sinaContent = note.getNoteInfo().getDecodedContent();
                weixinTitle = note.getNoteInfo().getDecodedContent();
                imgUrl = note.getNoteInfo().getImageUrl();
                qqWBContent = note.getNoteInfo().getDecodedContent();
                qzoneTitle = note.getNoteInfo().getDecodedContent();

                qqTitle = res.getString(R.string.app_name);
                qqContent = res.getString(R.string.qq_content_start) + qqContent + res.getString(R.string.qq_content_end);
                sinaContent = sinaContent + res.getString(R.string.sina_content_end);
                weixinContent = res.getString(R.string.weixin_content);
                // The text is wrapped in hash marks, so "abc" becomes "#abc#" followed by the
                // qq_wb_content_end resource.
                qqWBContent = "#" + qqWBContent + "#" + res.getString(R.string.qq_wb_content_end);
                qzoneContent = res.getString(R.string.qzone_content_end);
                break;
            case ACTIVE_SHARE_TYPE:
                break;
            case TOPIC_SHARE_TYPE:
                topicId = getLong(uri.getQueryParameter(EXTRA_TOPIC_ID));
                shareObjectId = topicId;
                TopicData data = TopicController.getInstance().getDataById(topicId);
                if (data != null) {
                    TopicInfo topic = data.getTopicInfo();
                    qqTitle = res.getString(R.string.app_name);
                    imgUrl = topic.getImageUrl();
                    qqContent = res.getString(R.string.topic_content_start) + topic.getDecodeTopic() + res.getString(R.string.topic_content_end);
                    weixinContent = res.getString(R.string.topic_content_start) + topic.getDecodeTopic() + res.getString(R.string.topic_content_end);
                    qzoneContent = res.getString(R.string.topic_content_start) + topic.getDecodeTopic() + res.getString(R.string.topic_content_end);
                    // Both Weibo variants lead with the topic's user count, e.g. 12, then the
                    // start resource, the decoded topic and the end resource.
                    sinaContent = topic.getUserCount() + res.getString(R.string.topic_sina_start) +
                            topic.getDecodeTopic() + res.getString(R.string.topic_sina_end);
                    qqWBContent = topic.getUserCount() + res.getString(R.string.topic_qqwb_start) + topic.getDecodeTopic() + res.getString(R.string.topic_qqwb_end);
                } else {
                    return;
                }
                break;
        }
        // Only a successful share acts: it reports the share for the current object, platform and
        // share type. Errors and cancels are ignored.
        shareUtils.setOnShareListener(new ShareUtils.OnShareListener() {
            @Override
            public void onResult(SHARE_MEDIA share_media) {
                addScore(shareObjectId, share_media, shareType);
            }

            @Override
            public void onError(SHARE_MEDIA share_media, Throwable throwable) {

            }

            @Override
            public void onCancel(SHARE_MEDIA share_media) {

            }
        });
        initShareAlert();
    }

    /**
     * Builds an ActionSheet-style AlertView with no title or buttons and attaches the inflated
     * share layout. Each platform row calls its own handler, and cancel only dismisses.
     */
    private void initShareAlert() {
        View view = View.inflate(this, R.layout.share_alert_view, null);
        alertView = new AlertView(null, null, null, null, this, AlertView.Style.ActionSheet, null);
        view.findViewById(R.id.llyt_weibo).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onSinaClick();
            }
        });
        view.findViewById(R.id.llyt_qq).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onQQClick();
            }
        });
        view.findViewById(R.id.llyt_weixin).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onWeiXinClick();
            }
        });
        view.findViewById(R.id.llyt_friend_circle).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onFriendCircleClick();
            }
        });
        view.findViewById(R.id.llyt_qqwb).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onQQWBClick();
            }
        });
        view.findViewById(R.id.llyt_qzone).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onQzoneClick();
            }
        });
        view.findViewById(R.id.tv_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertView.dismiss();
            }
        });
        // The empty handler makes the sheet body clickable, so taps on its background are consumed
        // by it rather than reaching views beneath it.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
        alertView.addExtView(view);
    }

    /**
     * Loads the cached note to learn its author and image, and reads the current account id before
     * building the sheet. The callback key is read afterwards; this works because it is used only
     * when delete is clicked.
     */
    private void showMore() {
        noteId = getLong(uri.getQueryParameter(EXTRA_NOTE_ID));
        NoteData noteData = NoteController.getInstance().getNoteData(noteId);
        userId = noteData.getExtInfo().getUserId();
        imgUrl=noteData.getNoteInfo().getImageUrl();

        mUserId = AccountManager.getInsatnce().getAccountInfo().getUserId();
        initMoreAlert(noteData);
        finishKey = uri.getQueryParameter("callback");
    }

    /**
     * Each action dismisses the sheet before running. Because of the dismiss listener set in
     * onResume, this also finishes the activity.
     */
    private void initMoreAlert(NoteData noteData) {
        View view = View.inflate(this, R.layout.report_alert_view, null);
        alertView = new AlertView(null, null, null, null, this, AlertView.Style.ActionSheet, null);
        view.findViewById(R.id.llyt_delete).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                alertView.dismiss();
                onDeleteClick();
            }
        });
        view.findViewById(R.id.llyt_report).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                alertView.dismiss();
                onReportClick();
            }
        });
        view.findViewById(R.id.llyt_save_img).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                alertView.dismiss();
                onSaveImgClick();
            }
        });

        view.findViewById(R.id.tv_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertView.dismiss();
            }
        });

        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            }
        });

        // Owners can delete and others can report; exactly one of the two rows is visible.
        if (mUserId == userId) {
            view.findViewById(R.id.llyt_report).setVisibility(View.GONE);
            view.findViewById(R.id.llyt_delete).setVisibility(View.VISIBLE);
        } else {
            view.findViewById(R.id.llyt_report).setVisibility(View.VISIBLE);
            view.findViewById(R.id.llyt_delete).setVisibility(View.GONE);
        }
        // Save-image shows only for a single-image, non-video note with a non-empty attachment
        // URL. A single image with an empty attachment URL, or any video, hides the row.
        boolean goneSaveImgBtn = true;
        if(noteData.isSingleImage() && !noteData.getNoteInfo().isVideo()){
            goneSaveImgBtn = false;
            if(TextUtils.isEmpty(noteData.getNoteInfo().getAttachmentUrl())){
                goneSaveImgBtn = true;
            }
        }
        if (goneSaveImgBtn) {
            view.findViewById(R.id.llyt_save_img).setVisibility(View.GONE);
        }
        alertView.addExtView(view);
    }

    /**
     * Uses views already in alert_activity instead of an AlertView, so alertView stays null and
     * onResume shows no sheet. The confirm button and grid item clicks both go to the adapter, and
     * the grid fills once loadData succeeds.
     */
    private void showFirstDialog() {
        rlytFirstDialog = (RelativeLayout) findViewById(R.id.rlyt_first_dialog_parent);
        rlytFirstDialog.setVisibility(View.VISIBLE);
        prireNixGridView = (GridView) findViewById(R.id.game_circle_gridview);
        tvSure = (TextView) findViewById(R.id.tv_sure);

        View close_btn = findViewById(R.id.close_btn);
        close_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AlertActivity.this.finish();
            }
        });
        gameAdapter = new PrireNixAdapter(this);
        rlytFirstDialog.setVisibility(View.VISIBLE);
        tvSure.setOnClickListener(gameAdapter);
        prireNixGridView.setOnItemClickListener(gameAdapter);

        loadData();
    }

    /**
     * Returns 0 for null or unparseable input, e.g. "abc" gives 0. Callers treat 0 as no object.
     */
    private long getLong(String str) {
        long data = 0;
        try {
            data = Long.parseLong(str);
        } catch (Exception e) {
        }
        return data;
    }

    /**
     * Each share handler follows the same pattern: it requires a note or topic id, checks that the
     * target app is installed (showing a toast otherwise), and builds the link from share type,
     * platform key, object id and the current user's id.
     */
    private void onSinaClick() {
        if (noteId != 0 || topicId != 0) {
            if (!shareUtils.isInstalledSina()) {
                ToastUtils.showSuccess(R.string.sina_toast_text);
            } else {
                String url= ShareUtils.getShareUrl(shareType, SINA, shareObjectId, AccountManager.getInsatnce().getAccountInfo().getUserId());
                shareUtils.shareToWeibo("", sinaContent,url , imgUrl);
            }
        }
    }

    private void onQQClick() {
        if (noteId != 0 || topicId != 0) {
            if (!shareUtils.isInstalledQQ()) {
                ToastUtils.showSuccess(R.string.qq_toast_text);
            } else {
                String url= ShareUtils.getShareUrl(shareType, QQ, shareObjectId, AccountManager.getInsatnce().getAccountInfo().getUserId());
                shareUtils.shareToQQ(qqTitle, qqContent,url , imgUrl);
            }
        }
    }

    private void onWeiXinClick() {
        if (noteId != 0 || topicId != 0) {
            if (!shareUtils.isInstalledWeiXin()) {
                ToastUtils.showSuccess(R.string.weixin_toast_text);
            } else {
                String url= ShareUtils.getShareUrl(shareType, WEIXIN, shareObjectId, AccountManager.getInsatnce().getAccountInfo().getUserId());
                shareUtils.shareToWeixin(weixinTitle, weixinContent, url, imgUrl);
            }
        }
    }

    private void onFriendCircleClick() {
        if (noteId != 0 || topicId != 0) {
            if (!shareUtils.isInstalledWeiXin()) {
                ToastUtils.showSuccess(R.string.weixin_toast_text);
            } else {
                String url= ShareUtils.getShareUrl(shareType, FRIEND_CIRCLE, shareObjectId, AccountManager.getInsatnce().getAccountInfo().getUserId());
                shareUtils.shareToFriendsCircle(weixinTitle, weixinContent , url, imgUrl);
            }
        }
    }

    /**
     * Unlike the other targets, QQ Weibo has no install check and shares directly.
     */
    private void onQQWBClick() {
        if (noteId != 0 || topicId != 0) {
            String url= ShareUtils.getShareUrl(shareType, TX_WB, shareObjectId, AccountManager.getInsatnce().getAccountInfo().getUserId());
            shareUtils.shareToQQWb("", qqWBContent, url, imgUrl);
        }
    }

    private void onQzoneClick() {
        if (noteId != 0 || topicId != 0) {
            if (!shareUtils.isInstalledQQ()) {
                ToastUtils.showSuccess(R.string.qq_toast_text);
            } else {
                String url= ShareUtils.getShareUrl(shareType, QQ_ZONE, shareObjectId, AccountManager.getInsatnce().getAccountInfo().getUserId());
                shareUtils.shareToQzone(qzoneTitle, qzoneContent, url, imgUrl);
            }
        }
    }

    /**
     * Reports a completed share to the server through getShareContent, using the platform key from
     * getShareType. Both callbacks ignore the result.
     */
    private void addScore(long objectId, SHARE_MEDIA share_media, int shareType) {
        ShareController.getInstance().getShareContent(objectId, getShareType(share_media), shareType, new ClientUtils.RequestCallback<ShareInfoBean>() {
            @Override
            public void onSuccess(ShareInfoBean shareInfoBean) {

            }

            @Override
            public void onFailed(int i, String s) {

            }
        });
    }

    /**
     * Maps each supported SHARE_MEDIA to its platform key; any other value yields an empty string.
     */
    private String getShareType(SHARE_MEDIA shareType) {

        return SHARE_MEDIA.SINA == shareType ? SINA : SHARE_MEDIA.QQ == shareType ? QQ :
                SHARE_MEDIA.WEIXIN == shareType ? WEIXIN : SHARE_MEDIA.TENCENT == shareType ?
                        TX_WB : SHARE_MEDIA.WEIXIN_CIRCLE == shareType ? FRIEND_CIRCLE : SHARE_MEDIA.QZONE == shareType ? QQ_ZONE : "";
    }


    /**
     * Passes the note id and the caller's callback key to NoteController's deleteNote action
     * instead of deleting here.
     */
    private void onDeleteClick() {
        if (noteId != 0) {
            Map<String, String> params = new HashMap<String, String>();
            params.put(EXTRA_NOTE_ID, String.valueOf(noteId));
            params.put("callback", finishKey);
            String url = ControllerAction.getActionUri(NoteController.class.getName(), "deleteNote", params);
            ActionUtils.runAction(this, url);
        }
    }

    /**
     * Passes the note id and REPORT_NOTE_TYPE to NoteController's reportNote action.
     */
    private void onReportClick() {
        if (noteId != 0) {
            Map<String, String> params = new HashMap<String, String>();
            params.put(EXTRA_NOTE_ID, String.valueOf(noteId));
            params.put(EXTRA_REPORT_TYPE, String.valueOf(REPORT_NOTE_TYPE));
            String url = ControllerAction.getActionUri(NoteController.class.getName(), "reportNote", params);
            ActionUtils.runAction(this, url);
        }
    }

    /**
     * Runs only when imgUrl is non-empty, handing it to ShareController's saveImg action.
     */
    private void onSaveImgClick(){
        if(imgUrl!=null&&!"".equals(imgUrl)){
            Map<String,String> params=new HashMap<String, String>();
            params.put(EXTRA_IMG_URL,imgUrl);
            String url=ControllerAction.getActionUri(ShareController.class.getName(),"saveImg",params);
            ActionUtils.runAction(this,url);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwards activity results so ShareUtils can complete authorization flows started by
        // share calls.
        shareUtils.authorizeCallBack(requestCode, resultCode, data);
    }

    /**
     * Fetches all games and drops the two whose names match the fixed strings. The adapter is
     * attached only on success with a non-null list, so a failed request leaves the grid empty.
     */
    private void loadData() {
        GameController.getInstance().getAllGames(new ClientUtils.RequestCallback<List<Game>>() {
            @Override
            public void onSuccess(List<Game> games) {
                if (games != null) {
                    for (int x = 0; x < games.size(); x++) {
                        String name = games.get(x).getName();
                        if ("大杂烩".equals(name)) {
                            games.remove(x);
                            // Stepping the index back after a removal keeps the next element,
                            // which has shifted into slot x, from being skipped.
                            x--;
                        }
                        if ("游戏综合讨论".equals(name)) {
                            games.remove(x);
                            x--;
                        }
                    }
                    gameAdapter.setData(games);
                    prireNixGridView.setAdapter(gameAdapter);
                }
            }

            @Override
            public void onFailed(int i, String s) {

            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (shareUtils != null) {
            shareUtils = null;
        }
    }

    /**
     * The first-run dialog closes at once with a fade. Otherwise a showing sheet is dismissed
     * first; its dismiss listener calls finish again, and once the sheet has gone the activity
     * itself closes.
     */
    @Override
    public void finish() {
        if(type == 3){
            super.finish();
            this.overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
        }else if (alertView != null && alertView.isShowing()) {
            alertView.dismiss();
        } else {
            super.finish();
            this.overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
        }
    }

    @Override
    public void onBackPressed() {
        // Back follows the same rule as finish: dismiss a showing sheet first, or close directly
        // for the first-run dialog.
        if(type == 3){
            super.onBackPressed();
        }else if (alertView != null && alertView.isShowing()) {
            alertView.dismiss();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The sheet is shown on every resume; its dismiss listener makes any dismissal, including
        // a cancel tap, close the activity.
        if (alertView != null) {
            alertView.setOnDismissListener(new OnDismissListener() {
                @Override
                public void onDismiss(Object o) {
                    AlertActivity.this.finish();
                }
            });
            alertView.setCancelable(true);
            alertView.show();
        }

    }

    /**
     * Tracks the games picked in the first-run grid. followedGames holds their ids, grid clicks
     * toggle membership, and the confirm button sends the whole list.
     */
    class PrireNixAdapter extends BaseAdapterInject<Game> implements View.OnClickListener, AdapterView.OnItemClickListener {

        private List<Long> followedGames = new ArrayList<Long>();

        public PrireNixAdapter(Context context) {
            super(context);
        }

        @Override
        public int getConvertViewId(int position) {
            return R.layout.game_circle_list_item;
        }

        @Override
        public BaseHolderInject getNewHolder(int position) {
            return new ViewHolder();
        }

        /**
         * Sends the picked ids to the server. On success each game is marked followed in
         * GameController and StateManager, and its cached follow count is raised by one. The
         * activity then finishes. An empty list is still sent and simply finishes on success.
         */
        @Override
        public void onClick(View v) {
            ToastUtils.showProgress();
            GameController.getInstance().followGames(followedGames, new ClientUtils.RequestCallback<CommonBean>() {
                @Override
                public void onSuccess(CommonBean commonBean) {
                    if (followedGames.size() > 0) {

                        for (int x = 0; x < followedGames.size(); x++) {
                            // The Game object comes from GameController's cache by id, so the
                            // follow-count change applies to that cached object.
                            Game game = GameController.getInstance().getData(followedGames.get(x));
                            GameController.getInstance().addData(DataNotifier.TYPE_FOLLOW_GAME, game.getGameId());
                            StateManager.getInstance().addChangedState("gameFollow", game.getGameId());
                            game.setFollowCount(game.getFollowCount() + 1);
                        }
                    }
                    AlertActivity.this.finish();
                    rlytFirstDialog.setVisibility(View.GONE);
                    ToastUtils.dismissProgress();
                }

                @Override
                public void onFailed(int i, String s) {
                    ToastUtils.showFail(R.string.game_follow_fail);
                    ToastUtils.dismissProgress();
                }
            });
        }

        /**
         * The view tag holds the row's ViewHolder. Its state is flipped based on whether the id is
         * already in followedGames, so an id is never added twice.
         */
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            List<Game> games = getDatas();
            long gameId = games.get(position).getGameId();
            boolean isFollowed = followedGames.contains(gameId);
            ViewHolder holder = (ViewHolder) view.getTag();
            holder.setFollow(!isFollowed, gameId);
        }

        class ViewHolder extends BaseHolderInject<Game> {
            @ViewInject(R.id.game_circle_item)
            PrireNixItem prireNixItem;

            @Override
            public void loadData(Game game, int position) {
                // Restores the selection from followedGames, so recycled rows show the right state
                // after scrolling.
                prireNixItem.setData(game);
                prireNixItem.setFollow(followedGames.contains(game.getGameId()));
            }

            public void setFollow(boolean isFollow, long gameId) {
                prireNixItem.setFollow(isFollow);
                if (isFollow) {
                    followedGames.add(gameId);
                } else {
                    // Passing a boxed Long makes the call remove the matching element instead of
                    // removing by index.
                    followedGames.remove(Long.valueOf(gameId));
                }
            }
        }
    }
}
