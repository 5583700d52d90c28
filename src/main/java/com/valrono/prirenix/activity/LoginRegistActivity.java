/*
 * Runs one screen that holds a login form and a registration form, switched by two selector tabs.
 * The launching intent's data URI decides which form shows first, whether the back button is
 * hidden, and whether leaving opens the main screen. Text and focus listeners on every input
 * re-run checkLoginInput or checkRegistInput, so each submit button's look follows whether its
 * form is complete, and the click handlers use the same checks. Login, registration and
 * verification-code requests are built as controller action URIs and run through ActionUtils, with
 * callback objects that register in ObjectConfig under a random key and unregister when the
 * controller answers. A 60-second countdown throttles code requests, and activity results are
 * forwarded to UMShareAPI for the social-login flows started through LoginUtils.
 */
package com.valrono.prirenix.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.telephony.PhoneNumberUtils;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.umeng.socialize.Config;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.utils.Log;
import com.valrono.prirenix.PrireNixApp;
import com.valrono.prirenix.R;
import com.valrono.prirenix.action.ActionUtils;
import com.valrono.prirenix.action.ObjectConfig;
import com.valrono.prirenix.action.action.operate.ActivityOperateAction;
import com.valrono.prirenix.action.action.operate.ControllerAction;
import com.valrono.prirenix.appstate.Event.EventHandler;
import com.valrono.prirenix.controllor.OnDataCallback;
import com.valrono.prirenix.controllor.UserController;
import com.valrono.prirenix.utlis.CommonUrl;
import com.valrono.prirenix.utlis.CommonUtils;
import com.valrono.prirenix.utlis.PreferenceUtils;
import com.valrono.prirenix.utlis.ToastUtils;
import com.valrono.prirenix.utlis.login.LoginUtils;
import com.valrono.prirenix.view.SelectableLayout;
import com.valrono.prirenix.view.prirenix.PrireNixInputFilter;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

/**
 * Implements OnLayoutChangeListener only to watch textHide, whose bottom edge moves when the soft
 * keyboard opens or closes.
 */
public class LoginRegistActivity extends BaseActivity implements View.OnLayoutChangeListener{


	@ViewInject(R.id.login_sel)
	private SelectableLayout loginSel;


	@ViewInject(R.id.registe_sel)
	private SelectableLayout registSel;
	/**登录布局*/
	@ViewInject(R.id.login_layout)
	private View loginLayout;
	/**注册布局*/
	@ViewInject(R.id.regist_layout)
	private View registLayout;

	/**
	 * Mirrors which form is visible and is written only by showLoginLayout and showRegistlayout;
	 * the tab handlers read it so that tapping the tab already shown does nothing.
	 */
	private boolean isLoginLayoutShow;

	@ViewInject(R.id.user_name_input)
	private EditText loginUsernameInput;

	@ViewInject(R.id.pass_word_input)
	private EditText loginPasswordInput;

	@ViewInject(R.id.regist_name_input)
	private EditText registUsernameInput;

	@ViewInject(R.id.regist_pass_word_input)
	private EditText registPasswordinput;

	@ViewInject(R.id.regist_verify_code_input)
	private EditText verifyCodeInput;

	@ViewInject(R.id.forget_password_btn)
	private View forgetPasswordBtn;

	@ViewInject(R.id.login_btn)
	private TextView loginBtn;

	private UMShareAPI umShareAPI;

	/**清除登录用户名输入*/
	@ViewInject(R.id.login_input_clear_btn)
	private View clearLoginInputBtn;

	/**清除注册用户名输入*/
	@ViewInject(R.id.regist_input_clear_btn)
	private View clearRegistInputBtn;

	/**清除登录密码输入*/
	@ViewInject(R.id.login_password_input_clear_btn)
	private View loginPasswordInputClearBtn;

	/**密码可见*/
	@ViewInject(R.id.login_password_visible_btn)
	private View loginPasswordVisibleBtn;

	/**
	 * Read from the "flag" query parameter; when true, onBackPressed opens the main screen before
	 * this activity finishes. Stays false when the intent has no data or the flag is absent.
	 */
	private boolean startMain;

	/** 界面类型： 登陆或注册*/
	private String type = TYPE_LOGIN;
	/**
	 * The type field defaults to this value, and only an exact match shows the login form;
	 * TYPE_REHIST or any other dataType value shows registration.
	 */
	public static final String TYPE_LOGIN = "login";
	public static final String TYPE_REHIST = "regist";
	/**
	 * Query parameter keys read by initData: DATA_TYPE selects the first form and FLAG feeds
	 * startMain through Boolean.parseBoolean, which FLAG_START_MAIN's "true" satisfies.
	 */
	public static final String DATA_TYPE = "dataType";

	@ViewInject(R.id.get_verify_code_btn)
	private TextView getVerifyCodeBtn;

	@ViewInject(R.id.regist_btn)
	private TextView registBtn;
	/** 注册 密码可见*/
	@ViewInject(R.id.regist_password_visible_btn)
	private View registPasswordVisibleBtn;

	/** 注册 密码输入框清除文本图标*/
	@ViewInject(R.id.regist_password_input_clear_btn)
	private View registPasswordInputClearBtn;

	public static final String FLAG_START_MAIN = "true";
	public static final String FLAG = "flag";

	/**是否可以获取验证码图标*/
	private boolean canGetVerifyCode = true;

	/**
	 * Held so onDestroy can cancel a running countdown; a new timer replaces it each time a code
	 * request succeeds.
	 */
	private CountDownTimer countDownTimer;

	/**
	 * Query key read by initView; only the UNSHOW_BACK value hides the back button, and SHOW_BACK
	 * or a missing value leaves it visible.
	 */
	public static String SHOW_BACK_FLAG = "show_back_flag";
	public static String SHOW_BACK = "show";
	public static String UNSHOW_BACK = "unshow";
	@ViewInject(R.id.back)
	private RelativeLayout back;

	/**
	 * Layout changes of this view drive onLayoutChange, which scrolls scrollView so viewIcon's
	 * bottom edge sits at the top while the keyboard is up.
	 */
	@ViewInject(R.id.text_hide)
	private View textHide;
	@ViewInject(R.id.icon)
	private View viewIcon;
	@ViewInject(R.id.scroll_view)
	private ScrollView scrollView;

	@ViewInject(R.id.casual_look)
	private TextView casualLook;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.login_regist_activity_layout);
		// The UMShareAPI instance is kept so onActivityResult can forward results to it.
		umShareAPI = UMShareAPI.get(this);
		Config.DEBUG = true;
		Log.LOG = true;
		/**设置是否需要授权*/
		Config.isNeedAuth = true;
		// Injection must come before initView and the rest, because every @ViewInject field is
		// null until this call binds it.
		ViewUtils.inject(this);

		initView();
		initData();
		init();
		// Runs after initData so the type parsed from the URI decides which form appears first.
		checkShowLoginOrRegist();
	}


	private void initView() {
		Uri uri = getIntent().getData();
		// Guards against an intent with no data URI, which would otherwise fail on
		// getQueryParameter.
		String showBack = uri == null ? null : uri.getQueryParameter(SHOW_BACK_FLAG);
		if(!TextUtils.isEmpty(showBack) && UNSHOW_BACK.equals(showBack)){
			back.setVisibility(View.GONE);
		}
		loginUsernameInput.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				// Each edit re-styles the login button, then shows the clear button only while the
				// field holds text.
				checkLoginInput();
				String inputStr = loginUsernameInput.getText().toString();
				if (TextUtils.isEmpty(inputStr)){
					clearLoginInputBtn.setVisibility(View.GONE);
				}else {
					clearLoginInputBtn.setVisibility(View.VISIBLE);

				}
			}
		});

		// The clear button is shown on focus only if text exists and is always hidden on blur, so
		// at most the focused field shows its clear icon.
		loginUsernameInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				checkLoginInput();
				if (hasFocus){
					if (!TextUtils.isEmpty(loginUsernameInput.getText())) {
						clearLoginInputBtn.setVisibility(View.VISIBLE);
					}
				}else {
					clearLoginInputBtn.setVisibility(View.GONE);
				}
			}
		});

		loginPasswordInput.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				checkLoginInput();
				String inputStr = loginPasswordInput.getText().toString();
				if (TextUtils.isEmpty(inputStr)){
					// The password clear button marks non-empty input through its selected state;
					// its visibility is not changed here, so it stays clickable while empty.
					loginPasswordInputClearBtn.setSelected(false);
				}else {
					loginPasswordInputClearBtn.setSelected(true);
				}
			}
		});

		// Mirrors the username focus logic, but with selected state: cleared on blur even if the
		// password has text.
		loginPasswordInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				checkLoginInput();
				if (hasFocus){
					if (!TextUtils.isEmpty(loginPasswordInput.getText())) {
						loginPasswordInputClearBtn.setSelected(true);
					}
				}else {
					loginPasswordInputClearBtn.setSelected(false);
				}
			}
		});

		// Same pattern as the login username field, but it re-checks the registration form
		// instead.
		registUsernameInput.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				checkRegistInput();
				String inputStr = registUsernameInput.getText().toString();
				if (TextUtils.isEmpty(inputStr)){
					clearRegistInputBtn.setVisibility(View.GONE);
				}else {
					clearRegistInputBtn.setVisibility(View.VISIBLE);
				}
				PhoneNumberUtils.formatNumber(inputStr);
			}
		});

		registUsernameInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				checkRegistInput();
				if (hasFocus){
					if (!TextUtils.isEmpty(registUsernameInput.getText())){
						clearRegistInputBtn.setVisibility(View.VISIBLE);
					}
				}else {
					clearRegistInputBtn.setVisibility(View.GONE);
				}
			}
		});

		registPasswordinput.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				checkRegistInput();
				String inputStr = registPasswordinput.getText().toString();
				if (TextUtils.isEmpty(inputStr)){
					registPasswordInputClearBtn.setSelected(false);
				}else {
					registPasswordInputClearBtn.setSelected(true);
				}
			}
		});

		registPasswordinput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				checkRegistInput();
				if (hasFocus){
					if (!TextUtils.isEmpty(registPasswordinput.getText())){
						registPasswordInputClearBtn.setSelected(true);
					}
				}else {
					registPasswordInputClearBtn.setSelected(false);
				}
			}
		});

		// The verification code has no clear button, so its listeners only re-evaluate the
		// registration button.
		verifyCodeInput.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				checkRegistInput();
			}
		});

		verifyCodeInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				checkRegistInput();
			}
		});

		//最多24个字符
		loginPasswordInput.setFilters(new InputFilter[]{new PrireNixInputFilter(24)});
		// setFilters replaces the whole filter array, so any length filter declared on these
		// fields in the layout no longer applies.
		registPasswordinput.setFilters(new InputFilter[]{new PrireNixInputFilter(24)});
		//监听键盘显示布局隐藏控件事件
		textHide.addOnLayoutChangeListener(this);
	}

	/**
	 * Treats textHide's bottom edge reaching the full display height as "keyboard closed". For
	 * example, on a 1920-pixel screen a change from oldBottom 1920 to bottom 1100 scrolls to
	 * viewIcon's bottom, and 1100 back to 1920 scrolls to the top. Changes that never touch
	 * exactly heightPixels are ignored.
	 */
	@Override
	public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
		int screenHeight = this.getResources().getDisplayMetrics().heightPixels; //获取屏幕高度

		if(oldBottom == screenHeight && bottom < screenHeight){
			//key board is open
			scrollView.smoothScrollTo(0,viewIcon.getBottom());
		}else if(oldBottom < screenHeight && bottom == screenHeight){
			//key board is close
			scrollView.smoothScrollTo(0,0);
		}
	}

	/**
	 * If the intent carries no data URI, getData() returns null and the exception is caught inside
	 * the try, so startMain stays false and type stays TYPE_LOGIN.
	 */
	private void initData(){
		try {
			String flag = getIntent().getData().getQueryParameter(FLAG);
			String type = getIntent().getData().getQueryParameter(DATA_TYPE);
			if (!TextUtils.isEmpty(flag)){
				// Boolean.parseBoolean gives true only for "true" in any letter case; any other
				// non-empty value sets startMain to false.
				startMain = Boolean.parseBoolean(getIntent().getData().getQueryParameter(FLAG));
			}
			if (!TextUtils.isEmpty(type)) {
				this.type = type;
			}
		} catch (Exception e){
		}
	}

	private void init() {
		// LoginUtils is created here, so the social-login click handlers depend on init having run
		// in onCreate.
		loginUtils = new LoginUtils(this);
	}

	@OnClick(R.id.login_sel)
	public void onLoginLayoutSel(View view){
		if (!isLoginLayoutShow){
			showLoginLayout();
		}
	}

	@OnClick(R.id.registe_sel)
	public void onRegistLauyotSel(View view){
		if (isLoginLayoutShow){
			showRegistlayout();
		}
	}

	/**忘记密码*/
	@OnClick(R.id.forget_password_btn)
	public void onForgetPwdClicked(View view){
		// Reports the event before building the action, so it is sent even if the navigation
		// fails.
		EventHandler.instance.handleEvent(EventHandler.LEVEL_POSSIBLE, "reset_pswd");
		Map<String, String> param = new HashMap<>();
		param.put("data_name", getString(R.string.forget_password_text2));
		// Opens ModifyPasswordActivity through an action URL, passing the forget_password_text2
		// string under the "data_name" key.
		String action = ActivityOperateAction.getActivityActionUrl(ModifyPasswordActivity.class.getName(), param);
		ActionUtils.runAction(this, action);
	}

	/**清除登录用户名输入*/
	@OnClick(R.id.login_input_clear_btn)
	public void onClearLoginInputClicked(View view){
		loginUsernameInput.setText("");
	}

	/**清除注册用户名输入*/
	@OnClick(R.id.regist_input_clear_btn)
	public void onClearRegistinputClicked(View view){
		registUsernameInput.setText("");
	}

	/**清除登录密码输入*/
	@OnClick(R.id.login_password_input_clear_btn)
	public void onClearLoginPasswordInputClicked(View view){
		loginPasswordInput.setText("");
	}

	/**清除注册密码输入*/
	@OnClick(R.id.regist_password_input_clear_btn)
	public void onClearRegistPasswordInputClicked(View view){
		registPasswordinput.setText("");
	}

	/**登录密码可见*/
	@OnClick(R.id.login_password_visible_btn)
	public void onLoginPasswordVisibleClicked(View view){
		// The visible state is recognised only when the input type equals
		// TYPE_TEXT_VARIATION_VISIBLE_PASSWORD exactly; any other type, including the hidden
		// text-plus-password type set here, switches the field to visible.
		if (loginPasswordInput.getInputType() == InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD){
			loginPasswordInput.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD|InputType.TYPE_CLASS_TEXT);
			loginPasswordVisibleBtn.setSelected(false);
		}else {
			loginPasswordInput.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
			loginPasswordVisibleBtn.setSelected(true);
		}
	}

	/**注册密码可见*/
	@OnClick(R.id.regist_password_visible_btn)
	public void onRegistPasswordVisibleClicked(View view){
		// Same toggle as the login password, applied to the registration password and its own eye
		// button.
		if (registPasswordinput.getInputType() == InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD){
			registPasswordinput.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD|InputType.TYPE_CLASS_TEXT);
			registPasswordVisibleBtn.setSelected(false);
		}else {
			registPasswordinput.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
			registPasswordVisibleBtn.setSelected(true);
		}
	}

	/**登录*/
	@OnClick(R.id.login_btn)
	public void onLoginClicked(View view){
		// Proceeds only when checkLoginInput passes: a username of exactly 13 characters and a
		// password of at least 6. Otherwise the tap only re-styles the button. Disabling the
		// button blocks repeat submissions until LoginCallback turns it back on.
		if (checkLoginInput()){
			hideSoftInput();
			view.setEnabled(false);
			String username = loginUsernameInput.getText().toString().trim();
			String password = loginPasswordInput.getText().toString().trim();
			Map<String, String> loginMap = new HashMap<>();
			loginMap.put("username", username);
			loginMap.put("password", password);
			// The LoginCallback constructor registers itself in ObjectConfig before the action
			// runs.
			String action = ControllerAction.getActionUri(UserController.class.getName(),
					"login", new LoginCallback(), loginMap);
			ActionUtils.runAction(this, action);
		}
	}

	/**
	 * 注册用户服务条款及隐私协议
	 */
	@OnClick(R.id.policy_btn)
	public void onPolicyClick(View view){
		ActionUtils.runAction(this, CommonUrl.getClausePolicyUrl());
	}

	/**获取验证码*/
	@OnClick(R.id.get_verify_code_btn)
	public void onGetVerifyBtnClicked(View view){
		// canGetVerifyCode is false while a request or countdown is running, so extra taps are
		// ignored. Only the registration password is checked (non-empty and CommonUtils.isPswd)
		// before the phone number is sent.
		if (canGetVerifyCode){
			String loginPwd = registPasswordinput.getText().toString().trim();
			if (TextUtils.isEmpty(loginPwd)){
				ToastUtils.showFail(R.string.password_not_null);
			}else if (!CommonUtils.isPswd(loginPwd)){
				ToastUtils.showFail(R.string.password_format_error);
			}else {
				// Both the button and the flag are turned off here; a failure turns them back on
				// at once, and a success only when the countdown finishes.
				view.setEnabled(false);
				canGetVerifyCode = false;
				getIdenCode(registUsernameInput.getText().toString().trim());
			}

		}
	}

	private void getIdenCode(String phoneNum){
		Map<String, String> param = new HashMap<>();
		param.put("phone_number", phoneNum);
		String action = ControllerAction.getActionUri(UserController.class.getName(),
				"getRegistVerifyCode", new OnDataCallback() {
			@Override
			public void onSuccess(Object obj) {
				super.onSuccess(obj);
				// The flag set to true here is set back to false straight away by
				// idenCodeCountDownTime, so requests stay blocked for the whole countdown.
				canGetVerifyCode = true;
				idenCodeCountDownTime();
			}

			@Override
			public void onFailed(int error, String msg) {
				super.onFailed(error, msg);
				canGetVerifyCode = true;
				getVerifyCodeBtn.setEnabled(true);
			}
		}, param);
		ActionUtils.runAction(this, action);
	}

	private void idenCodeCountDownTime(){
		canGetVerifyCode = false;
		// Counts down 60 seconds, ticking every second. The label uses integer division, so 59400
		// ms left shows as 59, and the first tick may already read below 60.
		countDownTimer = new CountDownTimer(60000, 1000) {
			@Override
			public void onTick(long millisUntilFinished) {
				String text = getString(R.string.after_seconds_resend, millisUntilFinished/1000);
				getVerifyCodeBtn.setText(text);
				getVerifyCodeBtn.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
			}

			@Override
			public void onFinish() {
				// onFinish is the only place a successful request re-enables the code button and
				// restores its label.
				canGetVerifyCode = true;
				getVerifyCodeBtn.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
				getVerifyCodeBtn.setEnabled(true);
				getVerifyCodeBtn.setText(R.string.get_verify_code_text);
			}
		};
		countDownTimer.start();
	}

	/**注册*/
	@OnClick(R.id.regist_btn)
	public void onRegistClicked(View view){
		// Registration needs a 13-character username, a password of at least 6 characters and a
		// code of at least 4. The button stays disabled until RegistCallback answers.
		if (checkRegistInput()){
			hideSoftInput();
			view.setEnabled(false);
			String username = registUsernameInput.getText().toString().trim();
			String password = registPasswordinput.getText().toString().trim();
			String verifyCode = verifyCodeInput.getText().toString().trim();
			Map<String, String> param = new HashMap<>();
			param.put("username", username);
			param.put("password", password);
			param.put("verify_code", verifyCode);
			String action = ControllerAction.getActionUri(UserController.class.getName(),
					"regist", new RegistCallback(), param);
			ActionUtils.runAction(this, action);
		}
	}

	/**
	 * Set in init(); used by the three social-login click handlers.
	 */
	private LoginUtils loginUtils;

	/**登录注册界面返回*/
	@OnClick(R.id.back)
	public void onBackClick(View v){
		// The back button goes through onBackPressed, so it hides the keyboard and handles
		// startMain the same way as the system back key.
		onBackPressed();
	}

	/** 随便看看*/
	@OnClick(R.id.casual_look)
	public void onCasurlLookClick(View v){
		// Opens the main screen with no parameters and finishes this one, so back navigation does
		// not return here.
		String action = ActivityOperateAction.getActivityActionUrl(MainActivity.class.getName(), null);
		ActionUtils.runAction(this, action);
		finish();
	}

	/**QQ登陆*/
	@OnClick(R.id.qq_login)
	public void onQQLoginClicked(View view){
		// Each social-login handler passes the clicked view on to the matching LoginUtils method.
		loginUtils.qqLogin(view);
	}

	/**微博登陆*/
	@OnClick(2131559070)
	public void onWeiboLoginClicked(View view){
		loginUtils.weiboLogin(view);
	}

	/**微信登陆*/
	@OnClick(R.id.weixin_login)
	public void onWeixinLoginClicked(View view){
		loginUtils.weixinLogin(view);
	}

	/**检查是显示登陆还是注册*/
	private void checkShowLoginOrRegist(){
		// Any type other than exactly "login" falls through to the registration layout.
		if (TYPE_LOGIN.equals(type)){
			showLoginLayout();
		}else {
			showRegistlayout();
		}
	}

	/**显示注册界面*/
	private void showRegistlayout(){
		// Keeps isLoginLayoutShow, the tab selected states and the form visibility in step;
		// showLoginLayout sets the mirror-image values.
		isLoginLayoutShow = false;
		loginSel.setSelected(false);
		registSel.setSelected(true);
		loginLayout.setVisibility(View.GONE);
		registLayout.setVisibility(View.VISIBLE);
	}

	@Override
	public void onBackPressed() {
		// Hides the keyboard first. When startMain is set, it opens the main screen and dismisses
		// any progress indicator before super finishes this activity.
		hideSoftInput();
		if (startMain){
			MainActivity.showMain(this);
			ToastUtils.dismissProgress();
		}
		super.onBackPressed();
	}

	/**隐藏软键盘*/
	private void hideSoftInput(){
		// Only an EditText with focus is handled; if nothing has focus or another view does, the
		// keyboard is left as it is.
		View view = getCurrentFocus();
		if (view instanceof EditText){
			CommonUtils.hideSoftInput(this, (EditText) view);
		}
	}

	/**检查登陆输入*/
	private boolean checkLoginInput(){
		boolean hasOk = false;
		// Re-styles the button in both branches as well as returning the result. For example, a
		// 13-character username with a 5-character password returns false and applies
		// login_regist_bg; typing a sixth password character switches to login_regist_selector
		// with white text.
		if (loginUsernameInput.getText().toString().length() == 13 && loginPasswordInput.getText().toString().length() >= 6){
			loginBtn.setBackgroundResource(R.drawable.login_regist_selector);
			loginBtn.setTextColor(getResources().getColor(R.color.white));
			hasOk = true;
		}else {
			loginBtn.setBackgroundResource(R.drawable.login_regist_bg);
			loginBtn.setTextColor(getResources().getColor(R.color.login_ok_text_color));
		}

		return hasOk;
	}

	/**检查注册输入*/
	private boolean checkRegistInput(){
		boolean hasOk = false;
		// Adds a verification code of at least 4 characters to the same length rules as login;
		// lengths are of the untrimmed text.
		if (registUsernameInput.getText().toString().length() == 13 && registPasswordinput.getText().toString().length() >= 6
				&& verifyCodeInput.getText().toString().length() >= 4){
			hasOk = true;
			registBtn.setBackgroundResource(R.drawable.login_regist_selector);
			registBtn.setTextColor(getResources().getColor(R.color.white));
		}else {
			registBtn.setBackgroundResource(R.drawable.login_regist_bg);
			registBtn.setTextColor(getResources().getColor(R.color.login_ok_text_color));
		}
		return hasOk;
	}


	/**显示登陆界面*/
	private void showLoginLayout(){
		isLoginLayoutShow = true;
		loginSel.setSelected(true);
		registSel.setSelected(false);
		loginLayout.setVisibility(View.VISIBLE);
		registLayout.setVisibility(View.GONE);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Forwards every activity result to UMShareAPI after the base handling, so results from
		// social-login screens reach the Umeng SDK.
		umShareAPI.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Registers itself in ObjectConfig on construction under its own random UUID key and
	 * unregisters in both outcomes. On success it re-enables the login button, sets the
	 * game-checker preference to false and restarts the app; on failure it shows login_fail.
	 */
	private class LoginCallback implements UserController.LoginCallback{
		private String key = UUID.randomUUID().toString();

		public LoginCallback(){
			regist();
		}

		@Override
		public void onSuccess() {
			unRegist();
			loginBtn.setEnabled(true);
			PreferenceUtils.setShouldShowGameChecker(LoginRegistActivity.this, false);
			PrireNixApp.INSATNCE.restartApp();
		}

		@Override
		public void onFailed(String message) {
			unRegist();
			loginBtn.setEnabled(true);
			ToastUtils.showFail(R.string.login_fail);
		}

		@Override
		public void regist() {
			ObjectConfig.registerObj(this);
		}

		@Override
		public void unRegist() {
			ObjectConfig.unRegisterObj(this);
		}

		@Override
		public String getConfigKey() {
			return key;
		}
	}

	/**
	 * Registers under its own UUID key like LoginCallback; it unregisters in onSuccess and onFailed.
	 */
	private class RegistCallback implements UserController.LoginCallback{
		private String key = UUID.randomUUID().toString();

		public RegistCallback() {
			regist();
		}

		@Override
		public void onSuccess() {
			unRegist();
			registBtn.setEnabled(true);
			// Unlike login, a successful registration sets the game-checker preference to true
			// before the app restarts.
			PreferenceUtils.setShouldShowGameChecker(LoginRegistActivity.this, true);
			PrireNixApp.INSATNCE.restartApp();
		}

		@Override
		public void onFailed(String message) {
			unRegist();
			registBtn.setEnabled(true);
			ToastUtils.showFail(R.string.regist_fail);
		}

		@Override
		public void regist() {
			ObjectConfig.registerObj(this);
		}

		@Override
		public void unRegist() {
			ObjectConfig.unRegisterObj(this);
		}

		@Override
		public String getConfigKey() {
			return key;
		}
	}

	@Override
	protected void onDestroy() {
		// Removes the layout listener and cancels any running countdown, so neither touches this
		// activity's views after it is destroyed. The progress indicator is dismissed after
		// super.onDestroy().
		textHide.removeOnLayoutChangeListener(this);
		if (countDownTimer != null) {
			countDownTimer.cancel();
		}
		super.onDestroy();
		ToastUtils.dismissProgress();
	}
}
