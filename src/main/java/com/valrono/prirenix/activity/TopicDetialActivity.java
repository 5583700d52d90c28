/*
 * Shows one topic's detail screen. It loads the topic from the server by name or by id, fills a
 * collapsible header with the icon, name, creator and counts, and lists the topic's notes below in
 * either a list or a grid. Note loading starts once a topic id is known, taken either from the
 * launch intent or from the fetched topic. A floating menu fades out while the notes scroll and
 * fades back in when they stop; its camera and gallery items go through CropHelper, and a cropped
 * photo is passed with the loaded topic to the note publishing screen. Follow and unfollow
 * requests change the button and cached topic only after the server succeeds.
 */
package com.valrono.prirenix.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.nineoldandroids.animation.ObjectAnimator;
import com.valrono.prirenix.R;
import com.valrono.prirenix.appstate.Event.EventHandler;
import com.valrono.prirenix.bean.CommonBean;
import com.valrono.prirenix.bean.topic.TopicBean;
import com.valrono.prirenix.bean.topic.TopicInfo;
import com.valrono.prirenix.bean.user.UserExtInfo;
import com.valrono.prirenix.crop.CropHandler;
import com.valrono.prirenix.crop.CropHelper;
import com.valrono.prirenix.crop.CropParam;
import com.valrono.prirenix.data.NoteData;
import com.valrono.prirenix.data.TopicData;
import com.valrono.prirenix.menu.PromotedMenuLayout;
import com.valrono.prirenix.utlis.CommonUrl;
import com.valrono.prirenix.utlis.CommonUtils;
import com.valrono.prirenix.utlis.camera.DensityUtil;
import com.valrono.prirenix.utlis.Log;
import com.valrono.prirenix.utlis.ToastUtils;
import com.valrono.prirenix.utlis.TopicAttentionHelper;
import com.valrono.prirenix.utlis.http.ClientUtils;
import com.valrono.prirenix.utlis.image.ImageGetter;
import com.valrono.prirenix.view.NoteLayout;
import com.valrono.prirenix.view.TopicLayout;
import com.valrono.prirenix.view.svprogresshud.SVProgressHUD;

public class TopicDetialActivity extends BaseActivity implements NoteLayout.NoteClickListener, CropHandler {
  private static final String TAG = "TopicDetialActivity";

  /**
   * Intent extra keys. The two toTopicDetialActivity starters write them and initData reads them;
   * each starter sets only one of the two.
   */
  private static final String TOPIC_ID = "topic_id";
  private static final String TOPIC_NAME = "topic_name";

  /**
   * Request code for the publish screen. When it returns RESULT_OK, onActivityResult shows a
   * success message.
   */
  private static final int REQUEST_CODE_PUBLISH_NOTE = 3;

  @ViewInject(R.id.topic_layout)
  private TopicLayout topicLayout;

  @ViewInject(R.id.icon)
  private ImageView topicIcon;

  @ViewInject(R.id.name)
  private TextView topicName;

  @ViewInject(R.id.name_title)
  private TextView topicNameTitle;

  @ViewInject(R.id.creator_name)
  private TextView topicCreator;

  @ViewInject(R.id.note_layout)
  private NoteLayout noteLayout;

  @ViewInject(R.id.follow_count)
  private TextView followCount;

  @ViewInject(R.id.note_count)
  private TextView noteCount;

  @ViewInject(R.id.follow_btn)
  private View followBtn;

  @ViewInject(R.id.follow_btn_text)
  private TextView followBtnText;

  @ViewInject(R.id.topic_follow_btn_yiguanzhu_img)
  private ImageView followBtnImg;

  @ViewInject(R.id.liebiao_btn)
  private View listIcon;

  @ViewInject(R.id.gongge_btn)
  private View gridIcon;

  @ViewInject(R.id.menu_layout)
  private PromotedMenuLayout menuLayout;

  /**
   * Inflated in initView and handed to topicLayout in initTopicLayout; any injected field whose id
   * sits in these layouts is filled by the extra inject calls in initView.
   */
  private View headerView;
  private View titleView;
  private View contentView;

  /**
   * Null until the first successful server response. onPhotoCroped checks for that, and follow
   * clicks are gated by isEnable.
   */
  private TopicBean topicDetial;

  /**
   * Set true only in the success callback of getTopicOnServer, so when it is true topicDetial is
   * non-null and follow clicks may use it.
   */
  private boolean isEnable;

  /**
   * The order of these steps matters. initView must inflate the header, title and content before
   * initTopicLayout passes them on. initNoteLayout and initState must run before the server reply
   * can call noteLayout.setTopicId. setSelect needs the injected icons and topicLayout.
   */
  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.topic_detial_activity_layout);
    ViewUtils.inject(this);

    initView();
    initTopicLayout();
    initNoteLayout();
    initData();
    initState();
    setMenu();
  }
  
  /**
   * Both the list and the grid share one scroll listener, so the menu fades whichever view is
   * showing.
   */
  private void initNoteLayout() {
    noteLayout.setAttached(true);
    noteLayout.setNoteClickListener(this);
    noteLayout.getListView().setOnScrollListener(mScrollListener);
    noteLayout.getGridView().setOnScrollListener(mScrollListener);
  }

  /**
   * A single float value is taken as the end value, so alpha animates over 200 ms from its current
   * value to fully shown or fully hidden. The menu stays in the layout either way.
   */
  private void showMenu(boolean show) {
    ObjectAnimator animator = new ObjectAnimator();
    if (show) {
      animator.setFloatValues(1.0f);
    } else {
      animator.setFloatValues(0.0f);
    }
    animator.setPropertyName("alpha");
    animator.setDuration(200).setTarget(menuLayout);
    animator.start();
  }

  private void initData() {
    Intent intent = getIntent();
    if (intent != null) {
      // -1 is the default that marks a missing id.
      long topicId = intent.getLongExtra(TOPIC_ID, -1);
      String topicName = intent.getStringExtra(TOPIC_NAME);
      if (topicId == -1 && TextUtils.isEmpty(topicName)) {
        // neither a topic id nor a topic name was given
        return;
      }
      getTopicOnServer(topicName, topicId);
    }
  }

  /**
   * A non-empty name wins over the id. For example, name "abc" with id 5 builds the name URL, and
   * a null name with id 5 builds the id URL.
   */
  private String getUrl(String topicName, long topicId) {
    return TextUtils.isEmpty(topicName) ? CommonUrl.getTopicDetailUrl(topicId) : CommonUrl.getTopicDetailUrl(topicName);
  }

  /**
   * With a positive id, the notes start loading at once, alongside the topic request. When
   * launched by name, topicId is -1, so the notes wait for onSuccess to supply the server's topic
   * id.
   */
  private void getTopicOnServer(final String topicName, final long topicId) {
    if (topicId > 0) {
      noteLayout.setTopicId(topicId);
      noteLayout.autoRefreshNote();
    }
    ClientUtils.get(getUrl(topicName, topicId), new ClientUtils.RequestCallback<TopicBean>() {
      @Override
      public void onSuccess(TopicBean topicDetial) {
        isEnable = true;
        TopicDetialActivity.this.topicDetial = topicDetial;
        initTitle(topicDetial);
        if (topicId <= 0) {
          noteLayout.setTopicId(topicDetial.getTopic().getTopicId());
          noteLayout.autoRefreshNote();
        }
      }

      @Override
      public void onFailed(int code, String msg) {
        // Only a message is shown. isEnable stays false, so follow clicks are ignored and a later
        // crop reports a load error.
        SVProgressHUD.showInfoWithStatus(TopicDetialActivity.this, R.string.topic_failed);
      }
    }, TopicBean.class);
  }

  /**
   * Fills the header from the response. The decoded name goes to both the header and the title
   * bar, the counts are formatted through string resources, and selectBtn finally shows the follow
   * button in its current state.
   */
  private void initTitle(TopicBean topicDetial) {
    TopicInfo topicInfo = topicDetial.getTopic();
    UserExtInfo userExtInfo = topicDetial.getUserExt();

    String path = CommonUtils.getScaleNotePicUrl(topicInfo.getBucket(), topicInfo.getAttachmentUrl(), 200, 12);
    loadImage(topicIcon, path);

    String name = CommonUtils.decode(topicInfo.getTopic());
    topicName.setText(name);
    topicNameTitle.setText(name);

    Resources resources = getResources();
    String creator = resources.getString(R.string.topic_creator_info, CommonUtils.decode(userExtInfo.getNickName()));
    topicCreator.setText(creator);

    String followCount = resources.getString(R.string.topic_follow_count, topicInfo.getUserCount());
    this.followCount.setText(followCount);

    String noteCount = resources.getString(R.string.topic_note_count, topicInfo.getNoteCount());
    this.noteCount.setText(noteCount);
    selectBtn(topicInfo.getIsFollow());

  }

  /**
   * Switches the icon and label between followed and not followed, and makes followBtn visible on
   * every call.
   */
  private void selectBtn(boolean isFollow) {
    if (isFollow) {
      followBtnImg.setImageResource(R.drawable.yiguanzhu_icon);
      followBtnText.setText(R.string.game_yiguanzhu);
    } else {
      followBtnImg.setImageResource(R.drawable.guanzhu_icon);
      followBtnText.setText(R.string.guanzhu);
    }
    followBtn.setVisibility(View.VISIBLE);
  }

  private void initView() {
    headerView = View.inflate(this, R.layout.topic_header_view, null);
    titleView = View.inflate(this, R.layout.topic_title_view, null);
    contentView = View.inflate(this, R.layout.topic_content_view, null);
    ViewUtils.inject(this, headerView);
    ViewUtils.inject(this, titleView);
    ViewUtils.inject(this, contentView);
  }

  /**
   * The header height comes from a dimension resource, while the content and title views are each
   * given 40 dp converted to pixels.
   */
  private void initTopicLayout() {
    topicLayout.setView(headerView, (int) getResources().getDimension(R.dimen.topic_header_height), contentView,
        DensityUtil.dip2px(this, 40));
    topicLayout.setTitleView(titleView, DensityUtil.dip2px(this, 40));
  }

  private void initState() {
    setSelect(true);
  }

  /**
   * Records the mode in isListViewShow, marks exactly one of the two icons as selected, and points
   * topicLayout at whichever view is shown so that layout follows that view's scrolling.
   */
  private void setSelect(boolean isSelectList) {
    isListViewShow = isSelectList;
    listIcon.setSelected(isSelectList);
    gridIcon.setSelected(!isSelectList);
    if (isSelectList) {
      noteLayout.showListView();
      topicLayout.setAbsListView(noteLayout.getListView());
    } else {
      noteLayout.showGridView();
      topicLayout.setAbsListView(noteLayout.getGridView());
    }
  }

  /**
   * Switches only when the mode actually changes, so tapping the already selected icon does
   * nothing.
   */
  @OnClick(R.id.gongge_btn)
  private void onGridIconClicked(View v) {
    if (isListViewShow) {
      setSelect(false);
    }
  }

  @OnClick(R.id.liebiao_btn)
  private void onListIconClicked(View v) {
    if (!isListViewShow) {
      setSelect(true);
    }
  }

  @OnClick(R.id.menu_layout)
  private void onClick(View view) {

  }

  private void setMenu() {
    menuLayout.setMenuMarginBottom(getResources().getDimensionPixelSize(R.dimen.menu_margin_bottom));
    menuLayout.setMenuOpenBgAlpha(0.85f);
    menuLayout.addMainItem(R.drawable.fabu_btn);
    menuLayout.setTouchOutsideCancleable(true);
    menuLayout.setOnMenuItemClickListener(new PromotedMenuLayout.OnMenuItemClickListener() {
      @Override
      public void onMenuItemClickListener(int id, boolean isMainMenu) {
        // The main item only opens or closes the menu. REQUEST_CAMERA and REQUEST_GALLERY match the checks
        // in onActivityResult.
        if (!isMainMenu) {
          if (id == R.id.camera) {
            // getCropParams creates the shared CropParam on first use; its uri is passed to the
            // capture intent.
            startActivityForResult(CropHelper.buildCaptureIntent(getCropParams().uri), CropHelper.REQUEST_CAMERA);
          } else if (id == R.id.xiangce) {
            startActivityForResult(CropHelper.buildGalleryIntent(), CropHelper.REQUEST_GALLERY);
          }
          // The menu closes after any sub item, even one that matches neither id.
          menuLayout.closeMenu();
        }
      }
    });
  }

  /**
   * Created lazily by initCropParam and then reused for every later crop request.
   */
  private CropParam param;

  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    // CropHelper's REQUEST_CAMERA and REQUEST_GALLERY come from the menu's camera and gallery
    // intents. REQUEST_CODE_PUBLISH_NOTE returns from PublishNoteActivity.
    if (CropHelper.isCrop(requestCode)) {
      CropHelper.handleResult(this, requestCode, resultCode, data);
      // The result goes to CropHelper first; an event is then logged to tell gallery picks from
      // camera shots.
      if (requestCode == CropHelper.REQUEST_GALLERY) {
        EventHandler.instance.handleEvent(EventHandler.LEVEL_POSSIBLE, "publish_local");
      } else if (requestCode == CropHelper.REQUEST_CAMERA) {
        EventHandler.instance.handleEvent(EventHandler.LEVEL_POSSIBLE, "publish_camera");
      }
    } else if (requestCode == REQUEST_CODE_PUBLISH_NOTE) {
      if (resultCode == RESULT_OK) {
        SVProgressHUD.showSuccessWithStatus(this, R.string.publish_note_success);
      }
    }
  }

  /**
   * A note needs the loaded topic to attach to, so if the topic has not loaded yet an error is
   * shown and the photo is dropped.
   */
  @Override
  public void onPhotoCroped(final Uri uri) {
    if (topicDetial == null) {
      showToast(false, R.string.load_error);
    } else {
      TopicInfo topicInfo = topicDetial.getTopic();
      Log.i(TAG, "===topicInfo==" + topicInfo);
      PublishNoteActivity.startPublish(this, uri, topicInfo, REQUEST_CODE_PUBLISH_NOTE);
    }
  }

  @Override
  public void onCropCancel() {
  }

  @Override
  public void onCropFailed(String message) {
    ToastUtils.showFail(message, Toast.LENGTH_SHORT);
  }

  @Override
  public CropParam getCropParams() {
    initCropParam();
    return param;
  }

  @Override
  public Activity getContext() {
    return this;
  }

  /**
   * Builds the parameters once with a 1:1 aspect ratio; later calls return the same object.
   */
  private void initCropParam() {
    if (param == null) {
      param = new CropParam(true);
      param.scale = true;
      param.scale = false;
      param.aspectX = 1;
      param.aspectY = 1;
    }
  }

  @OnClick(R.id.back)
  private void onBackClicked(View view) {
    finish();
  }

  /**
   * Requests the opposite of the cached follow flag, for example followed becomes an unfollow
   * request.
   */
  @OnClick(R.id.follow_btn)
  private void onFollowClicked(View view) {
    if (isEnable) {
      boolean isFollow = !topicDetial.getTopic().getIsFollow();
      followTopic(isFollow);
    }
  }

  /**
   * Stops early without a usable network. The button is disabled during the request so repeated
   * taps cannot send overlapping posts, and it is re-enabled on both success and failure. Only
   * success updates the button, the cached flag and TopicAttentionHelper, passing 0 for follow and
   * 1 for unfollow; on failure the visible state stays as it was.
   */
  private void followTopic(final boolean isFollowed) {
    if (!CommonUtils.isNetworkCanUse(this)) {
      showToast(false, R.string.network_instability);
      return;
    }
    followBtn.setEnabled(false);
    ClientUtils.post(CommonUrl.getAddOrCancleFollowTopicUrl(topicDetial.getTopic().getTopicId(), isFollowed ? TopicInfo.FOLLOWED : TopicInfo.UNFOLLOWED), null,
        new ClientUtils.RequestCallback<CommonBean>() {
          @Override
          public void onSuccess(CommonBean commonBean) {
            TopicData topicData = new TopicData();
            topicData.setUserExtInfo(topicDetial.getUserExt());
            topicData.setTopicInfo(topicDetial.getTopic());
            if (isFollowed) {
              selectBtn(true);
              topicDetial.getTopic().setIsFollow(TopicInfo.FOLLOWED);
              TopicAttentionHelper.getHelper().onStateChange(topicData, 0);
            } else {
              selectBtn(false);
              topicDetial.getTopic().setIsFollow(TopicInfo.UNFOLLOWED);
              TopicAttentionHelper.getHelper().onStateChange(topicData, 1);
            }
            followBtn.setEnabled(true);
          }

          @Override
          public void onFailed(int code, String msg) {
            followBtn.setEnabled(true);
          }
        }, CommonBean.class);
  }
  
  /**
   * Despite the name, shows an SVProgressHUD success or error panel rather than a Toast.
   */
  private void showToast(boolean success, int resId) {
    String msg = getString(resId);
    showToast(success, msg);
  }
  
  private void showToast(boolean success, String msg) {
    // An empty message falls back to the generic unknown error string.
    if (TextUtils.isEmpty(msg)) {
      msg = getString(R.string.unkonwn_error);
    }
    if (success) {
      SVProgressHUD.showSuccessWithStatus(this, msg);
    } else {
      SVProgressHUD.showErrorWithStatus(this, msg);
    }
  }
  
  /**
   * Written only by setSelect; the icon click handlers read it to skip no-op switches.
   */
  private boolean isListViewShow;

  /**
   * currentState starts at 0, which equals SCROLL_STATE_IDLE, so the first idle report causes no
   * animation. Only real state changes animate: idle to touch scroll fades the menu out, and touch
   * scroll to fling calls showMenu(false) again, which keeps it hidden.
   */
  private AbsListView.OnScrollListener mScrollListener = new AbsListView.OnScrollListener() {

    private int currentState;

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
      if (scrollState != currentState) {
        currentState = scrollState;
        if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
          showMenu(true);
        } else {
          showMenu(false);
        }
      }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

    }
  };

  /**
   * The tap coordinates are passed through here; the comment button below passes 0, 0 and a
   * different action tag.
   */
  @Override
  public void onDanmuViewClick(int x, int y, NoteData data) {
    NoteDetailActivity.startNoteDetailActivity(this, data, x, y, "action_img");
  }

  @Override
  public void onCommentViewClick(NoteData data) {
    NoteDetailActivity.startNoteDetailActivity(this, data, 0, 0, "action_btn");
  }

  @Override
  public void onPraiseViewClick(NoteData data, boolean isPraise) {

  }

  /**
   * Opens the game only when the note carries note info.
   */
  @Override
  public void onGameViewClick(NoteData data) {
    if (data.getNoteInfo() != null) {
      GameDetialActivity.toGameDetial(this, data.getNoteInfo().getGameId());
    }
  }

  @Override
  public void onUserClick(NoteData data) {
  }

  /**
   * The placeholder is set first so that a recycled or previous image is not shown while the fetch
   * runs.
   */
  private void loadImage(ImageView imageView, String path) {
    imageView.setImageResource(R.drawable.note_default_icon_small);
    ImageGetter.fetchBitmap(this, imageView, path);
  }

  /**
   * Each starter sets only one extra, and initData picks the matching URL.
   */
  public static void toTopicDetialActivity(Context context, long topicId) {
    Intent intent = new Intent();
    intent.setClass(context, TopicDetialActivity.class);
    intent.putExtra(TOPIC_ID, topicId);
    context.startActivity(intent);
  }

  public static void toTopicDetialActivity(Context context, String topicName) {
    Intent intent = new Intent();
    intent.setClass(context, TopicDetialActivity.class);
    intent.putExtra(TOPIC_NAME, topicName);
    context.startActivity(intent);
  }
}
