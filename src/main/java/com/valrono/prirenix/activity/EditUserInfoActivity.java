/*
 * Shows a user's profile and, for the viewer's own profile, lets them edit it through pop-up
 * pickers, a separate editor activity for nickname and mood, and a camera or album flow for the
 * head photo. The intent's data URI sets the mode and the user id. onCreate reads them, builds
 * pickers only in own mode, sets the title bar, then loads the user asynchronously. An enable flag
 * blocks edits until that load succeeds. On completion getUserBean rebuilds the profile from the
 * displayed texts and sends it to UserController as an action URI, and data-change notifications
 * repaint the screen from the same texts.
 */
package com.valrono.prirenix.activity;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.sdk.android.oss.model.OSSException;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.valrono.prirenix.PrireNixApp;
import com.valrono.prirenix.R;
import com.valrono.prirenix.action.ActionUtils;
import com.valrono.prirenix.action.action.operate.ControllerAction;
import com.valrono.prirenix.appstate.Event.EventHandler;
import com.valrono.prirenix.bean.CommonBean;
import com.valrono.prirenix.bean.game.Game;
import com.valrono.prirenix.bean.user.UserBean;
import com.valrono.prirenix.bean.user.UserExtInfo;
import com.valrono.prirenix.bean.user.UserInfo;
import com.valrono.prirenix.component.ClickableRelativeLayout;
import com.valrono.prirenix.controllor.DataNotifier;
import com.valrono.prirenix.controllor.GameController;
import com.valrono.prirenix.controllor.ImageProcessController;
import com.valrono.prirenix.controllor.OnDataCallback;
import com.valrono.prirenix.controllor.UserController;
import com.valrono.prirenix.data.UpdateUserInfoData;
import com.valrono.prirenix.oss.OSSClient;
import com.valrono.prirenix.oss.UploadTaskHandler;
import com.valrono.prirenix.utlis.CommonUtils;
import com.valrono.prirenix.utlis.Log;
import com.valrono.prirenix.utlis.http.ClientUtils;
import com.valrono.prirenix.utlis.image.ImageGetter;
import com.valrono.prirenix.view.alertview.AlertView;
import com.valrono.prirenix.view.alertview.OnItemClickListener;
import com.valrono.prirenix.view.pickerview.popupwindow.OptionsPopupWindow;
import com.valrono.prirenix.view.pickerview.popupwindow.TimePopupWindow;
import com.valrono.prirenix.view.pickerview.utils.PickerWindowUtils;
import com.valrono.prirenix.view.shapeimageview.CustomShapeImageView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * DataNotifier lets UserController push refreshes. OnClickListener serves only the picker cancel
 * views wired in init.
 */
public class EditUserInfoActivity extends BaseActivity implements DataNotifier, View.OnClickListener {

    private static final String TAG = "EditUserInfoActivity";

    @ViewInject(R.id.black_list_layout)
    private RelativeLayout blackLayout;

    @ViewInject(R.id.add_black_btn)
    private View addBlackBtn;

    @ViewInject(R.id.head_photo_img)
    private CustomShapeImageView headPhoto;

    @ViewInject(R.id.nick_name)
    private TextView nickname;

    @ViewInject(R.id.area)
    private TextView area;

    @ViewInject(R.id.mood)
    private TextView mood;

    @ViewInject(R.id.gender)
    private TextView gender;

    @ViewInject(R.id.birthday)
    private TextView birthday;

    @ViewInject(R.id.constellation)
    private TextView constellation;

    @ViewInject(R.id.game)
    private TextView skilledGame;

    @ViewInject(R.id.title)
    private TextView title;

    @ViewInject(R.id.complete)
    private View completeBtn;


    @ViewInject(R.id.nick_name_layout)
    private ClickableRelativeLayout nicknameLayout;

    @ViewInject(R.id.area_layout)
    private ClickableRelativeLayout areaLayout;

    @ViewInject(R.id.mood_layout)
    private ClickableRelativeLayout moodLayout;

    @ViewInject(R.id.gender_layout)
    private ClickableRelativeLayout genderLayout;

    @ViewInject(R.id.birthday_layout)
    private ClickableRelativeLayout birthdayLayout;

    @ViewInject(R.id.game_layout)
    private ClickableRelativeLayout gameLayout;

    @ViewInject(R.id.head_photo_layout)
    private ClickableRelativeLayout headPhoutLayout;

    @ViewInject(R.id.constellation_layout)
    private ClickableRelativeLayout constellationLayout;

    /**
     * True while a picker window is open. Every edit handler checks it so a second picker or the
     * editor can't open on top of one. Selecting an item or cancelling resets it.
     */
    private boolean isChooseLayoutShow;
    /**
     * Built lazily on the first head-photo tap and reused afterwards.
     */
    private AlertView alertView;
    /**
     * Created once, on the first camera or album choice. Its config key is sent as the callback
     * parameter, and onDestroy unregisters it.
     */
    private CropPhotoCallback cropCallback;

    /** URI参数 */
    public static final String PARAM_IS_OTHERS = "isOthers";

    /**
     * Row indicator arrows, hidden in others' mode because those rows can't be edited there.
     */
    private @ViewInject(R.id.iv_edit_user_info_into_one) ImageView userInfoIntoOne;
    private @ViewInject(R.id.iv_edit_user_info_into_two) ImageView userInfoIntoTwo;
    private @ViewInject(R.id.iv_edit_user_info_into_three) ImageView userInfoIntoThree;
    private @ViewInject(R.id.iv_edit_user_info_into_four) ImageView userInfoIntoFour;
    private @ViewInject(R.id.iv_edit_user_info_into_five) ImageView userInfoIntoFive;
    private @ViewInject(R.id.iv_edit_user_info_into_six) ImageView userInfoIntoSix;
    private @ViewInject(R.id.iv_edit_user_info_into_seven) ImageView userInfoIntoSeven;
    private @ViewInject(R.id.iv_edit_user_info_into_eight) ImageView userInfoIntoEight;


    private boolean isOthers; // 是否查询的是其他人的信息
    /**
     * Parsed from the data_id query parameter. If parsing fails it stays 0, and 0 is still passed
     * to getUserById.
     */
    private long userId;
    /**
     * Snapshot from the last successful load. getUserBean falls back to its skilled game id when
     * no new game was picked.
     */
    private UserBean userbean;
    /**
     * Set only after getUserById succeeds with both info records cached. Until then the edit rows
     * and the complete button do nothing.
     */
    private boolean enable;
    /**
     * Set once the black list has loaded, so the toggle can't send a request before its selected
     * state reflects the server.
     */
    private boolean addBlackEnable;

    private OptionsPopupWindow areaPicker; // 地区选择
    private OptionsPopupWindow genderPicker; // 性别选择
    private TimePopupWindow birthdayPicker; // 生日选择
    private OptionsPopupWindow gamePicker; // 游戏选择
    /**
     * Created only in own mode. getUserBean calls getGameIdByPos only when gameIndex was set
     * through the game picker, which also exists only in own mode.
     */
    private PickerWindowUtils pickerWindowUtils;
    private PopupWindow currentPopupWindow; // 当前选择器对话框
    /**
     * Row picked in the game picker; -1 means the game was not changed in this session.
     */
    private int gameIndex = -1; // 游戏索引

    /**
     * Compared with the position the action sheet reports: the two choices in the order given to
     * AlertView, then cancel as 2.
     */
    private final static int POSITION_CAMERA = 0;
    private final static int POSITION_ALBUN = 1;
    private final static int POSITION_CANCLE = 2;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.edit_user_info_layout);
        // Binds the views and @OnClick handlers; setView and the visibility changes below rely on
        // these injected fields.
        ViewUtils.inject(EditUserInfoActivity.this);

        // Must run first, because isOthers decides the branch below and userId is needed by load.
        initData();
        if (!isOthers) { // 如果为查看自己的信息，就要初始化PopupWindow
            init();
        } else { // 否则隐藏各项的指示图标
            userInfoIntoOne.setVisibility(View.GONE);
            userInfoIntoTwo.setVisibility(View.GONE);
            userInfoIntoThree.setVisibility(View.GONE);
            userInfoIntoFour.setVisibility(View.GONE);
            userInfoIntoFive.setVisibility(View.GONE);
            userInfoIntoSix.setVisibility(View.GONE);
            userInfoIntoSeven.setVisibility(View.GONE);
            userInfoIntoEight.setVisibility(View.GONE);
        }
        setView();
        load();
        // Registered after loading starts and removed again in onDestroy, so change notifications
        // stop once the activity is destroyed.
        UserController.getInstance().addDataNotifier(this);
    }

    @Override
    protected boolean isWhiteTitleBg() {
        return true;
    }

    private void setView() {
        // In others' mode the empty title is later replaced by the user's nickname in initView.
        if (isOthers) { // 如果是查询他人的资料，则隐藏完成按钮，清空标题并显示黑名单按钮
            completeBtn.setVisibility(View.GONE);
            title.setText("");
            blackLayout.setVisibility(View.VISIBLE);
        } else {
            completeBtn.setVisibility(View.VISIBLE);
            title.setText(R.string.edit_user_info);
            blackLayout.setVisibility(View.GONE);
        }
    }

    /** 初始化PopupWindow */
    private void init() {
        // Each cancel view is routed to this activity's onClick. onClick dismisses a window only
        // when that view's tag holds a PopupWindow.
        pickerWindowUtils = new PickerWindowUtils(this);
        areaPicker = pickerWindowUtils.getAreaPicker();
        areaPicker.getCancelView().setOnClickListener(this);

        genderPicker = pickerWindowUtils.getGenderPicker(0);
        genderPicker.getCancelView().setOnClickListener(this);

        birthdayPicker = pickerWindowUtils.getBirthdayPicker();
        birthdayPicker.getCancelView().setOnClickListener(this);

        gamePicker = pickerWindowUtils.getGamePicker();
        gamePicker.getCancelView().setOnClickListener(this);
    }

    private void initData() {
        // Any exception, such as a missing URI or a non-numeric data_id, is only logged. Fields
        // parsed before the failure keep their values, and the rest keep their defaults (own mode,
        // id 0).
        try {
            Uri uri = getIntent().getData();
            String strParam = uri.getQueryParameter(PARAM_IS_OTHERS);
            if (!TextUtils.isEmpty(strParam)) {
                // parseBoolean is true only for the text "true" in any case; every other value
                // selects own mode.
                isOthers = Boolean.parseBoolean(strParam);
            }

            userId = Long.parseLong(uri.getQueryParameter("data_id"));
        } catch (Exception e) {
            Log.e(TAG, "initData error ", e);
        }
    }

    /**
     * 加载用户信息
     */
    private void load() {
        if (isOthers) { // 如果为查询其他人资料则请求黑名单
            loadBlack();
        }

        // The callback gets back an id. The records themselves are read from UserController's
        // caches, and the screen is filled only when both the extended and the basic record are
        // present.
        UserController.getInstance().getUserById(userId, new ClientUtils.RequestCallback<Long>() {

            @Override
            public void onSuccess(Long t) {
                UserExtInfo userExtInfo = UserController.getInstance().getData(t);
                UserInfo userInfo = UserController.getInstance().getInfoData(t);
                if (userExtInfo != null && userInfo != null) {
                    UserBean user = new UserBean();
                    user.setUserExt(userExtInfo);
                    user.setUser(userInfo);
                    userbean = user;
                    enable = true;
                    initView(user);
                }
            }

            @Override
            public void onFailed(int errcode, String errMsg) {

            }
        });
    }

    /** 检测是否为黑名单，如果是黑名单则设置黑名单按钮的选中状态为选中 */
    private void loadBlack() {
        UserController.getInstance().getBlackList(new ClientUtils.RequestCallback<List<Long>>() {

            @Override
            public void onSuccess(List<Long> t) {
                addBlackEnable = true;
                // Selected means this user is currently blocked. onAddBlackClicked reads this
                // state to decide which request to send.
                addBlackBtn.setSelected(t.contains(userId));
            }

            @Override
            public void onFailed(int errcode, String errMsg) {

            }
        });
    }

    /**
     * 在activity里面显示数据
     * @param info
     */
    private void initView(UserBean info) {
        // Called from load with the fetched records and from notifyDataChange with a bean rebuilt
        // from the views.
        if (info != null) {
            UserExtInfo userExtInfo = info.getUserExt();
            UserInfo userInfo = info.getUser();

            headPhoto.setOnlyDrawBorder(userExtInfo.isOnlyDrawBorder());
            ImageGetter.fetchBitmap(this, headPhoto, userExtInfo.getCircleHeadUrl());
            // Nickname and mood are decoded for display; getUserBean encodes them again before
            // saving.
            nickname.setText(CommonUtils.decode(userExtInfo.getNickName()));

            String areaStr = "";
            // Both parts are required; if either is empty the row is blank. The single-space join
            // is what getUserBean splits on.
            if (!TextUtils.isEmpty(userInfo.getProvince()) && !TextUtils.isEmpty(userInfo.getCity())) {
                areaStr = userInfo.getProvince() + " " + userInfo.getCity();
            }
            area.setText(areaStr);

            mood.setText(CommonUtils.decode(userExtInfo.getMood()));

            String strGender = "";
            // Sex codes: 2 is shown as female and 1 as male. Any other code leaves the row's
            // existing text.
            if (userInfo.getSex() == 2) {
                strGender = getString(R.string.female);
            } else if (userInfo.getSex() == 1) {
                strGender = getString(R.string.male);
            }
            if (!TextUtils.isEmpty(strGender)) {
                gender.setText(strGender);
            }

            if (!TextUtils.isEmpty(userInfo.getShowBirthday())) {
                birthday.setText(userInfo.getShowBirthday());
            }

            // The stored constellation number indexes the same resource array that
            // getConstellation and getUserBean use.
            if (!TextUtils.isEmpty(getResources().getStringArray(R.array.constellation)[userInfo.getConstellation()])) {
                constellation.setText(getResources().getStringArray(R.array.constellation)[userInfo.getConstellation()]);
            }

            // The game name comes from GameController's cache. If the id isn't cached, the row
            // keeps its current text.
            Game game  = GameController.getInstance().getData(userInfo.getSkilledGameId());
            if (game != null) {
                skilledGame.setText(game.getName());
            }

            if (isOthers) {
                title.setText(userExtInfo.getDecodeNickName().trim());
            }
        }
    }

    @OnClick(R.id.nick_name_layout)
    public void onNicknameLayoutClicked(View v) { // 当可修改，且没有任何选择层弹出并不是其他人资料页面的时候
        // Opens the shared editor in nickname mode; the edited text comes back through
        // onActivityResult.
        if (enable && !isChooseLayoutShow && !isOthers) {
            EditMoodActivity.toEditMoodActivity(this, EditMoodActivity.TYPE_NICKNAME, nickname.getText().toString(), 0);
        }
    }

    @OnClick(R.id.mood_layout)
    public void onMoodLayoutClicked(View v) {
        if (enable && !isChooseLayoutShow && !isOthers) {
            // Unlike the nickname, the mood is trimmed before it is passed to the editor.
            EditMoodActivity.toEditMoodActivity(this, EditMoodActivity.TYPE_MOOD, mood.getText().toString().trim(), 0);
        }
    }

    @OnClick(R.id.add_black_btn)
    public void onAddBlackClicked(View v) { // 做拉黑与解除拉黑的操作
        if (addBlackEnable) {
            Map<String, String> map = new HashMap<String, String>();
            map.put("id", String.valueOf(userId));
            // Requests the opposite of the current state: selected sends black=0 and unselected
            // sends black=1. The button is not toggled here; notifyDataChange later sets it from
            // the cached isBlack flag.
            boolean isBlack = v.isSelected();
            if (isBlack) {
                map.put("black", String.valueOf(0));
            } else {
                map.put("black", String.valueOf(1));
            }

            String action = ControllerAction.getActionUri(UserController.class.getName(), "blackUser", map);
            ActionUtils.runAction(this, action);

        }

        // The event fires on every tap, including taps made before the black list has loaded.
        EventHandler.instance.handleEvent(EventHandler.LEVEL_POSSIBLE, "addBlack");

    }

    @OnClick(R.id.gender_layout)
    public void onGenderLayoutClicked(View v) { // 显示性别选择层
        if (enable && !isChooseLayoutShow && !isOthers) {
            // Each picker follows the same order: show it, record it as current, mark a picker as
            // open, attach the listener, then dim the window to 0.6. Selecting restores alpha 1.0
            // and clears the flag, and cancelling goes through onClick.
            genderPicker.showAtLocation(gender, Gravity.CENTER, 0, 0);
            currentPopupWindow = genderPicker;
            isChooseLayoutShow = true;
            genderPicker.setOnoptionsSelectListener(new OptionsPopupWindow.OnOptionsSelectListener() {
                @Override
                public void onOptionsSelect(int options1, int option2, int options3) {

                }

                @Override
                public void onOptionsSelect(String options1, String option2, String options3) {
                    // Only the label changes here; getUserBean turns this text into the sex code.
                    gender.setText(options1);
                    changeAlpha(1.0f);
                    isChooseLayoutShow = false;
                }
            });
            changeAlpha(0.6f);
        }
    }

    @OnClick(R.id.area_layout)
    public void onAreaLayoutClicked(View v) { // 显示地区选择层
        if (enable && !isChooseLayoutShow && !isOthers) {
            areaPicker.showAtLocation(area, Gravity.CENTER, 0, 0);
            currentPopupWindow = areaPicker;
            isChooseLayoutShow = true;
            areaPicker.setOnoptionsSelectListener(new OptionsPopupWindow.OnOptionsSelectListener() {
                @Override
                public void onOptionsSelect(int options1, int option2, int options3) {

                }

                @Override
                public void onOptionsSelect(String options1, String option2, String options3) {
                    // Joined with one space so getUserBean can split it back. A name that splits
                    // into more than two parts leaves province and city unset.
                    area.setText(options1 + " " + option2);
                    changeAlpha(1.0f);
                    isChooseLayoutShow = false;
                }
            });
            changeAlpha(0.6f);
        }
    }

    @OnClick(R.id.birthday_layout)
    public void onBirthdayLayoutClicked(View v) { // 显示生日选择层
        if (enable && !isChooseLayoutShow && !isOthers) {
            birthdayPicker.showAtLocation(birthday, Gravity.CENTER, 0, 0);
            currentPopupWindow = birthdayPicker;
            isChooseLayoutShow = true;
            birthdayPicker.setOnTimeSelectListener(new TimePopupWindow.OnTimeSelectListener() {
                @Override
                public void onTimeSelect(Date date) {
                    // Updates the birthday text and the constellation derived from it.
                    setBirthday(date);
                    changeAlpha(1.0f);
                    isChooseLayoutShow = false;
                }
            });
            changeAlpha(0.6f);
        }
    }

    @OnClick(R.id.game_layout)
    public void onGameLayoutClick(View v) { // 游戏选择层
        // gamePicker is also null-checked before use.
        if (enable && !isChooseLayoutShow && !isOthers && gamePicker != null) {
            gamePicker.showAtLocation(skilledGame, Gravity.CENTER, 0, 0);
            currentPopupWindow = gamePicker;
            isChooseLayoutShow = true;
            gamePicker.setOnoptionsSelectListener(new OptionsPopupWindow.OnOptionsSelectListener() {// 游戏选择框
                @Override
                public void onOptionsSelect(int options1, int option2, int options3) {
                    // The index overload records the picked row, which getUserBean turns into a
                    // game id. The string overload only updates the label.
                    gameIndex = options1;
                }

                @Override
                public void onOptionsSelect(String options1, String option2, String options3) {
                    skilledGame.setText(options1);
                    changeAlpha(1.0f);
                    isChooseLayoutShow = false;
                }
            });
            changeAlpha(0.6f);
        }

    }

    /** 设置生日 */
    private void setBirthday(Date date) {
        // Shown as yyyy-MM-dd. getUserBean parses this exact pattern back and stores the date as
        // yyyyMMdd.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
        birthday.setText(format.format(date)); // 设置生日
        constellation.setText(getConstellation(date));// 设置星座
    }

    /**
     * Finds an index into the constellation array by starting at the month number and subtracting
     * one when the day is before that month's boundary in flag. Example: day 10 of March gives
     * month 3, flag[2] is 19, and 10 < 19, so the index is 2; day 25 of March keeps 3. Early
     * January gives 0 and late December gives 12, so the index spans 0 to 12.
     */
    private String getConstellation(Date date) {
        String[] starArr = getResources().getStringArray(R.array.constellation);
        Calendar cal = Calendar.getInstance();
        cal.setTime(date);
        // Calendar months run from 0 to 11, so adding 1 gives 1 to 12, which matches the
        // subtraction-based indexing into flag below.
        int month = cal.get(Calendar.MONTH) + 1; // 获取月份 0~11
        int day = cal.get(Calendar.DAY_OF_MONTH); // 获取日期
        int index = month;
        int[] flag = { 22, 20, 19, 21, 21, 21, 22, 23, 23, 23, 23, 22 };
        if (day < flag[month - 1]) { // 如果日期小于该月的星座分界日，则减一
            index -= 1;
        }
        return starArr[index];
    }

    @OnClick(R.id.head_photo_layout)
    public void onHeadPhotoClicked(View v) {
        if (!isOthers)
            showChooseLayout();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Every OK result is read as coming from the nickname/mood editor. The type extra picks
        // which row to update, and any other type is ignored.
        super.onActivityResult(requestCode, resultCode, data);
        if (Activity.RESULT_OK == resultCode) { // 修改昵称与心情 Activity OK后的处理
            int type = data.getIntExtra(EditMoodActivity.PARAM_TYPE, 0);
            String text = data.getStringExtra(EditMoodActivity.PARAM_TEXT);
            if (EditMoodActivity.TYPE_NICKNAME == type) {
                nickname.setText(text);
            } else if (EditMoodActivity.TYPE_MOOD == type) {
                mood.setText(text);
            }
        }
    }

    /** 显示拍照层 */
    private void showChooseLayout() {
        // Built on the first tap only; later taps reuse the same sheet.
        if (alertView == null) {
            String[] strArray = new String[] { getString(R.string.camera), getString(R.string.gallery) };
            alertView = new AlertView(null, null, getString(R.string.cancel), strArray, this,
                    AlertView.Style.ActionSheet, new OnItemClickListener() {
                @Override
                public void onItemClick(Object o, int position) {
                    // Both photo choices reuse one CropPhotoCallback and pass its config key, so
                    // the result arrives in its onSuccess. The album path also names CropActivity
                    // as the action to run when an image is tapped.
                    if (position == POSITION_CAMERA) { // 打开相机
                        disMissChooseLayout();
                        Map<String, String> param = new HashMap<String, String>();
                        if (cropCallback == null) {
                            cropCallback = new CropPhotoCallback();
                        }
                        param.put("callback", cropCallback.getConfigKey());
                        param.put("isHeadPhoto", String.valueOf(true));
                        String action = ControllerAction.getActionUri(ImageProcessController.class.getName(), "startCamera",
                                param);
                        ActionUtils.runAction(EditUserInfoActivity.this, action);
                    } else if (position == POSITION_ALBUN) { // 打开相册
                        disMissChooseLayout();
                        Map<String, String> param = new HashMap<String, String>();
                        param.put("imgClickAction", CropActivity.class.getName());
                        if (cropCallback == null) {
                            cropCallback = new CropPhotoCallback();
                        }
                        param.put("callback", cropCallback.getConfigKey());
                        param.put("isHeadPhoto", String.valueOf(true));
                        String action = ControllerAction.getActionUri(ImageProcessController.class.getName(),
                                "startUserBgAlbum", param);
                        ActionUtils.runAction(EditUserInfoActivity.this, action);
                    } else if (position == POSITION_CANCLE) {
                        disMissChooseLayout();
                    }
                }
            });
        }
        // Guards against showing the sheet twice on repeated taps.
        if (!alertView.isShowing()) {
            alertView.show();
        }
    }

    private void disMissChooseLayout() {
        // Reached only from the sheet's listener, so alertView already exists here.
        if (alertView.isShowing()) {
            alertView.dismiss();
        }
    }

    @OnClick(R.id.back)
    public void onBackClicked(View v) {
        finish();
    }

    @OnClick(R.id.complete)
    public void onCompleteClicked(View v) { // 完成更改
        // Ignored until the load has succeeded, so a blank form can't be submitted.
        if (!enable) {
            return;
        }
        // The update is built from the on-screen texts, not from the loaded userbean.
        UserBean userBean = getUserBean();
        UpdateUserInfoData userData = UpdateUserInfoData.getUpdateUserInfo(userBean);
        Callback callback = new Callback();
        Map<String, String> param = new HashMap<String, String>();
        param.put("obj", userData.getConfigKey());
        param.put("callback", callback.getConfigKey());
        // The callback is passed both directly and by its config key in the parameters.
        String action = ControllerAction.getActionUri(UserController.class.getName(), "updateUserInfo", callback, param);
        ActionUtils.runAction(this, action);
    }

    /**
     * On success the screen closes. On failure only the base class handling runs, and the screen
     * stays open.
     */
    private class Callback extends OnDataCallback<CommonBean> {

        @Override
        public void onSuccess(CommonBean t) {
            super.onSuccess(t);
            finish();
        }

        @Override
        public void onFailed(int errcode, String errMsg) {
            super.onFailed(errcode, errMsg);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops data notifications and releases the crop callback registration made through its
        // config key.
        UserController.getInstance().removeDataNotifier(this);
        if (cropCallback != null) {
            cropCallback.unRegist();
        }
    }

    /**
     * Receives the string produced by the camera or album crop flow and uploads it with OSSClient.
     * On upload success it asks UserController to update the photo with the returned object name
     * and bucket. The new photo reaches the screen through notifyDataChange.
     */
    private class CropPhotoCallback extends OnDataCallback<String> {

        @Override
        public void onSuccess(String t) {
            OSSClient.getInstance(EditUserInfoActivity.this).uploadPic(t, new OSSClient.OSSCallback() {

                @Override
                public void onSuccess(String objectName, String bucket) {
                    Log.i(TAG, objectName + " / " + bucket);
                    PrireNixApp.INSATNCE.postNoteSuccess();
                    Map<String, String> param = new HashMap<String, String>();
                    param.put("bannerurl", objectName);
                    param.put("bucket", bucket);
                    String action = ControllerAction.getActionUri(UserController.class.getName(), "updatePhoto", param);
                    ActionUtils.runAction(EditUserInfoActivity.this, action);
                }

                @Override
                public void onPrepare(UploadTaskHandler taskHandler) {

                }

                @Override
                public void onProgress(String uploadedObject, int progress, int max) {
                }

                @Override
                public void onFailure(String message, OSSException exception) {
                    // An upload failure is only logged; the old photo stays.
                    Log.i(TAG, message + " / " + exception);
                }
            });

        }

        @Override
        public void onFailed(int errcode, String errMsg) {
        }
    }

    /**
     * Builds a fresh bean from what the views show plus the game choice, so unsaved picker changes
     * are included. Fields the screen doesn't show keep the defaults of the new objects.
     */
    private UserBean getUserBean() { // 从View里面拿取数据
        UserBean userBean = new UserBean();
        UserInfo userInfo = new UserInfo();
        UserExtInfo userExtInfo = new UserExtInfo();
        userBean.setUser(userInfo);
        userBean.setUserExt(userExtInfo);
        String name = CommonUtils.encode(nickname.getText().toString().trim());
        userExtInfo.setNickName(name);
        // Example: "ProvinceA CityB" splits into two parts, which become province and city. Empty
        // text splits into one empty part, so both stay unset.
        String[] areaArray = area.getText().toString().trim().split(" ");
        if (areaArray != null && areaArray.length == 2) {
            userInfo.setProvince(areaArray[0]);
            userInfo.setCity(areaArray[1]);
        }

        userExtInfo.setMood(CommonUtils.encode(mood.getText().toString().trim()));

        String strGender = gender.getText().toString().trim();
        // Any text other than the two literals below, including an empty row, gives code 0. The
        // two literals map to 1 and 2, the codes initView displays.
        int intGender = 0;
        if ("\u7537".equals(strGender)) {
            intGender = 1;
        }
        if ("\u5973".equals(strGender)) {
            intGender = 2;
        }
        userInfo.setSex(intGender);

        String strBirthday = birthday.getText().toString().trim();
        if (!TextUtils.isEmpty(strBirthday)) {
            try {
                // Converts the displayed yyyy-MM-dd text to yyyyMMdd. Text that doesn't parse is
                // printed, and the birthday is left unset.
                Date dateBirthday = new SimpleDateFormat("yyyy-MM-dd").parse(strBirthday);
                userInfo.setBirthday(new SimpleDateFormat("yyyyMMdd").format(dateBirthday));
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }

        if (isOthers) {// 是他人资料，直接取bean的游戏Id
            // If the load never succeeded, the game id keeps the new object's default.
            if (userbean != null) {
                long gameId = userbean.getUser().getSkilledGameId();
                userInfo.setSkilledGameId(gameId);
            }
        } else {// 是自己的资料
            // gameIndex starts at -1 and changes only through the game picker, so if no game is
            // picked, the loaded game id is kept.
            long gameId = gameIndex >= 0 ? pickerWindowUtils.getGameIdByPos(gameIndex)
                    : (userbean != null ? userbean.getUser().getSkilledGameId() : 0);
            userInfo.setSkilledGameId(gameId);
        }

        String strConstellation = constellation.getText().toString().trim();
        if (!TextUtils.isEmpty(strConstellation)) {
            List<String> listConstellation = Arrays.asList(getResources().getStringArray(R.array.constellation));
            // indexOf returns -1 when the text isn't in the array, and that -1 is stored.
            userInfo.setConstellation(listConstellation.indexOf(strConstellation));
        }
        return userBean;
    }

    @Override
    public void notifyDataChange() { // 数据变化时刷新界面
        UserExtInfo userExtInfo = UserController.getInstance().getData(userId);
        UserBean userBean = getUserBean();
        UserExtInfo extInfo = userBean.getUserExt();
        if (userExtInfo != null) {
            extInfo.setHeadPhoto(userExtInfo.getHeadPhoto());
            extInfo.setBucket(userExtInfo.getBucket());
        }

        initView(userBean);
        if (isOthers && userExtInfo != null) {
            // The block state comes from the cached record, for example after blackUser has run.
            addBlackBtn.setSelected(userExtInfo.isBlack());
        }
    }

    @Override
    public void deleteData(int tableindex, long... ids) {

    }

    @Override
    public void addData(int tableindex, long... ids) {

    }

    /** 对于包括PopupWindow与PopupWindow上的任意View，实现PopupWindos关闭并复原透明度 */
    @Override
    public void onClick(View v) {
        // Only views whose tag holds a PopupWindow react. It resets the same state that the select
        // listeners reset.
        if (v.getTag() instanceof PopupWindow) {
            ((PopupWindow) v.getTag()).dismiss();
            changeAlpha(1.0f);
            currentPopupWindow = null;
            isChooseLayoutShow = false;
        }
    }

    /**
     * Dims the whole activity window through its alpha attribute: 0.6 while a picker is open and
     * 1.0 otherwise.
     */
    private void changeAlpha(float alpha) {
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.alpha = alpha;
        getWindow().setAttributes(lp);
    }
}
