/*
 * Composes and posts a note made of one image, some text, a chosen game and a visibility flag.
 * Callers start it with startPublish and an image Uri. initData checks the Uri and at once opens
 * the game picker, and a cancelled or empty pick closes the screen. Publishing encodes the text
 * into a multipart request, uploads the scaled image bytes through OSSClient with retries, adds
 * the returned file name and bucket, then posts to the server. Success fires tracking events and
 * returns RESULT_OK, while any failure clears isPublishing and shows an error. The emoji panel and
 * the soft keyboard are shown one at a time.
 */
package com.valrono.prirenix.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.sdk.android.oss.model.OSSException;
import com.prirenix.emoji_lib.emoji.Emojicon;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.client.multipart.MultipartEntity;
import com.lidroid.xutils.http.client.multipart.content.StringBody;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.lidroid.xutils.view.annotation.event.OnCompoundButtonCheckedChange;
import com.valrono.prirenix.R;
import com.valrono.prirenix.appstate.Event.EventHandler;
import com.valrono.prirenix.bean.game.Game;
import com.valrono.prirenix.bean.note.PostNoteBean;
import com.valrono.prirenix.bean.search.Topic;
import com.valrono.prirenix.bean.topic.TopicInfo;
import com.valrono.prirenix.bean.user.UserExtInfo;
import com.valrono.prirenix.fragment.emoji.EmojiFragment;
import com.valrono.prirenix.fragment.emoji.EmojiIconFragment;
import com.valrono.prirenix.oss.OSSClient;
import com.valrono.prirenix.oss.UploadTaskHandler;
import com.valrono.prirenix.utlis.CommonUrl;
import com.valrono.prirenix.utlis.CommonUtils;
import com.valrono.prirenix.utlis.Log;
import com.valrono.prirenix.utlis.ParameterUtils;
import com.valrono.prirenix.utlis.ToastUtils;
import com.valrono.prirenix.utlis.http.ClientUtils;
import com.valrono.prirenix.utlis.image.BitmapUtils;
import com.valrono.prirenix.view.prirenix.PrireNixEditext;
import com.valrono.prirenix.view.prirenix.PrireNixInputFilter;
import com.valrono.prirenix.view.svprogresshud.SVProgressHUD;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PublishNoteActivity extends BaseActivity implements EmojiFragment.OnEmojiconBackspaceClickedListener,
        EmojiFragment.OnEmojiconClickedListener,
        EmojiIconFragment.OnEmojiCloseClickListener {

    public static final String EXTRA_TOPIC = "extra_topic";
    /**
     * Values sent as the visible part: 0 while the checkbox is unchecked, 1 while it is checked.
     */
    private static int TYPE_PUBLIC = 0;
    private static int TYPE_HUFEN = 1;

    /**
     * Request codes that onActivityResult uses to route the friend, game and topic results.
     */
    private static int AT_REQUEST_CODE = 5;
    private static int REQUEST_GAME = 100;
    private static int REQUEST_TOPIC = 101;

    /**
     * Guards publishNote against a second submit. It is set once a non-empty note starts sending
     * and cleared only in publishFailed, since success finishes the screen.
     */
    private boolean isPublishing = false;

    @ViewInject(R.id.publish_checkbox)
    private CheckBox checkBox;
    private int checkBoxType = TYPE_PUBLIC;
    @ViewInject(R.id.publish_input_text)
    private PrireNixEditext inputEditext;
    @ViewInject(R.id.publish_text_counter)
    private TextView inputCounter;
    /**
     * A Uri without a path closes the screen in initData. Otherwise its path is read as an image
     * file.
     */
    private Uri imageUri;
    private TopicInfo topicInfo;

    @ViewInject(R.id.publish_img)
    private ImageView publishImg;

    /**
     * Shown only as the counter's limit. The real cap is the 300 passed to PrireNixInputFilter,
     * which the counter halves to 150.
     */
    private static final int TOTAL_INPUT = 150;

    @ViewInject(R.id.emoji_root)
    private View emojiRoot;

    /**
     * Set from the game picker's result. The screen finishes if none comes back, so publishing can
     * rely on it.
     */
    private Game checkedGame;
    private boolean isEmojiShow;

    /**
     * Bounds handed to BitmapUtils when reading the image for upload. They are larger than the
     * 300x300 preview.
     */
    public static final int TARGET_WIDTH =  1080;
    public static final int TARGET_HEIGHT = 1080;

    /**
     * Added to emoji_root on the first showEmoji and reused after that.
     */
    private EmojiIconFragment fragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // initData runs before super.onCreate. It either finishes at once, and then nothing is
        // shown, or opens the game picker over this screen.
        initData();
        super.onCreate(savedInstanceState);
        if (isFinishing()) {
            return;
        }
        setContentView(R.layout.publish_note_layout);
        ViewUtils.inject(this);
        setView();
    }


    private void setInputCount(int curCount) {
        inputCounter.setText(curCount + " / " + TOTAL_INPUT);
    }

    /**
     * Either cancels and finishes, on a null intent or an image Uri with no path, or keeps the Uri
     * and the optional topic and opens the game picker.
     */
    private void initData() {
        Intent intent = getIntent();
        if (intent != null) {
            imageUri = intent.getData();
            topicInfo = intent.getParcelableExtra(EXTRA_TOPIC);
            if(imageUri == null || imageUri.getPath() == null) {
                setResult(RESULT_CANCELED);
                finish();
                return;
            }
            startChooseGame();
        } else {
            setResult(RESULT_CANCELED);
            finish();
            return;
        }
    }

    /**
     * 跳转到选择游戏界面
     *
     */
    private void startChooseGame() {
        ChooseGameActivity.toChoosegameActivity(this, REQUEST_GAME);
    }

    @SuppressWarnings("deprecation")
	private void setView() {
        // Returning false lets the text field still handle the touch for focus and cursor, while
        // the emoji panel closes.
        inputEditext.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                hideEmoji();
                return false;
            }
        });

        setInputCount(0);

        setImg();

        emojiRoot.setVisibility(View.GONE);

        // The filter counts up to 300 units and the counter shows half, rounded half up. len 5
        // gives (int)(2.5+0.5)=3, len 4 gives (int)(2.0+0.5)=2, and 300 gives 150.
        inputEditext.setFilters(new InputFilter[]{
                new PrireNixInputFilter(300, new PrireNixInputFilter.OnTextLengthChangeListener() {
                    @Override
                    public void OnTextLengthChange(int max, int len) {
                        int mLen = (int) ((len / 2f) + 0.5f);
                        setInputCount(mLen);
                    }

                    @Override
                    public void OnTextToMaxLength() {
                        ToastUtils.showFail(R.string.publish_text_to_long);
                    }
                })
        });


        // A topic passed by startPublish is put into the text before the user types.
        if(topicInfo != null) {
            inputEditext.addTopic(topicInfo);
        }
    }


    private void showEmoji() {
    	if(fragment == null){
    		addEmoji();
    	}
        emojiRoot.setVisibility(View.VISIBLE);
        isEmojiShow = true;
    }
    
    private void addEmoji(){
    	fragment = new EmojiIconFragment();
    	getSupportFragmentManager().beginTransaction().add(R.id.emoji_root, fragment).commit();
    }

    private void hideEmoji() {
        emojiRoot.setVisibility(View.GONE);
        isEmojiShow = false;
    }

    private void showSoftInput() {
        CommonUtils.showSoftInput(this, inputEditext);
    }

    private void hideSoftInput() {
        CommonUtils.hideSoftInput(this, inputEditext);
    }

    /**
     * 显示图片
     *
     */
    private void setImg() {
		// Decodes a small copy for the preview only; the upload reads the file again at the target
		// size.
		Bitmap bitmap = BitmapUtils.bitampCompress(imageUri.getPath(), 300, 300);
		
		publishImg.setImageBitmap(bitmap);
		
    }

    @OnClick(R.id.topbar_cancel)
    private void onBackClick(View v) {
        // Leaving by the cancel button sets no result, so the caller gets RESULT_CANCELED.
        hideEmoji();
        hideSoftInput();
        finish();
    }

    @OnClick(R.id.topbar_commit)
    private void onPublishClick(View v) {
        // The keyboard and panel are hidden first. publishNote may then return early on empty text
        // or while a send is in progress.
        hideSoftInput();
        hideEmoji();
        publishNote();
    }

    @OnClick(R.id.publish_topic)
    private void chooseTopicClick(View v) {
        EditTopicActivity.toEditTopicActivity(this, REQUEST_TOPIC);
    }

    @OnClick(R.id.publish_at)
    private void onAiteClick(View v) {
        // Passes a copy of the @-mentions already in the text. The chosen users come back under
        // list.
        FriendsListActivity.showFriendsList(this, AT_REQUEST_CODE, new ArrayList<>(inputEditext.getOldAts()));
    }

    @OnClick(R.id.publish_biaoqing)
    private void onBiaoqingClick(View v) {
        // Acts only while the text field has focus. The keyboard is hidden before the panel opens
        // so the two never show together.
        View focuseView = getCurrentFocus();
        if (focuseView == inputEditext) {
            if (isEmojiShow) {
                hideEmoji();
            } else {
                hideSoftInput();
                showEmoji();
            }
        }
    }

    @OnClick(R.id.publish_lock)
    private void onPublishPrivacyClick(View v) {
        // Flips the state. When the note is public the box becomes checked, and the change
        // listener below then sets TYPE_HUFEN; the reverse works the same way.
        boolean isCheck = checkBoxType == TYPE_PUBLIC;
        checkBox.setChecked(isCheck);
    }

    @OnCompoundButtonCheckedChange(R.id.publish_checkbox)
    private void onCheckBoxChangeCheck(CompoundButton buttonView, boolean isChecked) {
        checkBoxType = isChecked ? TYPE_HUFEN : TYPE_PUBLIC;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == AT_REQUEST_CODE) {
            if (resultCode == RESULT_OK && data != null) {
                List<UserExtInfo> list = data.getParcelableArrayListExtra("list");
                addAt(list);
            }
        } else if (requestCode == REQUEST_GAME) {
            if (resultCode == RESULT_OK && data != null) {
                checkedGame = data.getParcelableExtra(ChooseGameActivity.GAME_EXTRA);
                // The picker runs before the user can compose, so cancelling it or returning no
                // game ends the whole screen.
                if(checkedGame == null){
                	finish();
                }
            }else{
            	finish();
            }
        } else if (requestCode == REQUEST_TOPIC) {
            if (resultCode == RESULT_OK && data != null) {
                Topic topic = data.getParcelableExtra("topic_ext");
                addTopic(topic);
            }
        }
    }

    private void addAt(List<UserExtInfo> userExtInfos) {

        if(userExtInfos != null) {
            inputEditext.addAt(userExtInfos);
        }
    }

    private void addTopic(Topic topic) {

        if(topic != null) {
            // Only the id and text are copied from the search Topic into the TopicInfo the editor
            // takes.
            TopicInfo topicInfo = new TopicInfo();
            topicInfo.setTopicId(topic.getId());
            topicInfo.setTopic(topic.getTopic());
            inputEditext.addTopic(topicInfo);
        }
    }

    private void publishNote() {
        if (isPublishing) {
            return;
        }

        // getRealText is what gets posted. Text that is empty after trim shows a hint and sends
        // nothing.
        String content = inputEditext.getRealText().trim();

        if (TextUtils.isEmpty(content)) {
            SVProgressHUD.showInfoWithStatus(this, R.string.not_input_content);
            return;
        }

        SVProgressHUD.showWithStatus(this, R.string.publish_note_publishing);

        // Set only after validation, so an empty note does not lock out later taps.
        isPublishing = true;

        final RequestParams params = ParameterUtils.getPostNoteParams();

        // The parts are added to the entity that ParameterUtils built, so the same params object
        // carries them into uploadImage and sendToServer.
        MultipartEntity entity = (MultipartEntity) params.getEntity();

        try {
            entity.addPart("content", new StringBody(CommonUtils.encode(content)));
            entity.addPart("visible", new StringBody(String.valueOf(checkBoxType)));
            entity.addPart("gameId", new StringBody(String.valueOf(checkedGame.getGameId())));
            // The image bytes, bounded by TARGET_WIDTH and TARGET_HEIGHT, are read once and reused
            // on every retry.
            byte[] datas = BitmapUtils.getBitmapData(imageUri.getPath(), TARGET_WIDTH, TARGET_HEIGHT);
            uploadImage(datas, params, 1);
        } catch (Exception e) {
            // Any exception while adding parts or reading the image ends in a data format error
            // and clears isPublishing.
            publishFailed(getString(R.string.data_format_error));
        }
    }

    /**
     * count is the attempt number, starting at 1. A failure below 11 retries with count+1 and the
     * same bytes, so the upload is tried 11 times before publishFailed.
     */
    private void uploadImage(final byte[] data, final RequestParams params,final int count) {
        OSSClient.getInstance(this).uploadPic(data, 
    		new OSSClient.OSSCallback() {
    		
            @Override
            public void onSuccess(final String name, final String bucketName) {
                MultipartEntity entity = (MultipartEntity) params.getEntity();

                try {
                    // The name returned by the upload is encoded the same way as the content; the
                    // bucket goes as plain text.
                    entity.addPart("fileUrl", new StringBody(CommonUtils.encode(name)));
                    entity.addPart("bucket", new StringBody(String.valueOf(bucketName)));
                    sendToServer(params, 1);
                } catch (Exception e) {
                    publishFailed(getString(R.string.data_format_error));
                }
            }

            @Override
            public void onPrepare(UploadTaskHandler taskHandler) {
            }

            @Override
            public void onProgress(String objectKey, int progress, int count) {
            }

            @Override
            public void onFailure(String msg, OSSException e) {
                if(count > 10) {
                    Log.i("publish", "publish to  oss failed! msg = " + msg, e);
                    publishFailed(getString(R.string.publish_note_failed));
                }else {
                    uploadImage(data, params, count + 1);
                }
            }
        });

    }

    private void sendToServer(final RequestParams params, final int count) {
        // The post reuses params with the content, visible, gameId, fileUrl and bucket parts
        // already added.
        ClientUtils.post(CommonUrl.getPostNotUrl(), params, new ClientUtils.RequestCallback<PostNoteBean>() {
            @Override
            public void onSuccess(PostNoteBean postNoteBean) {
                Map<String, Object> map = new HashMap<String, Object>();
                map.put("gameId", checkedGame.getGameId());
                // The at-friend event fires only when the text holds at least one @-mention.
                // publish_note fires on every success, and both carry gameId.
                if (inputEditext.getOldAts() != null && inputEditext.getOldAts().size() != 0) {
                    handleEvent(EventHandler.LEVEL_POSSIBLE, "publish_at_friend", map);
                }
                handleEvent(EventHandler.LEVEL_NECESSARY, "publish_note", map);
                // RESULT_OK is set only here, after the server accepts the note.
                setResult(RESULT_OK);
                SVProgressHUD.dismissImmediately(PublishNoteActivity.this);
                finish();
            }

            @Override
            public void onFailed(int status, String content) {
            	publishFailed(getString(R.string.publish_note_failed));
            }
        }, PostNoteBean.class);
    }

    private void handleEvent(int level, String event, Map<String, Object> param) {
        EventHandler.instance.handleEvent(level, event, param);
    }

    private void publishFailed(final String msg) {
        isPublishing = false;
        // Posting to the UI thread lets callers on any thread report a failure.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                SVProgressHUD.showErrorWithStatus(PublishNoteActivity.this, msg);
            }
        });

    }

    /**
     * The keyboard is hidden on every exit once the views are injected, including the early
     * finishes from onActivityResult. The early finish from initData comes before them.
     */
    @Override
    public void finish() {
        if (inputEditext != null) {
            hideSoftInput();
        }
        super.finish();
    }

    @Override
    public void onEmojiconBackspaceClicked(View v) {
        // Emoji panel callbacks forward to EmojiFragment's helpers, which edit inputEditext
        // directly.
        EmojiFragment.backspace(inputEditext);
    }

    @Override
    public void onEmojiconClicked(Emojicon emojicon) {
        EmojiFragment.input(inputEditext, emojicon);
    }

    @Override
    public void onEmojiCloseClick() {
        hideEmoji();
    }

    @Override
    public void onBackPressed() {
        // Back first closes an open emoji panel, and only a second back leaves the screen.
        if(isEmojiShow) {
            hideEmoji();
        }else {
            super.onBackPressed();
        }
    }

    /**
     * Both launchers need an image Uri with a path. The second one also puts a topic under
     * EXTRA_TOPIC for initData to read.
     */
    public static void startPublish(Activity activity,Uri data ,int reuqestCode) {
        Intent intent = new Intent();
        intent.setClass(activity, PublishNoteActivity.class);
        intent.setData(data);
        activity.startActivityForResult(intent, reuqestCode);
    }

    public static void startPublish(Activity activity,Uri data, TopicInfo topicInfo ,int reuqestCode) {
        Intent intent = new Intent();
        intent.setClass(activity, PublishNoteActivity.class);
        intent.setData(data);
        intent.putExtra(EXTRA_TOPIC, topicInfo);
        activity.startActivityForResult(intent, reuqestCode);
    }

}
