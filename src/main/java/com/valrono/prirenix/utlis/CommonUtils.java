/*
 * Static helpers used across the app, grouped by the section markers. They cover URL encoding of
 * server text, network state and settings, navigation to login and the user center through action
 * URLs, the soft keyboard, OSS image addresses, server-synced time and relative time labels, input
 * validation, system queries and the activity pop-up. The only state held here is the main-thread
 * Handler; the server time offset is read from PreferenceUtils on each call.
 */
package com.valrono.prirenix.utlis;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.webkit.MimeTypeMap;
import android.webkit.URLUtil;
import android.widget.EditText;

import com.valrono.prirenix.PrireNixApp;
import com.valrono.prirenix.R;
import com.valrono.prirenix.action.ActionUtils;
import com.valrono.prirenix.action.action.operate.ActivityOperateAction;
import com.valrono.prirenix.activity.BaseActivity;
import com.valrono.prirenix.activity.LoginRegistActivity;
import com.valrono.prirenix.activity.UserCenterActivity;
import com.valrono.prirenix.bean.recommend.RecommendBean;
import com.valrono.prirenix.bean.recommend.RecommendInfo;
import com.valrono.prirenix.component.active.ActiveWindow;
import com.valrono.prirenix.controllor.CommonController;
import com.valrono.prirenix.controllor.OnDataCallback;
import com.valrono.prirenix.data.NoteData;
import com.valrono.prirenix.oss.OSSUtils;
import com.valrono.prirenix.view.alertview.AlertView;
import com.valrono.prirenix.view.alertview.OnItemClickListener;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 通用工具类
 */
public class CommonUtils {

	/**
	 * Millisecond units that getTime uses to choose between minutes, hours and a date.
	 */
	private static final long MINUTE = 60 * 1000L;
	private static final long HOUR = 60 * MINUTE;
	private static final long DAY = 24 * HOUR;

	/**
	 * Created once when the class loads and bound to the main looper, so runnables posted from any
	 * thread run on the UI thread.
	 */
	private static final Handler mainThreadHandler = new Handler(Looper.getMainLooper());

	// ---------- 编码 ----------

	/**
	 * URL 解码 (UTF-8), 服务器上的昵称、内容等以编码形式存放. 空串或不能解码时原样返回
	 */
	public static String decode(String str) {
		if (TextUtils.isEmpty(str)) {
			return str;
		}
		// "a%20b+c" decodes to "a b c". A stray percent sign, as in "100%", makes URLDecoder throw
		// IllegalArgumentException, and the input is returned unchanged.
		try {
			return URLDecoder.decode(str, "UTF-8");
		} catch (UnsupportedEncodingException | IllegalArgumentException e) {
			return str;
		}
	}

	/**
	 * URL 编码 (UTF-8), 空格编为 "+". 空串原样返回
	 */
	public static String encode(String str) {
		if (TextUtils.isEmpty(str)) {
			return str;
		}
		// Example: "a b&c" becomes "a+b%26c", which decode turns back into the original.
		try {
			return URLEncoder.encode(str, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			return str;
		}
	}

	// ---------- 网络 ----------

	public static boolean isNetworkCanUse(Context context) {
		// Null when no network is active, which both checks treat as false.
		NetworkInfo info = getActiveNetwork(context);
		return info != null && info.isConnected();
	}

	public static boolean isWifi(Context context) {
		NetworkInfo info = getActiveNetwork(context);
		// Only the type is checked, not isConnected, so an active Wi-Fi network counts here even
		// before it is connected.
		return info != null && info.getType() == ConnectivityManager.TYPE_WIFI;
	}

	private static NetworkInfo getActiveNetwork(Context context) {
		ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		return manager.getActiveNetworkInfo();
	}

	/**
	 * 无网络提示, 确定后打开系统的网络设置
	 */
	public static void showNetWorkDialog(final Activity activity) {
		new AlertView(null, activity.getString(R.string.network_failed_msg), activity.getString(android.R.string.cancel),
				new String[] { activity.getString(android.R.string.ok) }, activity, AlertView.Style.Alert,
				new OnItemClickListener() {
					@Override
					public void onItemClick(Object o, int position) {
						if (position == 0) {
							activity.startActivity(new Intent(Settings.ACTION_WIRELESS_SETTINGS));
						}
					}
				}).show();
	}

	/**
	 * 打开系统的网络设置
	 */
	public static void openNetSettings(Context context) {
		context.startActivity(new Intent(Settings.ACTION_WIRELESS_SETTINGS));
	}

	/**
	 * http:// 或 https:// 开头 (不分大小写); 其他如 prirenix:// 的链接作为 action 运行
	 */
	public static boolean isHttpUrl(String url) {
		// URLUtil gives false for null and for strings too short to hold the prefix.
		return URLUtil.isHttpUrl(url) || URLUtil.isHttpsUrl(url);
	}

	/**
	 * 链接的路径以 .apk 结尾
	 */
	public static boolean isApk(String url) {
		String path = Uri.parse(url).getPath();
		return path != null && path.toLowerCase().endsWith(".apk");
	}

	// ---------- 登录 ----------

	/**
	 * 打开登录注册页面的 action
	 */
	public static String getOpenLonginRegisterActivityAction() {
		return ActivityOperateAction.getActivityActionUrl(LoginRegistActivity.class.getName(), null);
	}

	public static void openLoginRegisteActiviy(Context context) {
		ActionUtils.runAction(context, getOpenLonginRegisterActivityAction());
	}

	/**
	 * @param showBack LoginRegistActivity.SHOW_BACK 或 UNSHOW_BACK (不显示返回按钮)
	 * @param startMain 登录后是否打开首页
	 */
	public static void openLoginRegisteActiviy(Context context, String showBack, boolean startMain) {
		Map<String, String> params = new HashMap<String, String>();
		params.put(LoginRegistActivity.SHOW_BACK_FLAG, showBack);
		// The flag is sent as the string "true" or "false", because action parameters are strings.
		params.put(LoginRegistActivity.FLAG, String.valueOf(startMain));
		ActionUtils.runAction(context, ActivityOperateAction.getActivityActionUrl(LoginRegistActivity.class.getName(), params));
	}

	/**
	 * 打开用户中心
	 */
	public static void showUserInfo(Context context, long userId) {
		Map<String, String> params = new HashMap<String, String>();
		// The user id is sent as a decimal string under data_id.
		params.put("data_id", String.valueOf(userId));
		ActionUtils.runAction(context, ActivityOperateAction.getActivityActionUrl(UserCenterActivity.class.getName(), params));
	}

	/**
	 * 游客: 没有用户 id, 或是本机游客账号的 id
	 */
	public static boolean isGuest(long userId) {
		// Zero or negative ids count as guest, as does the stored join user id; the preference is
		// read on every call.
		return userId <= 0 || userId == PreferenceUtils.getJoinUserId(PrireNixApp.INSATNCE);
	}

	// ---------- 输入法 ----------

	public static void showSoftInput(Context context, EditText editText) {
		// Focus comes first, because the input method attaches to the focused view.
		editText.requestFocus();
		InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT);
	}

	public static void hideSoftInput(Context context, View view) {
		InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
		// Any view in the window works, since only its window token is used.
		imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
	}

	// ---------- 图片地址 ----------

	/**
	 * 头像原图地址
	 */
	public static String getAvatarUrl(String bucket, String name) {
		return OSSUtils.getAvatarUrl(bucket, name);
	}

	/**
	 * 缩放成 size x size 并裁成圆形的头像地址
	 */
	public static String getScaleCircleAvatarUrl(String bucket, String name, int size) {
		// A radius of half the size rounds the square into a circle: a size of 120 gives a radius
		// of 60.
		return OSSUtils.getAvatarScaleUrl(bucket, name, size, size / 2);
	}

	/**
	 * 帖子图片原图地址
	 */
	public static String getNotePicUrl(String bucket, String name) {
		return OSSUtils.getPicUrl(bucket, name);
	}

	/**
	 * 缩放成 width x height 的帖子图片地址, radius 大于 0 时带圆角
	 */
	public static String getScaleNotePicUrl(String bucket, String name, int width, int height, int radius) {
		return OSSUtils.getPicScaleUrl(bucket, name, width, height, radius);
	}

	/**
	 * 缩放成 size x size 的帖子图片地址, radius 大于 0 时带圆角
	 */
	public static String getScaleNotePicUrl(String bucket, String name, int size, int radius) {
		// The square case of the method above, with both width and height set to size.
		return getScaleNotePicUrl(bucket, name, size, size, radius);
	}

	/**
	 * 附件名的扩展名是图片类型 (jpg, png, gif 等)
	 */
	public static boolean noteIsPic(String url) {
		// The extension is lower-cased before lookup, so "A.JPG" and "a.jpg" give the same type; a
		// name whose extension maps to no type gives false.
		String type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(MimeTypeMap.getFileExtensionFromUrl(url).toLowerCase());
		return type != null && type.startsWith("image/");
	}

	// ---------- 时间 ----------

	/**
	 * 当前的服务器时间 (毫秒): 本机时间加上 AccountManager.getSysTime 记下的服务器与本机的差值; 未同步时为本机时间
	 */
	public static long getCurrTime() {
		// The stored pair is a server time and the local clock reading taken at the same moment.
		long serverTime = PreferenceUtils.getTimestamp(PrireNixApp.INSATNCE);
		long localTime = PreferenceUtils.getLocalTimestamp(PrireNixApp.INSATNCE);
		long now = System.currentTimeMillis();
		// Example: server time 1000 stored at local time 400, with now at 900, gives 900 - 400 +
		// 1000 = 1500.
		return localTime == 0 ? now : now - localTime + serverTime;
	}

	/**
	 * 当前的服务器时间, 格式 yyyyMMddHHmmss
	 */
	public static String getServerTime() {
		return millisToStrDate(getCurrTime(), "yyyyMMddHHmmss");
	}

	public static String millisToStrDate(long millis, String pattern) {
		// A new formatter on every call, so no SimpleDateFormat is shared between threads; the
		// default locale and time zone apply.
		return new SimpleDateFormat(pattern).format(new Date(millis));
	}

	/**
	 * 发布时间的显示: 刚刚, N分钟前, N小时前, 再早为日期 (今年的不带年份)
	 */
	public static String getTime(long time) {
		// Integer division floors the count: a diff of 150000 ms shows "2分钟前", and 23 h 59 min
		// shows "23小时前". A future time gives a negative diff and shows as "刚刚".
		long diff = getCurrTime() - time;
		if (diff < MINUTE) {
			return "刚刚";
		} else if (diff < HOUR) {
			return diff / MINUTE + "分钟前";
		} else if (diff < DAY) {
			return diff / HOUR + "小时前";
		}
		// The current year comes from the local clock, not from getCurrTime, and the dates use the
		// local time zone.
		Calendar calendar = Calendar.getInstance();
		int thisYear = calendar.get(Calendar.YEAR);
		calendar.setTimeInMillis(time);
		return millisToStrDate(time, calendar.get(Calendar.YEAR) == thisYear ? "MM月dd日" : "yyyy年MM月dd日");
	}

	public static String getTime(Context context, long time) {
		// The context is not used; the result is the same as getTime(time).
		return getTime(time);
	}

	/**
	 * 按发布时间排序, 新的在前
	 */
	public static void sortNoteByTime(List<NoteData> list) {
		Collections.sort(list, new Comparator<NoteData>() {
			@Override
			public int compare(NoteData lhs, NoteData rhs) {
				// Comparing rhs before lhs puts the newest first; Long.compare avoids the overflow
				// a subtraction could hit. The list is sorted in place.
				return Long.compare(rhs.getNoteInfo().getTime(), lhs.getNoteInfo().getTime());
			}
		});
	}

	/**
	 * 成长记录按天分组用的日期
	 */
	public static String getRecordStrTime(long time) {
		return millisToStrDate(time, "yyyy-MM-dd");
	}

	// ---------- 输入校验 ----------

	/**
	 * 手机号: 1 开头的 11 位数字
	 */
	public static boolean isPhoneNum(String phone) {
		// matches needs the whole string to fit, so "12345678901" passes, while a 12-digit string
		// or one with spaces fails.
		return phone != null && phone.matches("1\\d{10}");
	}

	/**
	 * 密码: 6 到 24 位字母、数字或英文符号 (输入框最多 24 位)
	 */
	public static boolean isPswd(String password) {
		// 0x21 to 0x7e is printable ASCII without the space, so any space or Chinese character
		// makes the password fail.
		return password != null && password.matches("[\\x21-\\x7e]{6,24}");
	}

	/**
	 * 短信验证码: 4 到 6 位数字
	 */
	public static boolean isIdenCode(String code) {
		// "1234" and "123456" pass; "123" and "12345a" fail.
		return code != null && code.matches("\\d{4,6}");
	}

	/**
	 * 昵称: 汉字、字母、数字、下划线或减号 (长度由输入框限制)
	 */
	public static boolean isUserName(String name) {
		return name != null && name.matches("[\\u4e00-\\u9fa5A-Za-z0-9_-]+");
	}

	// ---------- 系统 ----------

	public static Handler getMainThreadHandler() {
		return mainThreadHandler;
	}

	public static int getStatusBarHeight(Context context) {
		// Looks up the platform's own status_bar_height dimension by name, and gives 0 when the
		// system does not define it.
		int id = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
		return id > 0 ? context.getResources().getDimensionPixelSize(id) : 0;
	}

	public static boolean isInstalled(Context context, String packageName) {
		try {
			// Flags 0 asks only whether the package exists; NameNotFoundException means it is not
			// installed.
			context.getPackageManager().getPackageInfo(packageName, 0);
			return true;
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}

	/**
	 * 本应用的进程不在前台
	 */
	public static boolean isBackground(Context context) {
		ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		// getRunningAppProcesses can return null, and that case falls through to the final return.
		List<ActivityManager.RunningAppProcessInfo> processes = manager.getRunningAppProcesses();
		if (processes != null) {
			for (ActivityManager.RunningAppProcessInfo process : processes) {
				if (process.processName.equals(context.getPackageName())) {
					// Only IMPORTANCE_FOREGROUND counts as foreground, so a visible process that
					// is not in the foreground is reported as background.
					return process.importance != ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
				}
			}
		}
		// When no process matches the package name, the app is treated as being in the background.
		return true;
	}

	/**
	 * Uri 对应的文件路径: file 直接取路径, content 从媒体库查 _data
	 */
	public static String getRealFilePath(Context context, Uri uri) {
		String scheme = uri.getScheme();
		// A Uri with no scheme is taken as a plain path.
		if (scheme == null || ContentResolver.SCHEME_FILE.equals(scheme)) {
			return uri.getPath();
		}
		String path = null;
		// Null is returned when the query gives no cursor or no first row.
		Cursor cursor = context.getContentResolver().query(uri, new String[] { MediaStore.Images.ImageColumns.DATA }, null,
				null, null);
		if (cursor != null) {
			if (cursor.moveToFirst()) {
				path = cursor.getString(0);
			}
			// The cursor is closed whether or not a row was found.
			cursor.close();
		}
		return path;
	}

	// ---------- 活动弹窗 ----------

	/**
	 * 到了该显示活动弹窗的时段时, 取活动橱窗推荐 (type 6) 的第一条, 用 ActiveWindow 显示
	 */
	public static void checkHasActive(final BaseActivity activity) {
		// PreferenceUtils decides whether this is a time to show the window; when it is not, no
		// request is made.
		if (!PreferenceUtils.shouldShowActiveWindow(activity)) {
			return;
		}
		CommonController.getInstance().getRecommend(new int[] { CommonController.RECOMMEND_WINDOW }, new int[] { 1 },
				new OnDataCallback<Map<String, List<Long>>>() {
					@Override
					public void onSuccess(Map<String, List<Long>> data) {
						// The base callback runs first, then the ids are read from the map under
						// ACTIVE_WINDOW_KEY.
						super.onSuccess(data);
						List<Long> ids = data.get(RecommendBean.ACTIVE_WINDOW_KEY);
						// The request is asynchronous, so the activity may have closed in the
						// meantime; in that case, or when there are no ids, nothing is shown.
						if (ids == null || ids.isEmpty() || activity.isFinishing()) {
							return;
						}
						// Only the first id is used; the controller looks up the info by key and
						// id, and a null result shows nothing.
						RecommendInfo info = CommonController.getInstance().getRecommendInfo(
								RecommendBean.ACTIVE_WINDOW_KEY, ids.get(0));
						if (info != null) {
							new ActiveWindow().show(activity, info);
						}
					}
				});
	}
}
