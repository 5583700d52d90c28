/*
 * Stores app and account settings as key/value pairs in one private SharedPreferences file. Each
 * setting is a static getter/setter pair that shares a string key, and every method reaches the
 * file through getPreference. Every setter writes with commit(), so the value is on disk before
 * the call returns. Some keys are read and written by more than one pair, and some carry a suffix:
 * the app version, the current account's user id or today's date. clearUserData removes a fixed
 * set of account keys in one edit, and shouldShowActiveWindow compares a stored show time with the
 * clock to decide whether a window appears again.
 */
package com.valrono.prirenix.utlis;

import android.content.Context;
import android.content.SharedPreferences;

import com.valrono.prirenix.R;
import com.valrono.prirenix.account.AccountManager;
import com.valrono.prirenix.device.AppInfo;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashSet;
import java.util.Set;

public class PreferenceUtils {
	private static final String TAG = "PreferenceUtils";
	/**
	 * Name of the single file behind every getter and setter; renaming it leaves all values saved
	 * under the old name out of reach of this class.
	 */
	private static final String PREF_NAME = "gameCieclePref";

	/**
	 * Only static methods are offered, so no instance is ever needed.
	 */
	private PreferenceUtils() {

	}

	/**
	 * The application context is used so that every caller, whatever context it passes, reaches
	 * the same process-wide preferences object for PREF_NAME.
	 */
	private static SharedPreferences getPreference(Context context) {
		return context.getApplicationContext().getSharedPreferences(PREF_NAME,
				Context.MODE_PRIVATE);
	}

	/**
	 * All removals go through one editor, so they land together on a single commit. Keys not
	 * listed here, such as headPhoto, userBucket, the access credentials and the profile fields,
	 * are left in place by this call.
	 */
	public static void clearUserData(Context context) {
		getPreference(context).edit().remove("userId").remove("token")
				// 删除个人信息
				.remove("username")
				.remove("joined")
				.remove("joinUserId").remove("joinToken")
				.remove("joinNickName").remove("currentUserType").commit();
	}

	public static boolean isFirstOpen(Context context) {
		AppInfo appInfo = AppInfo.getAppInfo(context);
		// The key ends with the current version name, so after an update the new key is absent and
		// the default true is returned again until setFirstOpen(false) writes it.
		String keyName = "firstOpen" + appInfo.getVersionName();
		return getPreference(context).getBoolean(keyName, true);
	}

	public static void setFirstOpen(Context context, boolean firstOpen) {
		AppInfo appInfo = AppInfo.getAppInfo(context);
		// The key must be built exactly as in isFirstOpen, or the flag written here is never read
		// back.
		String keyName = "firstOpen" + appInfo.getVersionName();
		getPreference(context).edit().putBoolean(keyName, firstOpen).commit();
	}

	/***
	 * 是否该显示游戏检测对话框
	 * 
	 * @param context
	 * @return
	 */
	public static boolean getShouldShowGameChecker(Context context) {
		// Defaults to false, so the checker stays hidden until setShouldShowGameChecker(true) has
		// been called.
		return getPreference(context).getBoolean("firstOpenDialog", false);
	}

	public static void setShouldShowGameChecker(Context context,
			boolean firstOpenDialog) {
		getPreference(context).edit()
				.putBoolean("firstOpenDialog", firstOpenDialog).commit();
	}

	/***
	 * 用户系统相关的基本数据
	 * 
	 * @param context
	 * @param userID
	 */

	public static void setUserId(Context context, long userID) {
		// commit() writes synchronously on the calling thread, and its boolean result is dropped
		// here, as in every setter of this class.
		getPreference(context).edit().putLong("userId", userID).commit();
	}

	public static long getUserId(Context context) {
		// 0 is returned when no user id has been saved.
		return getPreference(context).getLong("userId", 0);
	}

	public static void setToken(Context context, String token) {
		getPreference(context).edit().putString("token", token).commit();
	}

	public static String getToken(Context context) {
		// Returns an empty string, not null, when no token is stored.
		return getPreference(context).getString("token", "");
	}

	public static String getUserName(Context context) {
		// Falls back to the localized guest string, so a missing name reads as the guest label
		// rather than as empty.
		return getPreference(context).getString("username",
				context.getString(R.string.guest));
	}

	public static void setUserName(Context context, String userName) {
		getPreference(context).edit().putString("username", userName).commit();
	}

	public static String getHeadPhoto(Context context) {
		// Uses the same key as getJoinPhoto and setJoinPhoto, so a write through either pair
		// changes what both return.
		return getPreference(context).getString("headPhoto", "");
	}

	public static void setHeadPhoto(Context context, String headPhoto) {
		getPreference(context).edit().putString("headPhoto", headPhoto)
				.commit();
	}

	/**
	 * 获取UserBackt 屏幕的名字
	 * 
	 * @param context
	 * @return
	 */
	public static String getUserBucket(Context context) {
		// Uses the same key as getJoinBucket and setJoinBucket.
		return getPreference(context).getString("userBucket", "");
	}

	/**
	 * 设置UserBackt 屏幕的名字
	 * 
	 * @param context
	 * @param headPhoto
	 */
	public static void setUserBucket(Context context, String headPhoto) {
		// The parameter named headPhoto is the value stored under userBucket.
		getPreference(context).edit().putString("userBucket", headPhoto)
				.commit();
	}

	// 保存服务器下发的访问凭证

	public static String getSecurityToken(Context context) {
		// The security token, key id, key secret and expiration each sit under their own key with
		// their own commit, so a read made between two setter calls can see old and new values
		// mixed.
		return getPreference(context).getString("securityToken", "");
	}

	public static void setSecurityToken(Context context, String securityToken) {

		getPreference(context).edit()
				.putString("securityToken", securityToken).commit();
	}

	public static String getAccessKeyId(Context context) {
		return getPreference(context).getString("accessKeyId", "");
	}

	public static void setAccessKeyId(Context context, String accessKeyId) {
		getPreference(context).edit().putString("accessKeyId", accessKeyId)
				.commit();
	}

	public static String getAccessKeySecret(Context context) {
		return getPreference(context).getString("accessKeySecret", "");
	}

	public static void setAccessKeySecret(Context context,
			String accessKeySecret) {
		getPreference(context).edit()
				.putString("accessKeySecret", accessKeySecret).commit();
	}

	public static long getExpiration(Context context) {
		// -1 means no expiration has been saved.
		return getPreference(context).getLong("expiration", -1);
	}

	public static void setExpiration(Context context, long expiration) {
		getPreference(context).edit().putLong("expiration", expiration)
				.commit();

	}

	public static long getLocalExpiration(Context context) {
		// Kept under its own key apart from expiration; -1 when unset.
		return getPreference(context).getLong("localexpiration", -1);
	}

	public static void setLocalExpiration(Context context, long localExpiration) {
		getPreference(context).edit()
				.putLong("localexpiration", localExpiration).commit();

	}

	public static void setBucket(Context context, String bucket) {
		getPreference(context).edit().putString("bucket", bucket).commit();
	}

	public static String getBucket(Context context) {
		// Unlike the other string getters, this one defaults to "-" rather than an empty string.
		return getPreference(context).getString("bucket", "-");
	}

	/**
	 * 设置是否同步数据成功
	 * 
	 * @param context
	 * @param snsSyncSuccess
	 */
	public static void setSnsSyncSuccess(Context context, boolean snsSyncSuccess) {

		getPreference(context).edit().putBoolean("snssync", snsSyncSuccess)
				.commit();
	}

	/**
	 * 获取是否同步数据的标志
	 * 
	 * @param context
	 * @return
	 */
	public static boolean getSnsSyncSuccess(Context context) {

		// false until a successful sync has been recorded.
		return getPreference(context).getBoolean("snssync", false);
	}

	/**
	 * 状态的开关有很多
	 * 
	 * @param context
	 * @return
	 */
	public static Set<String> getStateKeys(Context context) {
		// The key joins "stateKey" with the user id of AccountManager's current account, so each
		// account keeps its own set and switching accounts switches sets.
		long userId = AccountManager.getInsatnce().getAccountInfo().getUserId();
		// An empty HashSet comes back when nothing is stored. The set that Android's getStringSet
		// returns should not be modified in place; copy it before changing it.
		return getPreference(context).getStringSet("stateKey" + userId,
				new HashSet<String>(0));
	}

	public static void setStateKeys(Context context, Set<String> stateKeys) {
		// This reads the user id at write time, so it must be the same account that getStateKeys
		// later reads for, or the set is stored under another account's key.
		long userId = AccountManager.getInsatnce().getAccountInfo().getUserId();
		getPreference(context).edit()
				.putStringSet("stateKey" + userId, stateKeys).commit();
	}

	public static String getState(Context context, String key) {
		// The key is used exactly as given, with no user-id suffix, unlike getStateKeys.
		// getState(context, "state") reads the same entry as getState(context).
		return getPreference(context).getString(key, "");
	}

	public static void setState(Context context, String key, String value) {
		getPreference(context).edit().putString(key, value).commit();
	}

	/**
	 * 获取游戏版本号
	 * 
	 * @param context
	 * @return
	 */
	public static String getGameVersion(Context context) {
		// Returns null, not an empty string, when no game version is stored, so callers must check
		// for null.
		return getPreference(context).getString("game_version", null);
	}

	public static void setGameVersion(Context context, String version) {
		getPreference(context).edit().putString("game_version", version)
				.commit();
	}

	/**
	 * 获得私信系统的开关状态
	 * 
	 * @param context
	 * @return
	 */

	public static int getPmToggleState(Context context) {
		// -1 when unset, which keeps "never set" apart from any state a caller saves.
		return getPreference(context).getInt("pm_toggle_state", -1);
	}

	public static int getAtToggleState(Context context) {
		return getPreference(context).getInt("at_toggle_state", -1);
	}

	/**
	 * 设置私信的开关状态
	 * 
	 * @param context
	 * @param state
	 */
	public static void setPmToggleState(Context context, int state) {
		getPreference(context).edit().putInt("pm_toggle_state", state).commit();
	}

	public static void setAtToggleState(Context context, int state) {
		getPreference(context).edit().putInt("at_toggle_state", state).commit();
	}

	public static boolean isFollowedGameSyncSuccess(Context context) {
		// false until setFollowedGameSyncSuccess(true) has been written.
		return getPreference(context).getBoolean("followed_game_success", false);
	}

	public static void setFollowedGameSyncSuccess(Context context, boolean flag) {
		getPreference(context).edit().putBoolean("followed_game_success", flag)
				.commit();
	}

	/**
	 * 记录 键盘 出现的位置
	 * 
	 * @param context
	 * @param position
	 */
	public static void setFloatPosition(Context context, String position,
			String keyboardHeightKey) {
		// The arguments run (value, key): position is the stored value and keyboardHeightKey is
		// the key. The getter takes only the key.
		getPreference(context).edit().putString(keyboardHeightKey, position)
				.commit();
	}

	public static String getFloatPosition(Context context,
			String keyboardHeightKey) {
		// Returns "" when nothing is saved under that key.
		return getPreference(context).getString(keyboardHeightKey, "");
	}

	/**
	 * 保存设备Id
	 * 
	 * @param context
	 * @param deviceId
	 */

	public static void setDeviceId(Context context, String deviceId) {

		getPreference(context).edit().putString("deviceId", deviceId).commit();
	}

	public static String getDeviecId(Context context) {
		// Only returns what setDeviceId stored, "" otherwise; nothing here creates an id.
		return getPreference(context).getString("deviceId", "");
	}

	/*************** 以下内容要加入登陆后的切换 账号 ************/

	/**
	 * 记录当前登陆的用户的 userId
	 * 
	 * @param context
	 * @param userId
	 */
	public static void setJoinUserId(Context context, long userId) {

		// Writes a different key from setUserId, so one does not update the other. clearUserData
		// removes both.
		getPreference(context).edit().putLong("joinUserId", userId).commit();
	}

	/**
	 * 获取 JoinUserId
	 * 
	 * @param context
	 * @return
	 */
	public static long getJoinUserId(Context context) {

		return getPreference(context).getLong("joinUserId", 0);
	}

	/**
	 * 设置NickName
	 * 
	 * @param context
	 * @param nickName
	 */
	public static void setJoinNickName(Context context, String nickName) {

		getPreference(context).edit().putString("joinNickName", nickName)
				.commit();
	}

	public static String getJoinNickName(Context context) {
		// Has the same guest default as getUserName, read through getResources.
		return getPreference(context).getString("joinNickName",
				context.getResources().getString(R.string.guest));
	}

	/**
	 * 
	 * 获取当前登陆用户的头像连接
	 * 
	 * @param context
	 * @return
	 */
	public static String getJoinPhoto(Context context) {
		// Reads the headPhoto key shared with getHeadPhoto, so this is not separate storage for
		// the logged-in account.
		return getPreference(context).getString("headPhoto", "");
	}

	/**
	 * 设置当前登陆的用户头像连接
	 * 
	 * @param context
	 * @param headPhoto
	 */
	public static void setJoinPhoto(Context context, String headPhoto) {
		getPreference(context).edit().putString("headPhoto", headPhoto)
				.commit();
	}

	/**
	 * 获取当前用户的图片
	 * 
	 * @param context
	 * @return
	 */
	public static String getJoinBucket(Context context) {
		// Shares the userBucket key with getUserBucket.
		return getPreference(context).getString("userBucket", "");
	}

	/**
	 * 设置当前用户的图片
	 * 
	 * @param context
	 * @param headPhoto
	 */
	public static void setJoinBucket(Context context, String headPhoto) {
		getPreference(context).edit().putString("userBucket", headPhoto)
				.commit();
	}

	/**
	 * 记录当前登陆用户的唯一Token
	 * 
	 * @param context
	 * @param token
	 */
	public static void setJoinToken(Context context, String token) {
		getPreference(context).edit().putString("joinToken", token).commit();
	}

	/**
	 * 获取当前用户的唯一Token
	 * 
	 * @param context
	 * @return
	 */
	public static String getJoinToken(Context context) {
		// Returns "" when unset; clearUserData also removes this key.
		return getPreference(context).getString("joinToken", "");
	}

	/**
	 * 设置当前用户的类型
	 * 
	 * @param context
	 * @param userType
	 */
	public static void setCurentUserType(Context context, int userType) {

		getPreference(context).edit().putInt("currentUserType", userType)
				.commit();
	}

	/**
	 * 获取当前用户的类型
	 * 
	 * @param context
	 * @return
	 */
	public static int getCurrentUserType(Context context) {

		// 0 when unset or after clearUserData.
		return getPreference(context).getInt("currentUserType", 0);
	}

	/**
	 * 保存服务器的时间
	 * 
	 * @param context
	 * @param time
	 */
	public static void setTimestamp(Context context, long time) {
		// The value is kept exactly as passed; it is not converted in any way.
		getPreference(context).edit().putLong("timestamp", time).commit();
	}

	/**
	 * 获取服务器的时间
	 * 
	 * @param context
	 * @return
	 */
	public static long getTimestamp(Context context) {
		// 0 means no server time has been recorded.
		return getPreference(context).getLong("timestamp", 0);
	}

	/**
	 * 保存本地手机的时间
	 * 
	 * @param context
	 * @param time
	 */
	public static void setLocalTimestamp(Context context, long time) {
		getPreference(context).edit().putLong("localTimestamp", time).commit();
	}

	/**
	 * 返回本地手机记录的时间 (用于计算服务器的时间)
	 * 
	 * @param context
	 * @return
	 */
	public static long getLocalTimestamp(Context context) {
		// This value and getTimestamp are stored by separate calls, so they form a matching pair
		// only when the caller sets both together. Both default to 0.
		return getPreference(context).getLong("localTimestamp", 0);
	}

	/**
	 * 设置App 服务器主机地址
	 * 
	 * @param context
	 * @param appHost
	 */
	public static void setAppHost(Context context, String appHost) {
		getPreference(context).edit().putString("appHost", appHost).commit();
	}

	/**
	 * 获取App服务器主机地址
	 * 
	 * @param context
	 * @return
	 */
	public static String getAppHost(Context context) {

		// Returns "" when unset, so a caller needs its own fallback host.
		return getPreference(context).getString("appHost", "");
	}

	/**
	 * 设置积分服务器的主机地址
	 * 
	 * @param context
	 * @param pointHost
	 */
	public static void setPointHost(Context context, String pointHost) {
		getPreference(context).edit().putString("pointHost", pointHost)
				.commit();
	}

	/**
	 * 获取积分服务器的主机地址
	 * 
	 * @param context
	 * @return
	 */
	public static String getPointHost(Context context) {
		return getPreference(context).getString("pointHost", "");
	}

	/**
	 * 保存当前手机号码
	 * 
	 * @param context
	 * @param phone
	 */
	public static void setPhone(Context context, String phone) {
		getPreference(context).edit().putString("phone", phone).commit();
	}

	/**
	 * 获取当前手机号码
	 * 
	 * @param context
	 * @return
	 */
	public static String getPhone(Context context) {
		return getPreference(context).getString("phone", "");
	}

	/**
	 * 查看当前设备, 是已经被激活过
	 * 
	 * @param context
	 * @return
	 */

	public static boolean isDeviceActive(Context context) {

		// false until setDeviceActived(true) is written.
		return getPreference(context).getBoolean("deviceActive", false);
	}

	/**
	 * 记录设备为 已经被激活
	 * 
	 * @param context
	 * @param deviceActive
	 */
	public static void setDeviceActived(Context context, boolean deviceActive) {

		getPreference(context).edit().putBoolean("deviceActive", deviceActive)
				.commit();
	}

	/**
	 * 获取版本号
	 * 
	 * @param context
	 * @return
	 */
	public static String getVersionName(Context context) {
		// This is the stored value only, separate from the version name that AppInfo reports in
		// isFirstOpen. It is "" until setVersionName runs.
		return getPreference(context).getString("version_name", "");

	}

	/**
	 * 记录新的版本名称
	 * 
	 * @param context
	 * @param versionName
	 */
	public static void setVersionName(Context context, String versionName) {

		getPreference(context).edit().putString("version_name", versionName)
				.commit();
	}

	/**
	 * 判断上次显示后是否已跨过 10点、15点、18点 或次日凌晨，决定是否显示活动列表界面
	 * 
	 * @param context
	 * @return
	 */
	public static boolean shouldShowActiveWindow(Context context) {

		// The default -1 marks "never shown", and any negative value returns true at once, so the
		// window appears on the first check.
		long lastShowTime = getPreference(context).getLong("activeWindow", -1);
		if (lastShowTime < 0) {
			return true;
		} else {

			try {

				// The pattern holds only hours, minutes and seconds, so every parsed value falls
				// on the same base day in the default time zone. That makes the millisecond values
				// comparable as times of day.
				SimpleDateFormat sdf = new SimpleDateFormat("HHmmss");

				// These four bounds divide the day into the slots used by the branches below.
				long CLOCK_10 = sdf.parse("100000").getTime();
				long CLOCK_15 = sdf.parse("150000").getTime();
				long CLOCK_18 = sdf.parse("180000").getTime();
				long CLOCK_00 = sdf.parse("000000").getTime();

				Calendar last = Calendar.getInstance();
				last.setTime(new Date(lastShowTime));

				// The stored time is reduced to its time of day by formatting it with strTime and
				// then parsing it back.
				String timeLast = strTime(last);
				long lastTimeOfDay = sdf.parse(timeLast).getTime();

				Calendar current = Calendar.getInstance();
				current.setTime(new Date());

				String timeCurrent = strTime(current);
				long currentTimeOfDay = sdf.parse(timeCurrent).getTime();

				// Only the time of day is compared, never the date. A show at 11:00 and a check at
				// 11:00 two days later fall in the same slot, so the result is false. The
				// comparisons on currentTimeOfDay are strict: a check at exactly 10:00:00 after a show at
				// 09:30 returns false, and one at 10:00:01 returns true.
				if (lastTimeOfDay >= CLOCK_00 && lastTimeOfDay < CLOCK_10
						&& currentTimeOfDay > CLOCK_10) {
					// 上次显示在 0点到10点之间，当前已过10点
					return true;
				} else if (lastTimeOfDay >= CLOCK_10 && lastTimeOfDay < CLOCK_15
						&& currentTimeOfDay > CLOCK_15) {
					return true;
				} else if (lastTimeOfDay >= CLOCK_15 && lastTimeOfDay < CLOCK_18
						&& currentTimeOfDay > CLOCK_18) {
					return true;
				} else if (lastTimeOfDay >= CLOCK_18 && currentTimeOfDay > CLOCK_00
						&& currentTimeOfDay < CLOCK_10) {

					return true;
				} else {
					return false;
				}

			} catch (Exception e) {

				// Any parse failure is logged here, and the method then returns false.
				Log.e(TAG, "shouldShowActiveWindow", e);
			}

			return false;
		}
	}

	// 返回时间的 时分秒 (HHmmss)

	private static String strTime(Calendar calendar) {
		// Each field is padded to two digits; for example 9:05:03 becomes "090503", which is the
		// format that sdf in shouldShowActiveWindow parses.
		String strH = "";
		String strM = "";
		String strS = "";

		if (calendar == null) {
			// A null calendar yields "", which sdf.parse would reject. The callers here always
			// pass a calendar.
			return "";
		} else {

			String h = String.valueOf(calendar.get(Calendar.HOUR_OF_DAY));
			if (h.length() == 1) {

				strH = "0" + h;
			} else {
				strH = h;
			}

			String m = String.valueOf(calendar.get(Calendar.MINUTE));
			if (m.length() == 1) {

				strM = "0" + m;
			} else {
				strM = m;
			}

			String s = String.valueOf(calendar.get(Calendar.SECOND));
			if (s.length() == 1) {

				strS = "0" + s;
			} else {
				strS = s;
			}

		}

		return strH + strM + strS;
	}

	/**
	 * Formats in the default locale and time zone, so the date-suffixed keys change at local
	 * midnight.
	 */
	private static String formatDate(Date date) { // yyyyMMdd
		String pattern = "yyyyMMdd";
		SimpleDateFormat sdf = new SimpleDateFormat(pattern);
		return sdf.format(date);
	}

	/**
	 * 保存打开活动列表的 显示时间
	 * 
	 * @param context
	 * @param time
	 */
	public static void setShouldShowActiveWindow(Context context, long time) {
		// The time is stored in milliseconds; shouldShowActiveWindow takes only its time of day.
		getPreference(context).edit().putLong("activeWindow", time).commit();
	}

	/**
	 * 保存 等级
	 * 
	 * @param level
	 */

	public static void setLevel(Context context, int level) {

		// The key carries the current account's id, so each account keeps its own level. getLevel
		// reads it back only while the same account is current.
		String levelKey = "level"
				+ AccountManager.getInsatnce().getAccountInfo().getUserId();

		getPreference(context).edit().putInt(levelKey, level).commit();
	}

	/**
	 * 获取等级
	 * 
	 * @return
	 */

	public static int getLevel(Context context) {

		String levelKey = "level"
				+ AccountManager.getInsatnce().getAccountInfo().getUserId();

		// -1 when no level is stored for this account.
		return getPreference(context).getInt(levelKey, -1);

	}

	/**
	 * 获取当天 在线总时长
	 * 
	 * @param context
	 * @return
	 */
	public static long getTotalOnlineTime(Context context) {

		Date currentDate = Calendar.getInstance().getTime();
		String currentDateStr = formatDate(currentDate);

		// The key ends with today's yyyyMMdd, so each new day starts at 0. Keys from earlier days
		// stay in the file.
		String onlineTimeKey = "totalOnlineTime" + currentDateStr;

		return getPreference(context).getLong(onlineTimeKey, 0);

	}

	/**
	 * 保存 在线时长
	 * 
	 * @param context
	 * @param time
	 */
	public static void setTotalOnlineTime(Context context, long time) {

		Date currentDate = Calendar.getInstance().getTime();
		String currentDateStr = formatDate(currentDate);

		String onlineTimeKey = "totalOnlineTime" + currentDateStr;

		// A write just after local midnight goes under the new day's key, not the day that was
		// being counted.
		getPreference(context).edit().putLong(onlineTimeKey, time).commit();

	}

	/************ 引导页面的显示 **************/
	public static boolean getNoteDetailGuideShow(Context context) {
		// Guide flags default to true (show the guide) until a setter writes false.
		return getPreference(context).getBoolean("noteDetailGuide", true);
	}

	/**
	 * 引导页的 显示
	 * 
	 * @param context
	 * @param show
	 */
	public static void setNoteDetailGuideShow(Context context, boolean show) {

		getPreference(context).edit().putBoolean("noteDetailGuide", show)
				.commit();

	}

	/**
	 * 主引导页的显示
	 * 
	 * @param context
	 * @return
	 */
	public static boolean getShouldShowMainGuide(Context context) {

		return getPreference(context).getBoolean("showMainGuide", true);
	}

	/**
	 * 设置 主引导页是否显示
	 * 
	 * @param context
	 * @param show
	 */
	public static void setShouldShowMainGuide(Context context, boolean show) {
		getPreference(context).edit().putBoolean("showMainGuide", show)
				.commit();
	}

	/**
	 * 获取帖子引导页的显示方式 真：显示引导页 假：不显示引导页
	 * 
	 * @param context
	 * @return
	 */
	public static boolean getPostGuideFlag(Context context, String key) {

		// The caller supplies the key, so each post guide has its own flag; it defaults to true.
		return getPreference(context).getBoolean(key, true);
	}
	
	/**
	 * 设置帖子引导页的显示方式 真：显示引导页 假：不显示引导页
	 * 
	 * @param context
	 * @param show
	 */
	
	public static void setPostGuideFlag(Context context, String key, boolean show) {
		getPreference(context).edit().putBoolean(key, show).commit();
	}

	/**
	 * 设置等级引导页是否显示
	 * 
	 * @param context
	 * @param show
	 */
	public static void setShouldShowLevelGuide(Context context, boolean show) {
		getPreference(context).edit().putBoolean("showLevelGuide", show)
				.commit();
	}

	/**
	 * 获取等级引导页的显示方式 真：显示引导页 假：不显示引导页
	 * 
	 * @param context
	 * @return
	 */
	public static boolean getShouldShowLevelGuide(Context context) {

		return getPreference(context).getBoolean("showLevelGuide", true);
	}

	/**
	 * 设置等级引导页说明是否显示
	 * 
	 * @param context
	 * @param show
	 */
	public static void setShouldShowLevelIntroduceGuide(Context context,
			boolean show) {
		getPreference(context).edit()
				.putBoolean("showLevelIntroduceGuide", show).commit();
	}

	/**
	 * 获取等级引导页说明的显示方式 真：显示说明引导页 假：不显示说明引导页
	 * 
	 * @param context
	 * @return
	 */
	public static boolean getShouldShowLevelIntroduceGuide(Context context) {

		return getPreference(context).getBoolean("showLevelIntroduceGuide",
				true);
	}

	/**
	 * 设置成长值引导页是否显示
	 * 
	 * @param context
	 * @param show
	 */
	public static void setShouldShowGrowValueGuide(Context context, boolean show) {
		getPreference(context).edit().putBoolean("showGrowValueGuide", show)
				.commit();
	}

	/**
	 * 获取成长值引导页的显示方式 真：显示引导页 假：不显示引导页
	 * 
	 * @param context
	 * @return
	 */
	public static boolean getShouldShowGrowValueGuide(Context context) {

		return getPreference(context).getBoolean("showGrowValueGuide", true);
	}

	/**
	 * 获取单独的帖子的 显示引导页
	 * 
	 * @param context
	 * @return
	 */

	public static boolean getShouldShowPostGuide(Context context) {

		return getPreference(context).getBoolean("shouldShowPostGuide", true);
	}

	/**
	 * 设置 单独的显示发帖子 引导页
	 * 
	 * @param context
	 * @param show
	 */
	public static void setShouldShowPostGuide(Context context, boolean show) {
		getPreference(context).edit().putBoolean("shouldShowPostGuide", show)
				.commit();
	}

	/**
	 * 保存 广告信息
	 * 
	 * @param advertJson
	 */
	public static void setAdvertJson(Context context, String advertJson) {
		getPreference(context).edit().putString("advertJson", advertJson)
				.commit();
	}

	/**
	 * 返回 广告内容
	 * 
	 * @return
	 */
	public static String getAdvertJson(Context context) {
		return getPreference(context).getString("advertJson", "");

	}

	/**
	 * 返回当前的用户的信息是否清除
	 * 
	 * @param context
	 * @return
	 */
	public static boolean isUserDataClear(Context context) {
		return getPreference(context).getBoolean("clearUserData", false);
	}

	/**
	 * 设置用户信息是否清除
	 * 
	 * @param context
	 * @param clearUserData
	 */
	public static void setUserDataClear(Context context, boolean clearUserData) {

		getPreference(context).edit()
				.putBoolean("clearUserData", clearUserData).commit();
	}

	/**
	 * 游戏本地数据库是否已校验
	 * 
	 * @param context
	 * @return
	 */
	public static boolean getGameDBChecked(Context context) {

		return getPreference(context).getBoolean("gameDBChecked", false);
	}

	/**
	 * 设置游戏本地数据库校验标志
	 * 
	 * @param context
	 * @param successed
	 */
	public static void setGameDBChecked(Context context, boolean successed) {
		getPreference(context).edit().putBoolean("gameDBChecked", successed)
				.commit();
	}

	/**
	 * 判断新的 backetDiagramIs 是否与已保存的不同
	 * 
	 * @param context
	 * @return
	 */
	public static boolean getBucketDiagramIs(Context context,
			String newBackdiagramIs) {
		String oldBackdiagramIs = getPreference(context).getString(
				"backetDiagramIs", "");
		// Returns true when the new value differs from the stored one. Because the stored default
		// is "", the first non-empty value gives true. A null argument throws
		// NullPointerException.
		return !newBackdiagramIs.equals(oldBackdiagramIs);
	}

	/**
	 * 保存bucket信息
	 * 
	 * @param backdiagramIs
	 */
	public static void setBucketDiagramIs(Context context,
			String backdiagramIs) {

		getPreference(context).edit()
				.putString("backetDiagramIs", backdiagramIs).commit();
	}

	/**
	 * 设置广告显示时间 当前时间
	 * 
	 * @param context
	 */
	public static void setAdvertShowTime(Context context, long time) {
		getPreference(context).edit().putLong("advertShowTime", time)
				.commit();
	}
	
	/**
	 * 获取广告显示时间 当前时间
	 * 
	 * @param context
	 */
	public static long getAdvertShowTime(Context context) {
		// 0 when no show time is stored.
		return getPreference(context).getLong("advertShowTime", 0);
	}

	public static String getPraisedIds(Context context) {
		// The ids are kept as one string whose format the callers decide; "" when none are stored.
		return getPreference(context).getString("praisedIds", "");
	}

	public static void setPraisedIds(Context context, String ids) {
		getPreference(context).edit().putString("praisedIds", ids).commit();
	}

	public static String getHateIds(Context context) {
		return getPreference(context).getString("hateIds", "");
	}

	public static void setHateIds(Context context, String ids) {
		getPreference(context).edit().putString("hateIds", ids).commit();
	}

	public static String getClosedDanmuNoteIds(Context context) {
		return getPreference(context).getString("closedDanmuNoteIds", "");
	}

	public static void setClosedDanmuNoteIds(Context context, String ids) {
		getPreference(context).edit().putString("closedDanmuNoteIds", ids).commit();
	}

	// 当前用户的个人资料, 属于 userInfoUserId 指向的用户
	public static long getUserInfoUserId(Context context) {
		// 0 when unset. The profile getters below are not keyed by this id, so they hold one
		// profile at a time.
		return getPreference(context).getLong("userInfoUserId", 0);
	}

	public static void setUserInfoUserId(Context context, long userInfoUserId) {
		getPreference(context).edit().putLong("userInfoUserId", userInfoUserId).commit();
	}

	public static String getBirthday(Context context) {
		return getPreference(context).getString("birthday", "");
	}

	public static void setBirthday(Context context, String birthday) {
		getPreference(context).edit().putString("birthday", birthday).commit();
	}

	public static int getSex(Context context) {
		// Returns 0 when unset, which cannot be told apart from a stored 0.
		return getPreference(context).getInt("sex", 0);
	}

	public static void setSex(Context context, int sex) {
		getPreference(context).edit().putInt("sex", sex).commit();
	}

	public static String getIntroduction(Context context) {
		return getPreference(context).getString("introduction", "");
	}

	public static void setIntroduction(Context context, String introduction) {
		getPreference(context).edit().putString("introduction", introduction).commit();
	}

	public static String getEmail(Context context) {
		return getPreference(context).getString("email", "");
	}

	public static void setEmail(Context context, String email) {
		getPreference(context).edit().putString("email", email).commit();
	}

	public static String getAddress(Context context) {
		return getPreference(context).getString("address", "");
	}

	public static void setAddress(Context context, String address) {
		getPreference(context).edit().putString("address", address).commit();
	}

	public static String getCity(Context context) {
		return getPreference(context).getString("city", "");
	}

	public static void setCity(Context context, String city) {
		getPreference(context).edit().putString("city", city).commit();
	}

	public static String getState(Context context) {
		// Reads the same "state" key as getState(context, "state").
		return getPreference(context).getString("state", "");
	}

	public static void setState(Context context, String state) {
		getPreference(context).edit().putString("state", state).commit();
	}

	public static String getCountry(Context context) {
		return getPreference(context).getString("country", "");
	}

	public static void setCountry(Context context, String country) {
		getPreference(context).edit().putString("country", country).commit();
	}

	public static String getBanner(Context context) {
		return getPreference(context).getString("banner", "");
	}

	public static void setBanner(Context context, String banner) {
		getPreference(context).edit().putString("banner", banner).commit();
	}

	public static int getConstellation(Context context) {
		// Returns 0 when unset.
		return getPreference(context).getInt("constellation", 0);
	}

	public static void setConstellation(Context context, int constellation) {
		getPreference(context).edit().putInt("constellation", constellation).commit();
	}
}
