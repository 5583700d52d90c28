/*
 * Composes a post from text with @-mentions and topics, a chosen game circle, a privacy level,
 * share targets, and photos or videos kept in the PublishNoteFigureHelper singleton. onCreate
 * first reads intent extras and the shared helpers into fields, then wires the editor, media
 * views, privacy label, topic, share toggles and the add-media popup. The grid and the popup open
 * other activities, and onActivityResult re-reads the same singletons when they return.
 * publishFigure validates the draft, builds one UploadTask per media item, sends video tasks to
 * UploadVideoService and image tasks to UploadManager, and records totals in PublishUploadHelper.
 * Leaving through the back button or the back key clears the shared helpers through
 * cleanNoteHelper.
 */
package com.valrono.prirenix.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.prirenix.emoji_lib.emoji.Emojicon;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.valrono.prirenix.PrireNixApp;
import com.valrono.prirenix.R;
import com.valrono.prirenix.action.ActionUtils;
import com.valrono.prirenix.action.action.operate.ControllerAction;
import com.valrono.prirenix.adapter.PrivateCustomAdapter;
import com.valrono.prirenix.appstate.Event.EventHandler;
import com.valrono.prirenix.bean.game.Game;
import com.valrono.prirenix.bean.note.NoteAttaches;
import com.valrono.prirenix.bean.search.Topic;
import com.valrono.prirenix.bean.topic.TopicInfo;
import com.valrono.prirenix.bean.user.UserExtInfo;
import com.valrono.prirenix.controllor.GameController;
import com.valrono.prirenix.controllor.GuideProcessControllor;
import com.valrono.prirenix.controllor.ImageProcessController;
import com.valrono.prirenix.data.PhotoItem;
import com.valrono.prirenix.data.ShareData;
import com.valrono.prirenix.fragment.emoji.EmojiFragment;
import com.valrono.prirenix.fragment.emoji.EmojiIconFragment;
import com.valrono.prirenix.service.UploadVideoService;
import com.valrono.prirenix.task.upload.UploadManager;
import com.valrono.prirenix.task.upload.UploadTask;
import com.valrono.prirenix.utlis.ActivityMgr;
import com.valrono.prirenix.utlis.CommonUtils;
import com.valrono.prirenix.utlis.PreferenceUtils;
import com.valrono.prirenix.utlis.PublishNoteFigureHelper;
import com.valrono.prirenix.utlis.PublishNoteHelper;
import com.valrono.prirenix.utlis.PublishUploadHelper;
import com.valrono.prirenix.utlis.ToastUtils;
import com.valrono.prirenix.utlis.camera.DensityUtil;
import com.valrono.prirenix.utlis.image.ImageGetter;
import com.valrono.prirenix.utlis.storage.FileUtils;
import com.valrono.prirenix.utlis.video.VideoImageLoader;
import com.valrono.prirenix.utlis.video.VideoUtil;
import com.valrono.prirenix.view.DragGridView;
import com.valrono.prirenix.view.prirenix.PrireNixEditext;
import com.valrono.prirenix.view.prirenix.PrireNixInputFilter;
import com.valrono.prirenix.view.guide.GuideWindow;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The three emoji interfaces let the emoji panel type into inputEditext, delete from it and close
 * itself through this activity's handlers.
 */
public class PublishActivity extends BaseCameraActivity implements EmojiFragment.OnEmojiconBackspaceClickedListener,
		EmojiFragment.OnEmojiconClickedListener, EmojiIconFragment.OnEmojiCloseClickListener {
    /** 图片url */
    public static final String EXTRA_URL = "extra_url";

    /**
     * Shown as the limit next to the counter. It must stay at half of the 2000 passed to
     * PrireNixInputFilter, or a full input will not read as full.
     */
    private static final int TOTAL_INPUT = 1000;
    /** 小视频url */
    public static final String EXTRA_VIDEO = "extra_video";

    /** 小视频标题 */
    public static final String EXTRA_VIDEO_TITLE = "extra_video_title";

    /** 多个图片 */
    public static final String EXTRA_LIST_ALBUM = "extra_list_album";

    public static final String EXTRA_GAME = "extra_game";
    /**
     * The same key sends the current privacy to PrivacyChooseActivity and reads the chosen value
     * back from its result intent.
     */
    public static final String EXTRA_PRIVACY = "extra_privacy";

    /**
     * These request codes pick the branch in onActivityResult, so each must stay distinct from the
     * others.
     */
    private static int AT_REQUEST_CODE = 5;
    private static int REQUEST_TOPIC = 101;
    private static int REQUEST_PRIVACY = 102;
    private static int IMAGE_REFRESH = 8;
    private static int SELECT_GAME_REFRESH = 16;
    /**
     * EXTRA_USERS carries a parcelable list of UserExtInfo from the friends list, and EXTRA_TOPIC
     * carries one parcelable Topic from the topic picker.
     */
    public static final String EXTRA_USERS = "extra_users";
    public static final String EXTRA_TOPIC = "extra_TOPIC";
    
    /**
     * Holds the emoji fragment, which is added on first use; the panel is hidden when the view is
     * set up.
     */
    @ViewInject(R.id.emoji_root)
    private View emojiRoot;
    /**
     * Path of the first selected item, set in initData; setImg reads its size and publishNote
     * uploads it.
     */
    private String imageUri;

    @ViewInject(R.id.publish_input_text)
    private PrireNixEditext inputEditext;
    @ViewInject(R.id.at_chooser)
    private TextView atChooser;
    @ViewInject(R.id.tv_circle_name)
    private TextView tv_circle_name;
    @ViewInject(R.id.topic_chooser)
    private TextView topicChooser;
    @ViewInject(R.id.publish)
    private View publishBtn;
    @ViewInject(R.id.emoji_chooser)
    private TextView emojiChooser;
    @ViewInject(R.id.publish_text_counter)
    private TextView inputCounter;
    @ViewInject(R.id.publish_text_max_length)
    private TextView inputMaxLength;
    @ViewInject(R.id.input_parent)
    private View inputParent;
    @ViewInject(R.id.privacy_chooser)
    private TextView privacyChooser;
    @ViewInject(R.id.rl_select_circle)
    private RelativeLayout rl_select_circle;
    @ViewInject(R.id.rl_single_image)
    private RelativeLayout rl_single_image;
    @ViewInject(R.id.rl_custom)
    private RelativeLayout rl_custom;
    @ViewInject(R.id.iv_single_image)
    private ImageView iv_single_image;
    @ViewInject(R.id.dgv_private_custom)
    private DragGridView dgv_private_custom;
    
    /**
     * True while the emoji panel is visible; a back press closes the panel first instead of
     * leaving the screen.
     */
    private boolean isEmojiShow;

    /**
     * Created once by the first showEmoji call and reused after that, so the fragment is never
     * added twice.
     */
    private EmojiIconFragment fragment;

    /**
     * Set once an upload is queued and cleared by the upload callbacks; while it is true,
     * onBackPressed returns without leaving.
     */
    private boolean isNotePublishing;

    @ViewInject(R.id.weibo_share_btn)
    private View weiboBtn;
    @ViewInject(R.id.pyq_share_btn)
    private View pyqBtn;
    @ViewInject(R.id.qqkj_share_btn)
    private View qqkjBtn;
    /**
     * Share targets the user has toggled on. The select methods add and remove entries, and each
     * publish copies the list into a new ShareData; the local variables of that name shadow this
     * field, so the field is read as this.shareData.
     */
    private List<SHARE_MEDIA> shareData = new ArrayList<SHARE_MEDIA>();

    /**
     * Each toggle button maps to one of these SHARE_MEDIA values, which the select methods add to
     * and remove from shareData.
     */
    private SHARE_MEDIA SHARE_WEIBO = SHARE_MEDIA.SINA;
    private SHARE_MEDIA SHARE_PYQ = SHARE_MEDIA.WEIXIN_CIRCLE;
    private SHARE_MEDIA SHARE_QQKJ = SHARE_MEDIA.QZONE;
    /**
     * publishFigure sets this only after validation passes, so an empty or incomplete draft can be
     * fixed and published again; once set, further taps return at once.
     */
    private boolean isPublishing = false;
    
    /**
     * Starts as public, is replaced by the PrivacyChooseActivity result, is shown by checkPrivacy
     * and is passed as each task's visibility.
     */
    private int privacy =PrivacyChooseActivity.TYPE_PUBLICK;
    
    /**
     * Taken from PublishNoteHelper, or looked up from the preset topic's game id; publishFigure
     * refuses to run while it is null.
     */
    private Game checkedGame;
    /**
     * Add-media menu, built once in initmPopupWindowView and toggled from the grid's trailing add
     * cell.
     */
    private PopupWindow popupwindow;
    
    /**
     * Size of the most recently measured image. getImgWidthHeight overwrites both values for each
     * image just before its task reads them.
     */
    private int imgWidth;
    
    private int imgHeight;
    
    private String videoPath;
    
    private int videoImgWidth;
    
    private int videoImgHeight;
    
    /**
     * Created fresh by each publishFigure call and shared by every getImgWidthHeight call in that
     * run.
     */
    private BitmapFactory.Options options;
    
    private String videoTitle;
    
    private boolean isImage;
    
    /**
     * The list from the intent, or the helper's list plus a cropped photo; initData hands this
     * same list to PublishNoteFigureHelper.
     */
    private List<PhotoItem> selectPhotos;
    
    /**
     * Exists only in multi-item mode; IMAGE_REFRESH results reload it from the helper.
     */
    private PrivateCustomAdapter adapter;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Runs before super.onCreate and view injection, so it may use only the intent and
        // singletons, never views; it fills imageUri and checkedGame, which setView reads.
        initData();
        super.onCreate(savedInstanceState);
        setContentView(R.layout.publish_activity_layout);
        // Fills the @ViewInject fields and binds the @OnClick methods; every later step touches
        // views, so this must come first.
        ViewUtils.inject(this);
        setView();
        checkPrivacy();
        // Runs after setView so that restored text passes through the length filter and text
        // watcher installed there, which updates the counter and the chooser states.
        initTopic();
        // Every button starts unselected, so this toggle pass preselects each target whose app is
        // installed, without toasts.
        initShareData();
        initmPopupWindowView();
        // Closes the activities registered with ActivityMgr and then registers this one, leaving
        // it as the only tracked screen.
        ActivityMgr.getActivityMgr().finishAll();
        ActivityMgr.getActivityMgr().add(this);
    }

    /**
     * Shows the number exactly as given; the filter callback passes the halved length.
     */
    private void setInputCount(int curCount) {
        inputCounter.setText(curCount + "");
    }

    private void initData() {
        Intent intent = getIntent();
        if (intent != null) {
            // Either the list built by bucketImageToPublishing or the album flow, or null when the
            // intent carries only a cropped photo url.
            selectPhotos = (List<PhotoItem>) intent.getSerializableExtra(EXTRA_LIST_ALBUM);
            // A cropped photo (camera or shared image) comes alone, as EXTRA_URL of the action url
            // (ImageProcessController.cropSuccess): it joins the photos picked so far.
            String cropped = intent.getData() != null ? intent.getData().getQueryParameter(EXTRA_URL) : null;
            // A cropped url is used only when no list extra came in; with both absent,
            // selectPhotos stays null.
            if (selectPhotos == null && cropped != null) {
                selectPhotos = PublishNoteFigureHelper.getInstance().getSelectPhotos() != null
                        ? PublishNoteFigureHelper.getInstance().getSelectPhotos() : new ArrayList<PhotoItem>();
                // The cropped path fills both path fields of the new PhotoItem, with the current
                // time as its second argument.
                selectPhotos.add(new PhotoItem(cropped, System.currentTimeMillis(), cropped));
            }
            // Storing the list back makes the grid, the preview screens and publishFigure all read
            // and change one shared list.
            PublishNoteFigureHelper.getInstance().setSelectPhotos(selectPhotos);
            // A non-empty imageUri later makes setView treat the post as an image and measure it
            // in setImg.
            imageUri=selectPhotos.get(0).getImageUri();
            
            if (PublishNoteHelper.getInstance().getGame() != null) {
                checkedGame = PublishNoteHelper.getInstance().getGame();
            }
              // A preset topic overrides any stored game, and the result is written back so later
              // screens agree; for example, a stored game A with a topic from game B ends with B
              // selected.
              if (PublishNoteHelper.getInstance().getTopic() != null) {
                  checkedGame =GameController.getInstance().getGameByid(PublishNoteHelper.getInstance().getTopic().getGameId());
                  PublishNoteHelper.getInstance().setGame(checkedGame);
              } 
        } else {
            finish();
        }
    }

    private void setView() {
        // Only afterTextChanged does work; it re-checks after every edit whether the text still
        // holds a mention and a topic, which lights the matching chooser buttons.
        inputEditext.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // The counter follows the filter's halved length, set before this on every edit.

                checkHasUser();
                checkHasTopic();
            }
        });

        // Touching the editor closes the emoji panel; returning false lets the EditText still
        // handle the touch, so the cursor and keyboard behave as usual.
        inputEditext.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                hideEmoji();
                return false;
            }

        });
        // The counter starts at zero; the filter callback updates it on each edit.
        setInputCount(0);

        // When both an image and a video path are present, the image wins.
        if (!TextUtils.isEmpty(imageUri)) {
        	isImage= true;
            setImg();
        } else if (!TextUtils.isEmpty(videoPath)) {
        	isImage= false;
            setVideo();
        }

        emojiRoot.setVisibility(View.GONE);

        // The filter limits raw length to 2000 and reports every change through the listener
        // below.
        inputEditext.setFilters(new InputFilter[] { new PrireNixInputFilter(2000, new PrireNixInputFilter.OnTextLengthChangeListener() {

            @Override
            public void OnTextLengthChange(int max, int len) {
            	// Rounds half of the raw length to the nearest whole number: a length of 5 gives 5
            	// / 2.0 + 0.5 = 3.0, shown as 3, and 2000 gives 1000.
            	int mLen = (int) (len / 2.0F + 0.5F);
                setInputCount(mLen);
            }

            @Override
            public void OnTextToMaxLength() {
                // Called when the filter reports that input has reached its limit.
                ToastUtils.showFail(R.string.publish_text_to_long);
            }

        }) });
        // Topic and mention spans both take the theme color.
        inputEditext.setTopicTextColor(getResources().getColor(R.color.theme_color));
        inputEditext.setUserTextColor(getResources().getColor(R.color.theme_color));
        
        // Bucket mode, set by bucketImageToPublishing, shows one thumbnail instead of the
        // draggable grid.
        if(PublishNoteHelper.getInstance().isBucketImage()){
        	rl_custom.setVisibility(View.GONE);
        	rl_single_image.setVisibility(View.VISIBLE);
        	// Builds a file uri from the first item's path for ImageGetter to load into the
        	// thumbnail.
        	Uri uri = Uri.fromFile((new File(PublishNoteFigureHelper.getInstance().getSelectPhotos().get(0).getImageUri())));

        	ImageGetter.fetchBitmap(this, iv_single_image, uri.toString());
        	
        	rl_single_image.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
	            	Intent intent = new Intent(PublishActivity.this,PublishSingleImageShowActivity.class);
	            	// Index 0 is the single photo; the preview is started without a result, so
	            	// nothing refreshes on return.
	            	intent.putExtra("selectNum", 0);
	            	startActivity(intent);
	            	//统计
	                EventHandler.instance.handleEvent(EventHandler.LEVEL_POSSIBLE, "click_on_thumbnail");
					
				}
			});
        	
        }else{
        	rl_custom.setVisibility(View.VISIBLE);
        	rl_single_image.setVisibility(View.GONE);
        	// The adapter works on the shared list, and the click handler below treats the
        	// position equal to the list size as the trailing add cell.
        	adapter =new PrivateCustomAdapter(this, PublishNoteFigureHelper.getInstance().getSelectPhotos());
        	
        	dgv_private_custom.setAdapter(adapter);
        	dgv_private_custom.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position,
                    long id) {
                	// With three photos, positions 0 to 2 open items and position 3 toggles the
                	// add-media popup.
                	if (position == PublishNoteFigureHelper.getInstance().getSelectPhotos().size()) { // 添加图片
                    	if (popupwindow != null && popupwindow.isShowing()) {
                    			popupwindow.dismiss();
    	                    } else {
    	                    	// Shown at the bottom right of ll_content with no offset; a second
    	                    	// tap on the add cell dismisses it.
    	                    	popupwindow.showAtLocation((View) PublishActivity.this.findViewById(R.id.ll_content), Gravity.BOTTOM|Gravity.RIGHT, 0, 0);

    	                    	EventHandler.instance.handleEvent(EventHandler.LEVEL_POSSIBLE, "more_post_add");
    	                    }
                    } else{
                    	// Any path containing ".mp4" counts as a video and opens a preview without
                    	// a result; images open the crop screen with IMAGE_REFRESH so the grid
                    	// reloads afterwards.
                    	if(PublishNoteFigureHelper.getInstance().getSelectPhotos().get(position).getImageUri().contains(".mp4")){
                    		// 预览视频的界面
                            Intent intent = new Intent(PublishActivity.this, CropVideoShowActivity.class);
                            intent.putExtra("selectNum", position);
                            startActivity(intent);
                    	}else{
                    		Intent intent=new Intent(PublishActivity.this, CropFigureActivity.class);
                            intent.putExtra("selectNum", position);
                            startActivityForResult(intent, IMAGE_REFRESH);
                    	}
                    	
                    }
            	}
            });
        }

        // 圈子名称
        if(checkedGame !=null){
            // The label is left unchanged when no game is known yet.
            tv_circle_name.setText(checkedGame.getName());
        }
        inputMaxLength.setText(String.valueOf(TOTAL_INPUT));
    }

    /**
     * Adds the fragment on first use, then marks the chooser selected and shows the container.
     */
    private void showEmoji() {
        if (fragment == null) {
            addEmoji();
        }
        emojiChooser.setSelected(true);
        emojiRoot.setVisibility(View.VISIBLE);
        isEmojiShow = true;
    }

    private void addEmoji() {
        fragment = new EmojiIconFragment();
        // The commit is asynchronous, so the fragment attaches after this method returns.
        getSupportFragmentManager().beginTransaction().add(R.id.emoji_root, fragment).commit();
    }

    private void hideEmoji() {
        emojiRoot.setVisibility(View.GONE);
        isEmojiShow = false;
        emojiChooser.setSelected(false);
    }

    private void showSoftInput() {
        CommonUtils.showSoftInput(this, inputEditext);
    }

    private void hideSoftInput() {
        if (inputEditext != null) {
            CommonUtils.hideSoftInput(this, inputEditext);
        }
    }

    /**
     * Decodes the first image only to read its size into imgWidth and imgHeight; if BitmapFactory
     * cannot decode the file, both sizes come back as -1.
     */
    private void setImg() {
        if (imageUri != null) {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = false;
            BitmapFactory.decodeFile(imageUri, options);
            imgWidth = options.outWidth;
            imgHeight = options.outHeight;

        }
    }

    /**
     * Sets the fixed 640 by 320 size only when a frame for the video is already cached; otherwise
     * the sizes stay as they were.
     */
    private void setVideo() {
        if (videoPath != null) {
            Bitmap bitmap = VideoImageLoader.getBitmapFromCache(videoPath);
            if (bitmap != null) {
                imgWidth = 640;
                imgHeight = 320;
            }
        }
    }

    /**
     * Drops the shared draft state, including the bucket image file, before closing.
     */
    @OnClick(R.id.back)
    public void onBackClick(View v) {
        hideEmoji();
        hideSoftInput();
        cleanNoteHelper();
        finish();
    }

    /**
     * The publish button always goes through publishFigure, which does the checks.
     */
    @OnClick(R.id.publish)
    public void onPublishClick(View v) {
        hideSoftInput();
        hideEmoji();
        publishFigure();
    }
    
    /**
     * The result intent is not read; onActivityResult takes the chosen game from
     * PublishNoteHelper.
     */
    @OnClick(R.id.rl_select_circle)
    public void onSelectCircleClick(View v){
    	 Intent intent = new Intent(this, SelectGameActivity.class);
         startActivityForResult(intent, SELECT_GAME_REFRESH);
    }

    @OnClick(R.id.topic_chooser)
    public void chooseTopicClick(View v) {
        Intent intent = new Intent(this, AddTopicActivity.class);
        startActivityForResult(intent, REQUEST_TOPIC);
    }

    @OnClick(R.id.at_chooser)
    public void onAiteClick(View v) {
        Intent intent = new Intent();
        intent.setClass(this, FriendsListActivity.class);
        startActivityForResult(intent, AT_REQUEST_CODE);
    }

    @OnClick(R.id.emoji_chooser)
    public void onBiaoqingClick(View v) {
        // The keyboard is hidden before the panel is shown so the two never take the screen at
        // once.
        if (isEmojiShow) {
            hideEmoji();
        } else {
            hideSoftInput();
            showEmoji();
        }
    }

    @OnClick(R.id.privacy_chooser)
    public void onPublishPrivacyClick(View v) {
        Intent intent = new Intent();
        intent.setClass(this, PrivacyChooseActivity.class);
        intent.putExtra(EXTRA_PRIVACY, privacy);
        startActivityForResult(intent, REQUEST_PRIVACY);
    }

    /**
     * Mention, topic and privacy results come in the result intent and need RESULT_OK; the image
     * and game refreshes ignore resultCode and re-read the singletons.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        

        if (requestCode == AT_REQUEST_CODE) {
            if (resultCode == Activity.RESULT_OK && data != null) {
                List<UserExtInfo> list = data.getParcelableArrayListExtra(EXTRA_USERS);
                addAt(list);
            }
        } else if (requestCode == REQUEST_TOPIC) {
            if (resultCode == Activity.RESULT_OK && data != null) {
                Topic topic = data.getParcelableExtra(EXTRA_TOPIC);
                addTopic(topic);
            }

        } else if (requestCode == REQUEST_PRIVACY) {
            if (resultCode == Activity.RESULT_OK && data != null) {
            	privacy = data.getIntExtra(EXTRA_PRIVACY, PrivacyChooseActivity.TYPE_PUBLICK);
                checkPrivacy();
            }
        }else if (requestCode == IMAGE_REFRESH){
        	// Reloads the grid from the helper, since the crop screen may have changed the shared
        	// list.
        	adapter.setContent(PublishNoteFigureHelper.getInstance().getSelectPhotos());
        }else if (requestCode == SELECT_GAME_REFRESH) {
        	// If no game was picked, the previous checkedGame and its label stay.
        	if (PublishNoteHelper.getInstance().getGame() != null) {
                checkedGame = PublishNoteHelper.getInstance().getGame();
            }
        	if(checkedGame !=null){
                tv_circle_name.setText(checkedGame.getName());
            }
		}

    }

    @Override
    protected void onResume() {
        super.onResume();
        // The guide check runs on each resume; showGuide decides whether it appears.
        showGuide();
    }

    private void showGuide() {
        // 引导标记与发帖引导开关均开启时才显示引导
        boolean publish = PreferenceUtils.getPostGuideFlag(getApplicationContext(), "guide_publish");
        boolean postMenuShow = PreferenceUtils.getShouldShowPostGuide(getApplicationContext());
        // The guide appears only when both the saved guide flag and the post-guide switch are on.
        publish = publish && postMenuShow;
        if (publish) {
            // A 300 ms delay on a main-thread Handler gives layout time to finish, so the global
            // rects read below are valid.
            new Handler().postDelayed(new Runnable() {

                @Override
                public void run() {
                    // Fills the editor with sample text while the guide is shown.
                    inputEditext.setText(R.string.default_content);

                    Rect publishRect = new Rect();
                    publishBtn.getGlobalVisibleRect(publishRect);
                    publishRect.left -= 15;
                    publishRect.right += 15;
                    publishRect.top -= 15;
                    publishRect.bottom += 15;

                    Rect inputRect = new Rect();
                    // The highlighted area is the circle selector row, passed as a one-element
                    // array.
                    rl_select_circle.getGlobalVisibleRect(inputRect);
                    Rect[] highLightRect = { inputRect };

                    Bitmap tipBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.yd_publish_nr);
                    Rect tipRect = new Rect();
                    // The tip sits just below the row, 20 dp from the left edge, and is sized to
                    // its bitmap; with the row bottom at 400 px, a density of 2 and a 300 by 120
                    // px tip, it spans (40,400) to (340,520).
                    tipRect.top = inputRect.bottom;
                    tipRect.left = DensityUtil.dip2px(PublishActivity.this, 20);
                    tipRect.right = tipRect.left + tipBitmap.getWidth();
                    tipRect.bottom = tipRect.top + tipBitmap.getHeight();

                    Bitmap closeBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.btn_publish_cancle);
                    Rect closeRect = GuideProcessControllor.getPostCloseRect3(getApplicationContext(), closeBitmap);

                    // The highlight index array holds only 0, and "guide_publish" is the same key
                    // read from PreferenceUtils above.
                    GuideProcessControllor.showPostGuideFinish(PublishActivity.this, highLightRect, new int[] { 0 },
                            tipBitmap, tipRect, closeBitmap, closeRect, "guide_publish", new GuideWindow.OnDismissListener() {

                                @Override
                                public void onDismiss(boolean clickHighLight, boolean clickClose, int currentIndex) {
                                    // Any dismissal other than the close button sends the user on
                                    // to pick a game circle.
                                    if (!clickClose) {
                                        Intent intent = new Intent(PublishActivity.this, SelectGameActivity.class);
                                        startActivityForResult(intent, SELECT_GAME_REFRESH);
                                    } 
                                }
                            });

                }
            }, 300);
        }
    }

    /**
     * A null list from the friends screen is ignored.
     */
    private void addAt(List<UserExtInfo> list) {
        if (list != null) {
            inputEditext.addAt(list);
        }
    }

    /**
     * Converts the picker's Topic into the TopicInfo form the editor accepts, copying only its id
     * and text.
     */
    private void addTopic(Topic topic) {
        if (topic != null) {
            TopicInfo info = new TopicInfo();
            info.setTopicId(topic.getId());
            info.setTopic(topic.getTopic());
            inputEditext.addTopic(info);
        }
    }
    
    /**
     * Queues one task for imageUri through UploadManager, using the last measured image size,
     * after the same empty-text check as publishFigure.
     */
    private void publishNote() {
        if (isPublishing) {
            return;
        }
        String content = inputEditext.getRealText().trim();
        if (TextUtils.isEmpty(content)) {
            ToastUtils.showFail(R.string.not_input_content);
            return;
        }
        hideEmoji();
        hideSoftInput();
        
        ToastUtils.showProgressHaveMessage(R.string.video_upload);
        isNotePublishing = true;
        UploadManager manager = UploadManager.getInstance();
        UploadTask task = manager.buildTask(content, imageUri, privacy, checkedGame.getGameId());
        task.setTag(0);
        // The task is marked as having mentions when the editor reports at least one entry from
        // getOldAts.
        task.setWithAt(!(inputEditext.getOldAts() == null || inputEditext.getOldAts().size() == 0));
        task.setAttachmentWidth(imgWidth);
        task.setAttachmentHeight(imgHeight);
       
       ShareData shareData = new ShareData();
       shareData.setActivity(PrireNixApp.INSATNCE.getMainActivity());
       shareData.setShareType(this.shareData);
       // The task carries only the key of a ShareData built from the toggled targets.
       task.setShareDataKey(shareData.getConfigKey());
        
        manager.addTask(getApplicationContext(), task, new UploadManager.UploadListener() {

            @Override
            public void onSuccess() {
                ToastUtils.showSuccess(R.string.publish_success);
                isNotePublishing = false;
                PrireNixApp.INSATNCE.postNoteSuccess();
            }

            @Override
            public void onResume() {
            }

            @Override
            public void onLoading(long max, long p, int percent) {
            }

            @Override
            public void onFailure(String error) {
                ToastUtils.showFail(R.string.publish_failed);
                isNotePublishing = false;
                ToastUtils.dismissProgressHaveMessage();
            }

            @Override
            public void onCancel() {
            }

            @Override
            public void onStop() {
            }

            @Override
            public void onStart() {
            }
        });
        // The posting flow is closed right after queuing, without waiting for the result; the
        // listener shows the outcome toast.
        PrireNixApp.INSATNCE.finishPostNoteActivity();
    }
    
    
    /**
     * Checks run in order: empty trimmed text, no game, then no media, each with its own toast and
     * nothing queued.
     */
    private void publishFigure() {
        if (isPublishing) {
            return;
        }
        String content = inputEditext.getRealText().trim();
        if (TextUtils.isEmpty(content)) {
            ToastUtils.showFail(R.string.not_input_content);
            return;
        }
        if(checkedGame==null){
        	 ToastUtils.showFail(R.string.not_select_game);
             return;
        }
        if(PublishNoteFigureHelper.getInstance().getSelectPhotos()==null||PublishNoteFigureHelper.getInstance().getSelectPhotos().size()==0){
        	 ToastUtils.showFail(R.string.publish_not_image_video);
             return;
        }
        // Set only after validation, so a rejected attempt can be retried.
        isPublishing = true;
        UploadManager manager = UploadManager.getInstance();

        hideEmoji();
        hideSoftInput();
        
        // A fresh options object for this run, shared by every getImgWidthHeight call below.
        options = new BitmapFactory.Options();
        ToastUtils.showProgressHaveMessage(R.string.video_upload);
        isNotePublishing = true;
        List<PhotoItem> publishContent=PublishNoteFigureHelper.getInstance().getSelectPhotos();
        
        
        List<UploadTask> imageTasks = new ArrayList<UploadTask>();
        List<UploadTask> videoTasks = new ArrayList<UploadTask>();
        
        ShareData shareData = new ShareData();
        shareData.setActivity(PrireNixApp.INSATNCE.getMainActivity());
        shareData.setShareType(this.shareData);
        
        // The loop index is stored as each task's positionTag, so uploads can be matched back to
        // their slot in the list.
        for (int i = 0; i < publishContent.size(); i++) {
        	PhotoItem item =publishContent.get(i);
        	// A null path ends the method at once, before any task is queued.
        	if(item.getImageUri()==null){
        		return;
        	}

        	if(item.getImageUri().contains(".mp4")){
        		UploadTask task = new UploadTask();
                task.setContent(content);
                task.setTag(1);
                // For videos, path holds the thumbnail from VideoUtil and videoUrl holds the video
                // file itself.
                task.setPath(VideoUtil.getVideoImagePath(item.getImageUri()));
                task.setVisible(privacy);
                task.setGameId(checkedGame.getGameId());
                task.setWithAt(!(inputEditext.getOldAts() == null || inputEditext.getOldAts().size() == 0));
                task.setVideoUrl(item.getImageUri());
                task.setVideoTitle(item.getVideoTitle());
                task.setPositionTag(i);
                task.setShareDataKey(shareData.getConfigKey());
        		videoTasks.add(task);
        	}else{
        		// May return a rotated copy's path, and sets imgWidth and imgHeight, which this
        		// task reads next.
        		String imgurl=getImgWidthHeight(item.getImageUri());
    	        UploadTask task = new UploadTask(content, imgurl,
    	            privacy, checkedGame.getGameId());
    	        task.setTag(0);
    	        task.setWithAt(!(inputEditext.getOldAts() == null || inputEditext.getOldAts().size() == 0));
    	        task.setAttachmentWidth(imgWidth);
    	        task.setAttachmentHeight(imgHeight);
    	        task.setPositionTag(i);
    	        task.setShareDataKey(shareData.getConfigKey());
    	        imageTasks.add(task);
        	}
        	// One empty NoteAttaches is appended per item in list order, so the helper's list
        	// grows in step with the tasks.
        	NoteAttaches noteAttaches= new NoteAttaches();
        	PublishUploadHelper.getInstance().getNoteAttaches().add(noteAttaches);
        }

        
        // Total task count; two images and one video give 3.
        PublishUploadHelper.getInstance().setNum(imageTasks.size() + videoTasks.size());
        
        if (videoTasks.size() > 0){
        	PublishUploadHelper.getInstance().setVideoTasks(videoTasks);
        	// Video tasks go to UploadVideoService as one list.
        	UploadVideoService.uploadVideo(PublishActivity.this, videoTasks);
         }
        
        if (imageTasks.size() > 0){
        	 PublishUploadHelper.getInstance().setImageTasks(imageTasks);
        	 // Image tasks share one listener; both success and failure clear the draft helpers
        	 // and reset the upload flag.
        	 manager.figureAddTask(getApplicationContext(), imageTasks, new UploadManager.UploadListener() {

                 @Override
                 public void onSuccess() {
                     ToastUtils.showSuccess(R.string.publish_success);
                     isNotePublishing = false;
                     PrireNixApp.INSATNCE.postNoteSuccess();
                     cleanNoteHelper();
                     PublishUploadHelper.getInstance().setUpload(false);
                 }

                 @Override
                 public void onResume() {
                 }

                 @Override
                 public void onLoading(long max, long p, int percent) {
                 }

                 @Override
                 public void onFailure(String error) {
                     ToastUtils.showFail(R.string.publish_failed);
                     isNotePublishing = false;
                     cleanNoteHelper();
                     ToastUtils.dismissProgressHaveMessage();
                     PublishUploadHelper.getInstance().setUpload(false);
                 }

                 @Override
                 public void onCancel() {
                 }

                 @Override
                 public void onStop() {
                 }

                 @Override
                 public void onStart() {
                 }
             });
        }
        
        // Marks an upload as running after both queues are filled; the image callbacks set it back
        // to false.
        PublishUploadHelper.getInstance().setUpload(true);
        
        PrireNixApp.INSATNCE.finishPostNoteActivity();
    }
    
    /**
     * Returns a new bitmap rotated by angle degrees; createBitmap sizes the result to fit, so 90
     * degrees on a 400 by 300 image gives 300 by 400.
     */
    private  Bitmap rotaingImageView(int angle,Bitmap bitmap) {
		Bitmap resizedBitmap;
		Matrix matrix = new Matrix();
		matrix.postRotate(angle);
		resizedBitmap = Bitmap.createBitmap(bitmap, 0, 0,bitmap.getWidth(), bitmap.getHeight(),matrix, true);
		return resizedBitmap;
	}
    
    /**
     * When BannerCropActivity.readPictureDegree reports a non-zero angle, the image is decoded,
     * rotated and saved, and that saved path is measured and returned; with an angle of 0 the
     * original path is measured and returned unchanged.
     */
    private String getImgWidthHeight(String imgUrl){
    	String newImgurl=imgUrl;
    	int angle = BannerCropActivity.readPictureDegree(imgUrl);
    	 if(angle!=0){
    		 Bitmap bitmap = BitmapFactory.decodeFile(imgUrl, options);
   			 bitmap = rotaingImageView(angle, bitmap);
   			newImgurl=FileUtils.saveBitmapToFile(imgUrl, bitmap);
    	 }
   	  	options.inJustDecodeBounds = false;
   		BitmapFactory.decodeFile(newImgurl, options);
   		imgWidth = options.outWidth;
   		imgHeight = options.outHeight;
   		return newImgurl;
    }

    /**
     * Always sets the same fixed 640 by 320 video size.
     */
    private void getVideoWidthHeight() {
		videoImgWidth= 640;
		videoImgHeight= 320;
    }
    
    /**
     * Queues a single upload for videoPath with videoTitle through UploadVideoService and then
     * closes the posting flow, after the same empty-text check.
     */
    private void publishVideo() {
        if (isPublishing) {
            return;
        }
        String content = inputEditext.getRealText().trim();
        if (TextUtils.isEmpty(content)) {
            ToastUtils.showFail(R.string.not_input_content);
            return;
        }
        hideEmoji();
        hideSoftInput();
        
        ToastUtils.showProgressHaveMessage(R.string.video_upload);
        isNotePublishing = true;
        UploadTask task = new UploadTask();
        task.setContent(content);
        task.setTag(1);
        task.setPath(VideoUtil.getVideoImagePath(videoPath));
        task.setVisible(privacy);
        task.setGameId(checkedGame.getGameId());
        task.setWithAt(!(inputEditext.getOldAts() == null || inputEditext.getOldAts().size() == 0));
        task.setVideoUrl(videoPath);
        task.setVideoTitle(videoTitle);
        
       ShareData shareData = new ShareData();
       shareData.setActivity(PrireNixApp.INSATNCE.getMainActivity());
       shareData.setShareType(this.shareData);
       task.setShareDataKey(shareData.getConfigKey());
        UploadVideoService.uploadVideo(PublishActivity.this, task);
         
        PrireNixApp.INSATNCE.finishPostNoteActivity();
    }

    /**
     * Every route that closes this screen clears ImageProcessController's output uri and the
     * keyboard.
     */
    @Override
    public void finish() {
        hideSoftInput();
        ImageProcessController.getInstance().setOutputUri(null);
        super.finish();

    }

    /**
     * The EmojiFragment helpers edit inputEditext directly, so the length filter and text watcher
     * still apply.
     */
    @Override
    public void onEmojiconBackspaceClicked(View v) {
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
        // Runs before the checks below, so even a back press that is ignored turns the post guide
        // off.
        PreferenceUtils.setShouldShowPostGuide(getApplicationContext(), false);
        if (isNotePublishing) {
            return;
        }
        if (isEmojiShow) {
            hideEmoji();
            return;
        }
        // Draft state is cleared only when the screen really closes, not when the press just hid
        // the panel.
        cleanNoteHelper();
        super.onBackPressed();
    }

    /**
     * In bucket mode the first photo's file is deleted from storage; game, topic and media
     * selections are cleared, and video images are deleted, in every mode.
     */
    public void cleanNoteHelper() {
    	if(PublishNoteHelper.getInstance().isBucketImage()){
    		if(PublishNoteFigureHelper.getInstance().getSelectPhotos()!=null&&PublishNoteFigureHelper.getInstance().getSelectPhotos().size()>0){
    			FileUtils.deleteSDcardFile(PublishNoteFigureHelper.getInstance().getSelectPhotos().get(0).getImageUri());
    		}
    	}
    	PublishNoteHelper.getInstance().destoryGame();
        PublishNoteHelper.getInstance().destroyTopic();
        PublishNoteFigureHelper.getInstance().destroy();
        FileUtils.deleteVideoImg();
    }

    @OnClick(R.id.weibo_share_btn)
    public void onWeiboShareClicked(View v) {
        selectWeibo(true);
    }

    @OnClick(R.id.pyq_share_btn)
    public void onPyqShareClicked(View v) {
        selectPyq(true);
    }

    @OnClick(R.id.qqkj_share_btn)
    public void onQQkjClicked(View v) {
        selectQQkj(true);
    }

    /**
     * Each toggle flips its button, so starting from unselected this preselects every installed
     * target.
     */
    private void initShareData() {
        selectWeibo(false);

        selectPyq(false);

        selectQQkj(false);
    }

    /**
     * Flips the button state. Turning it on needs the app installed and adds the target once,
     * since it is added only when the button was unselected; turning it off removes the target.
     * isToast decides whether a missing app is reported.
     */
    private void selectQQkj(boolean isToast) {
        boolean qqkj = !qqkjBtn.isSelected();
        if (qqkj) {
            if (CommonUtils.isInstalled(this, "com.tencent.mobileqq")) {
                qqkjBtn.setSelected(true);
                shareData.add(SHARE_QQKJ);
            } else {
                if (isToast) {
                    ToastUtils.showSuccess(R.string.qq_toast_text);
                }
            }
        } else {
            qqkjBtn.setSelected(false);
            if (shareData.contains(SHARE_QQKJ)) {
                shareData.remove(SHARE_QQKJ);
            }
        }
    }

    /**
     * Same toggle rule as selectQQkj, for the second share target.
     */
    private void selectPyq(boolean isToast) {
        boolean pyq = !pyqBtn.isSelected();
        if (pyq) {
            if (CommonUtils.isInstalled(this, "com.tencent.mm")) {
                pyqBtn.setSelected(true);
                shareData.add(SHARE_PYQ);
            } else {
                if (isToast) {
                    ToastUtils.showSuccess(R.string.weixin_toast_text);
                }
            }
        } else {
            pyqBtn.setSelected(false);
            if (shareData.contains(SHARE_PYQ)) {
                shareData.remove(SHARE_PYQ);
            }
        }
    }

    /**
     * Same toggle rule as selectQQkj, for the third share target.
     */
    private void selectWeibo(boolean isToast) {
        boolean weibo = !weiboBtn.isSelected();
        if (weibo) {
            if (CommonUtils.isInstalled(this, "com.sina.weibo")) {
                weiboBtn.setSelected(true);
                shareData.add(SHARE_WEIBO);
            } else {
                if (isToast) {
                    ToastUtils.showSuccess(R.string.sina_toast_text);
                }
            }
        } else {
            weiboBtn.setSelected(false);
            if (shareData.contains(SHARE_WEIBO)) {
                shareData.remove(SHARE_WEIBO);
            }
        }
    }

    /**
     * Lights the mention chooser while the editor holds at least one mention.
     */
    private void checkHasUser() {
        atChooser.setSelected(inputEditext.hasUser());
    }
    
    private void checkHasTopic() {
        topicChooser.setSelected(inputEditext.hasTopic());
    }

    /**
     * The chooser is always marked selected; privacy values other than the two checked here leave
     * the label text unchanged.
     */
    private void checkPrivacy() {
        privacyChooser.setSelected(true);
        if (privacy == PrivacyChooseActivity.TYPE_PUBLICK) {
            privacyChooser.setText(R.string.privacy_public);
        } else if (privacy == PrivacyChooseActivity.TYPE_HUFEN) {
            privacyChooser.setText(R.string.privacy_friends);
        }
    }
    
    /**
     * 初始化话题相关
     */
    public void initTopic() {
        // A preset topic is put into the editor, then any saved draft text is set; the popup's
        // buttons save that text before the user leaves for the album or camera.
        TopicInfo topic = PublishNoteHelper.getInstance().getTopic();
        if (topic != null) {
            inputEditext.addTopic(topic);
        }
        if(!TextUtils.isEmpty(PublishNoteHelper.getInstance().getPublishTextContent())){
            inputEditext.setText(PublishNoteHelper.getInstance().getPublishTextContent());
        }
        checkHasTopic();

    }
    
    /**
     * Builds the focusable add-media popup once; the grid's add cell shows and hides it.
     */
    public void initmPopupWindowView() {
        View customView = getLayoutInflater().inflate(R.layout.alert_publish_pop, null, false);
        popupwindow = new PopupWindow(customView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        // 设置动画效果
         popupwindow.setAnimationStyle(R.style.PublishAnimationFade);
        // 触摸弹窗时关闭弹窗
        customView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // A touch on the popup's root view dismisses it; returning false leaves the event
                // for normal handling.
                if (popupwindow != null && popupwindow.isShowing()) {
                	popupwindow.dismiss();
                }
                return false;
            }
        });
        RelativeLayout rl_open_video = (RelativeLayout) customView.findViewById(R.id.rl_open_video);
        RelativeLayout rl_open_photo = (RelativeLayout) customView.findViewById(R.id.rl_open_photo);
        RelativeLayout rl_open_album = (RelativeLayout) customView.findViewById(R.id.rl_open_album);
        RelativeLayout close_alert = (RelativeLayout) customView.findViewById(R.id.close_alert);

        rl_open_video.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            	EventHandler.instance.handleEvent(EventHandler.LEVEL_POSSIBLE, "more_post_add_video");
            	// Saves the typed text before leaving so initTopic can put it back when the screen
            	// is rebuilt.
            	PublishNoteHelper.getInstance().setPublishTextContent(inputEditext.getText().toString());
            	Map<String, String> param = new HashMap<String, String>();
            	param.put("isPublish", String.valueOf(true));
            	param.put("imgClickAction", CropActivity.class.getName());
            	param.put("isVideoAlbum", String.valueOf(true));
            	// isHaveContent is added only when media is already chosen and left out otherwise.
            	if(PublishNoteFigureHelper.getInstance().getSelectPhotos().size()>0){
            		param.put("isHaveContent", String.valueOf(true));
            	}
            	// The action uri names ImageProcessController and its startAlbum method with these
            	// parameters, and ActionUtils runs it.
            	String action = ControllerAction.getActionUri(ImageProcessController.class.getName(), "startAlbum", param);
            	ActionUtils.runAction(PublishActivity.this, action);
            }
        });

        rl_open_photo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            	EventHandler.instance.handleEvent(EventHandler.LEVEL_POSSIBLE, "more_post_add_camera");
            	PublishNoteHelper.getInstance().setPublishTextContent(inputEditext.getText().toString());
            	Map<String, String> param = new HashMap<String, String>();
            	param.put("isPublish", String.valueOf(true));
            	// Opens the camera through the same action mechanism, passing only isPublish.
            	String action = ControllerAction.getActionUri(ImageProcessController.class.getName(), "startCamera", param);
            	ActionUtils.runAction(PublishActivity.this, action);
            }
        });
        
        rl_open_album.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            	EventHandler.instance.handleEvent(EventHandler.LEVEL_POSSIBLE, "more_post_add_photo");
            	PublishNoteHelper.getInstance().setPublishTextContent(inputEditext.getText().toString());
            	Map<String, String> param = new HashMap<String, String>();
            	param.put("isPublish", String.valueOf(true));
            	param.put("imgClickAction", CropActivity.class.getName());
            	// Same album action as the video button, but with isVideoAlbum set to false.
            	param.put("isVideoAlbum", String.valueOf(false));
            	if(PublishNoteFigureHelper.getInstance().getSelectPhotos().size()>0){
            		param.put("isHaveContent", String.valueOf(true));
            	}
            	String action = ControllerAction.getActionUri(ImageProcessController.class.getName(), "startAlbum", param);
            	ActionUtils.runAction(PublishActivity.this, action);
            }
        });
        
        close_alert.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            	popupwindow.dismiss();
            }
        });
        
        
    }
    
    /**
     * 以单张图片和文字内容打开发布页面
     */
    public static void bucketImageToPublishing(Context context, String imageUrl,String noteContent) {
         
        // Builds a one-item list whose photo holds imageUrl as bucket image content and saves the
        // note text as the draft for initTopic to restore.
        Intent intent = new Intent(context, PublishActivity.class);

        List<PhotoItem> selectPhotosTag= new ArrayList<PhotoItem>();
        PhotoItem photo= new PhotoItem();
        photo.setBucketImageContent(imageUrl);
        selectPhotosTag.add(photo);
        
        PublishNoteHelper.getInstance().setPublishTextContent(noteContent);
        
        // Bucket mode makes setView show the single thumbnail and makes cleanNoteHelper delete
        // that file.
        PublishNoteHelper.getInstance().setBucketImage(true);
        
        // The cast works because ArrayList is Serializable; PhotoItem must be Serializable too for
        // the extra to be written.
        intent.putExtra(EXTRA_LIST_ALBUM, (Serializable) selectPhotosTag);
        context.startActivity(intent);
        
        EventHandler.instance.handleEvent(EventHandler.LEVEL_POSSIBLE, "a_key_release");
    }

    
}
