/*
 * Builds the request URLs the client uses, almost all as a base address plus a path, with query
 * parameters added through Android's Uri.Builder, which percent-encodes each key and value. Two
 * mutable statics hold the current API base and report base. Every builder reads them at call
 * time, so setHost changes all URLs built afterwards, and shouldSyncHost reports when either base
 * is empty. A separate fixed base serves the guide endpoints, and three predicates classify
 * finished URLs by path or prefix to decide how a request is signed. Shared helpers append a user
 * id and either paging style, page number or next-id cursor, in call order.
 */
package com.valrono.prirenix.utlis;

import android.net.Uri;
import android.net.Uri.Builder;
import android.text.TextUtils;

import com.valrono.prirenix.device.AppInfo;
import com.valrono.prirenix.device.DeviceAppInfo;

/**
 * All members are static and the class keeps no per-instance state, so the current bases are
 * shared process-wide by every caller.
 */
public class CommonUrl {
	/**
	 * APP商场主页
	 */
	public static final String APP_WEBSITE_HOST = "http://www.appmaker.example/";// 正式

	private static final String DEFAULT_DEBUG_HOST = "http://api.test.app.appmaker.example/";// 测试的地址
	/**
	 * Initial value of HOST. It ends with a slash, so builder paths such as user/login are
	 * appended with no leading slash.
	 */
	private static final String DEFAULT_HOST = "http://api.app.appmaker.example/";// 正式的地址

	private static final String DEFAULT_POINT_DEBUG_HOST = "http://report.test.appmaker.example/";// 测试的地址
	/**
	 * Initial value of POINT_HOST, the base for event reports and crash uploads. It is also
	 * slash-terminated.
	 */
	private static final String DEFAULT_PONIT_HOST = "http://report.appmaker.example/";// 正式的地址

	@SuppressWarnings("unused")
	private static final String LIHU = "http://172.16.10.230:8080/ApiWeb/";

	/**
	 * Returned unchanged by getProtalHost. Unlike HOST it is a complete address ending in a file,
	 * not a base that paths are appended to, and setHost never changes it.
	 */
	private static String HOST_PROTAL = "http://10.205.20.8:7070/version/android.json";

	/**
	 * 攻略接口
	 */
	private static String GL_HOST = "http://www.wan68.com/";
	/**
	 * 调试接口版本
	 */
	private static int API_LEVEL_DEBUG = 0;

	/**
	 * 测试接口
	 */
	private static int API_LEVEL_TEST = 1;

	/**
	 * 正式接口
	 */
	private static int API_LEVEL_RELEASE = 2;

	/**
	 * Current API base, read by nearly every builder and shared process-wide. setHost replaces it,
	 * and a null or empty value makes shouldSyncHost return true.
	 */
	private static String HOST = DEFAULT_HOST;// 真正执行的地址
	/**
	 * Current report base, read only by getPrireNixPoint and getCrashUpload. setHost always sets
	 * it together with HOST.
	 */
	private static String POINT_HOST = DEFAULT_PONIT_HOST;// 真正执行的地址

	/**
	 * 新浪相关游戏应用的下载地址及包名
	 */
	public static final String DOWNLOAD_SINA_GAME_URL = "http://dl.games.sina.com.cn/game/apk/sina-game-android.apk";
	public static final String PACKAGE_SINA_GAME = "com.sina.sinagame";

	/**
	 * Second download-URL and package-name pair. Like the pair above, these are fixed strings that
	 * do not depend on HOST or setHost.
	 */
	public static final String DOWNLOAD_GAME_TUI_URL = "http://gameapi.g.sina.com.cn/97973_api/package/97973-android.apk";
	public static final String PACKAGE_GAME_TUI = "com.sina.sina97973";

	public static final String DOWNLOAD_NATIONAL_STRATEGY_GAME_URL = "http://n.sinaimg.cn/c6abfe21/20151019/shouyougonglve.apk";
	public static final String PACKAGE_NATIONAL_STRATEGY_GAME = "com.sina.sinaraider";

	/**
	 * Uses a fixed site base that has no trailing slash and is independent of HOST, so the
	 * argument should begin with a slash. "/x" yields the base followed by "/x", while "x" would
	 * be glued directly onto the host name.
	 */
	public static final String getHostUrl(String url) {
		return "http://www.appmaker.example" + url;
	}

	public static final String getRegisterUrl() {

		// Plain concatenation with no Uri parsing. HOST's trailing slash supplies the separator,
		// and no query is attached.
		return HOST + "user/register";
	}

	public static final String getSendPMUrl() {
		// With no parameters added, the returned string is just HOST followed by the path. The
		// parse only keeps the same shape as the builders that do add a query.
		Uri uri = Uri.parse(HOST + "pm/send");
		return uri.toString();
	}

	public static String getDeletePMUrl() {
		Uri uri = Uri.parse(HOST + "pm/delete");
		return uri.toString();
	}

	public static String getDeleteExchangePMUrl() {
		Uri uri = Uri.parse(HOST + "pm/deleteExchangesByUserId");
		return uri.toString();
	}

	public static String getExchangesPMInfoUrl(int pageNo, int pageSize, long otherUserId) {
		Uri uri = Uri.parse(HOST + "pm/getExchangesByUserId");
		// The helper appends pageNo then pageSize, and otherUserId is added after them. For
		// example, pageNo 1, pageSize 20 and user 7 give pageNo=1&pageSize=20&otherUserId=7.
		uri = addPageSizeAndPageNum(uri, pageNo, pageSize);
		Builder builder = uri.buildUpon();
		builder.appendQueryParameter("otherUserId", String.valueOf(otherUserId));
		return builder.build().toString();
	}

	public static String getCollectionNoteUrl() {
		Uri uri = Uri.parse(HOST + "note/collection");
		return uri.toString();
	}

	public static String getReportNoteUrl(long objectId, int type) {
		// Both numbers are sent as decimal text via String.valueOf, objectId first and then type.
		Uri uri = Uri.parse(HOST + "report/post");
		Builder builder = uri.buildUpon();
		builder.appendQueryParameter("objectId", String.valueOf(objectId));
		builder.appendQueryParameter("type", String.valueOf(type));
		return builder.build().toString();
	}

	public static String getPostNotUrl() {
		Uri uri = Uri.parse(HOST + "note/post");
		return uri.toString();
	}

	/**
	 * Overload of the parameterless version with the same path, but the note text and game id
	 * travel in the query. String.valueOf turns a null content into the literal text null rather
	 * than omitting it. The builder percent-encodes spaces and reserved characters in content.
	 */
	public static String getPostNotUrl(String content, long gameId) {
		Uri uri = Uri.parse(HOST + "note/post");
		Builder builder = uri.buildUpon();
		builder.appendQueryParameter("content", String.valueOf(content));
		builder.appendQueryParameter("gameId", String.valueOf(gameId));
		return builder.build().toString();
	}

	public static String getLikeNoteUrl() {
		Uri uri = Uri.parse(HOST + "note/like");
		return uri.toString();
	}

	public static String getForwardNoteUrl() {
		Uri uri = Uri.parse(HOST + "note/forward");
		return uri.toString();
	}

	public static String getNoteUrl(long noteId) {
		Uri uri = Uri.parse(HOST + "note/get");
		Builder builder = uri.buildUpon();
		builder.appendQueryParameter("noteId", String.valueOf(noteId));
		return builder.build().toString();
	}

	/**
	 * addUserId returns a new Uri with userId appended. Uri is immutable, so the parsed value is
	 * unchanged and only the returned one carries the parameter.
	 */
	public static String getUserNoteCountUrl(long userId) {
		Uri uri = Uri.parse(HOST + "note/getCountByUserId");
		return addUserId(uri, userId).toString();
	}

	public static String getUserCommentedNoteCountUrl(long userId) {
		Uri uri = Uri.parse(HOST + "note/getCommentedCountByUserId");
		return addUserId(uri, userId).toString();
	}

	public static String getUserFeedsNoteUrl(String time, int pageNo, int pageSize) {
		Uri uri = Uri.parse(HOST + "note/getFeedsByUserId");
		uri = addPageSizeAndPageNum(uri, pageNo, pageSize);
		// time is optional. A null or empty time leaves only pageNo and pageSize. Otherwise time
		// is appended last: page 2, size 10 and time "abc" give pageNo=2&pageSize=10&time=abc.
		if (!TextUtils.isEmpty(time)) {
			Builder builder = uri.buildUpon();
			builder.appendQueryParameter("time", String.valueOf(time));
			return builder.build().toString();
		}
		return uri.toString();
	}

	/**
	 * Cursor paging: the caller passes the id where the next page continues, instead of a page
	 * number.
	 */
	public static String getHotNoteUrl(long pageNextId, int pageSize) {
		Uri uri = Uri.parse(HOST + "note/getHots");
		uri = addPageNextIdAndPageSize(uri, pageNextId, pageSize);
		return uri.toString();
	}

	public static String getUserNotesUrl(long userId, long pageNextId, int pageSize) {
		Uri uri = Uri.parse(HOST + "note/getNotesByUserId");
		// Paging parameters come before userId here, the reverse of getUserCommentNotesUrl. The
		// set of parameters is the same, only their order in the query differs.
		uri = addPageNextIdAndPageSize(uri, pageNextId, pageSize);
		uri = addUserId(uri, userId);
		return uri.toString();
	}

	public static String getUserCommentNotesUrl(int pageNo, int pageSize, long userId) {
		Uri uri = Uri.parse(HOST + "note/getCommentedByUserId");
		uri = addUserId(uri, userId);
		uri = addPageSizeAndPageNum(uri, pageNo, pageSize);
		return uri.toString();
	}

	public static String getRecentNotesUrl(int pageNo, int pageSize) {
		Uri uri = Uri.parse(HOST + "note/getRecents");
		uri = addPageSizeAndPageNum(uri, pageNo, pageSize);
		return uri.toString();
	}

	public static String getUserSubscribeNoteUrl(int type, long pageNextId, int pageSize) {
		Uri uri = Uri.parse(HOST + "note/getFeeds");
		// type is appended and the Uri rebuilt before the cursor pair is added, so the query reads
		// type, pageNextId, pageSize.
		Builder builder = uri.buildUpon();
		builder.appendQueryParameter("type", String.valueOf(type));
		uri = builder.build();
		uri = addPageNextIdAndPageSize(uri, pageNextId, pageSize);
		return uri.toString();
	}

	/**
	 * Same path as getRecentNotesUrl but cursor-paged: pageNextId replaces pageNo. The two pairs
	 * are written inline instead of through addPageNextIdAndPageSize, with the same result.
	 */
	public static String getLookNoteUrl(long pageNextId, int pageSize) {
		Uri uri = Uri.parse(HOST + "note/getRecents");
		Builder builder = uri.buildUpon();
		builder.appendQueryParameter("pageNextId", String.valueOf(pageNextId));
		builder.appendQueryParameter("pageSize", String.valueOf(pageSize));
		return builder.build().toString();
	}

	public static String getDeleteNotesUrl(long noteId) {
		Uri uri = Uri.parse(HOST + "note/delete");
		Builder builder = uri.buildUpon();
		builder.appendQueryParameter("noteId", String.valueOf(noteId));
		return builder.toString();
	}

	public static final String getPMInfoUrl(long pmId) {
		Uri uri = Uri.parse(HOST + "pm/get");
		Builder builder = uri.buildUpon();
		builder.appendQueryParameter("pmId", String.valueOf(pmId));
		return builder.build().toString();
	}

	public static final String getLoginUrl() {
		return HOST + "user/login";
	}

	public static final String getLogoutUrl() {
		Uri uri = Uri.parse(HOST + "user/logout");
		return uri.toString();
	}

	public static final String getOnlineVerifyUrl() {
		Uri uri = Uri.parse(HOST + "user/onlineVerify");
		return uri.toString();
	}

	public static final String getOfflineVerifyUrl() {
		Uri uri = Uri.parse(HOST + "user/offlineVerify");
		return uri.toString();
	}

	public static final String getOtherSNSLoginUrl() {
		Uri uri = Uri.parse(HOST + "user/snsLogin");
		return uri.toString();
	}

	/**
	 * Id overload. The String overload below looks a user up by nickname on a different path.
	 */
	public static final String getUserInfoUrl(long userId) {
		Uri uri = Uri.parse(HOST + "user/get");
		return addUserId(uri, userId).toString();
	}

	public static final String getUserInfoUrl(String userName) {
		Uri uri = Uri.parse(HOST + "user/getByNickName");
		Builder builder = uri.buildUpon();
		// userName goes straight to the builder, without String.valueOf.
		builder.appendQueryParameter("nickName", userName);
		return builder.build().toString();
	}

	public static final String getUpdateUserInfoUrl() {
		Uri uri = Uri.parse(HOST + "user/update");
		return uri.toString();
	}

	public static final String getUpdateBannerUrl() {
		Uri uri = Uri.parse(HOST + "user/updateBanner");
		return uri.toString();
	}

	public static final String getUpdateHeadPhotoUrl() {
		Uri uri = Uri.parse(HOST + "user/updateHeadPhoto");
		return uri.toString();
	}

	public static final String getFunsUrl(long userId, int pageNum, int pageSize) {
		Uri uri = Uri.parse(HOST + "user/getFuns");
		// userId is appended first, then pageNo and pageSize.
		uri = addUserId(uri, userId);
		uri = addPageSizeAndPageNum(uri, pageNum, pageSize);
		return uri.toString();
	}

	public static final String getFollowsUrl(long userId, int pageNum, int pageSize) {
		Uri uri = Uri.parse(HOST + "user/getFollows");
		uri = addUserId(uri, userId);
		uri = addPageSizeAndPageNum(uri, pageNum, pageSize);
		return uri.toString();
	}

	public static final String getFriendsUrl(int pageNum, int pageSize) {
		Uri uri = Uri.parse(HOST + "user/getFriends");
		uri = addPageSizeAndPageNum(uri, pageNum, pageSize);
		return uri.toString();
	}

	public static final String getBlocksUrl() {
		Uri uri = Uri.parse(HOST + "user/getBlocks");
		return uri.toString();
	}

	public static final String getFollowOrCancleUrl(long followUserId, boolean follow) {
		Uri uri = Uri.parse(HOST + "user/follow");
		Builder builder = uri.buildUpon();
		// booleanToInt sends 1 when follow is true and 0 when it is false. getAddOrCancleFollowUrl
		// builds an identical URL from the same inputs.
		builder.appendQueryParameter("followUserId", String.valueOf(followUserId))
				.appendQueryParameter("relationship", String.valueOf(booleanToInt(follow)));
		return builder.build().toString();
	}

	public static String getDynamicUrl(int opType, int type, int pageNo, int pageSize) {
		Uri uri = Uri.parse(HOST + "dynamic/getDynamics");
		// Paging is appended first, then opType and type.
		uri = addPageSizeAndPageNum(uri, pageNo, pageSize);
		Builder builder = uri.buildUpon();
		builder.appendQueryParameter("opType", String.valueOf(opType)).appendQueryParameter("type",
				String.valueOf(type));
		return builder.build().toString();
	}

	public static String getNoticeUrl(int pageNum, int pageSize) {
		Uri uri = Uri.parse(HOST + "dynamic/getNotices");
		uri = addPageSizeAndPageNum(uri, pageNum, pageSize);
		return uri.toString();
	}

	/**
	 * Joins opTypes into one comma-separated value. For {"1","3"} the loop yields "1,3,", and the
	 * trailing comma is then deleted to give "1,3", which the builder percent-encodes. The array
	 * must hold at least one element: with none the buffer is empty and deleteCharAt(-1) throws
	 * StringIndexOutOfBoundsException, and a null array throws in the loop.
	 */
	public static String getRemindCount(String[] opTypes) {
		Uri uri = Uri.parse(HOST + "dynamic/getDynamicsUnReadCount");
		Builder builder = uri.buildUpon();
		StringBuilder opTypeBuilder = new StringBuilder();
		for (String oneType : opTypes) {
			opTypeBuilder.append(oneType).append(",");
		}
		opTypeBuilder.deleteCharAt(opTypeBuilder.length() - 1);
		builder.appendQueryParameter("opType", opTypeBuilder.toString());
		return builder.build().toString();
	}

	public static String getRemindKeep(long userId, long dynamicId) {
		Uri uri = Uri.parse(HOST + "dynamic/updateReaded");
		Builder builder = uri.buildUpon();
		builder.appendQueryParameter("dynamicId", String.valueOf(dynamicId));
		return builder.build().toString();
	}

	public static String getClearDynamicUrl(int opType) {
		Uri uri = Uri.parse(HOST + "dynamic/clean");
		Builder builder = uri.buildUpon();
		builder.appendQueryParameter("opType", String.valueOf(opType));
		return builder.build().toString();
	}

	public static String getDelete(long dynamicId) {
		Uri uri = Uri.parse(HOST + "dynamic/delete");
		Builder builder = uri.buildUpon();
		builder.appendQueryParameter("dynamicId", String.valueOf(dynamicId));
		return builder.build().toString();
	}

	public static final String getAddOrCancleBlockUrl(long blockUserId, int block) {
		Uri uri = Uri.parse(HOST + "user/block");
		Builder builder = uri.buildUpon();
		// block is passed through as the caller's int, unlike the follow builders, which convert a
		// boolean.
		builder.appendQueryParameter("blockUserId", String.valueOf(blockUserId)).appendQueryParameter("block",
				String.valueOf(block));
		return builder.build().toString();
	}

	public static final String getAddOrCancleFollowUrl(long followUserId, boolean relationship) {
		Uri uri = Uri.parse(HOST + "user/follow");
		Builder builder = uri.buildUpon();
		builder.appendQueryParameter("followUserId", String.valueOf(followUserId)).appendQueryParameter("relationship",
				String.valueOf(booleanToInt(relationship)));
		return builder.build().toString();
	}

	public static final String getDeleteCommentsUrl() {
		Uri uri = Uri.parse(HOST + "comment/delete");
		return uri.toString();
	}

	public static final String getCommentsById(long objectId, int type, long pageNextId, int pageSize) {
		Uri uri = Uri.parse(HOST + "comment/getComments");
		Builder builder = uri.buildUpon();
		// objectId and type are added, then the Uri is rebuilt and cursor-paged, giving objectId,
		// type, pageNextId, pageSize.
		builder.appendQueryParameter("objectId", String.valueOf(objectId));
		builder.appendQueryParameter("type", String.valueOf(type));
		uri = builder.build();
		uri = addPageNextIdAndPageSize(uri, pageNextId, pageSize);
		return uri.toString();
	}

	public static final String getgetCommentsCountById(long objectId, int type) {
		Uri uri = Uri.parse(HOST + "comment/getCommentsCount");
		Builder builder = uri.buildUpon();
		builder.appendQueryParameter("objectId", String.valueOf(objectId));
		builder.appendQueryParameter("type", String.valueOf(type));
		return builder.build().toString();
	}

	public static final String getCommentsLike(long commentId, int like) {
		Uri uri = Uri.parse(HOST + "comment/like");
		Builder builder = uri.buildUpon();
		builder.appendQueryParameter("commentId", String.valueOf(commentId)).appendQueryParameter("like",
				String.valueOf(like));
		return builder.build().toString();
	}

	public static final String getCommentPostUrl(int type) {
		Uri uri = Uri.parse(HOST + "comment/post");
		Builder builder = uri.buildUpon();
		builder.appendQueryParameter("type", String.valueOf(type));
		return builder.build().toString();
	}

	/**
	 * Each helper takes a Uri and returns a new one with its parameters appended after any
	 * existing query. Calls can therefore chain, and the parameter order equals the call order.
	 */
	private static Uri addUserId(Uri uri, long userId) {
		Builder builder = uri.buildUpon();
		builder.appendQueryParameter("userId", String.valueOf(userId));
		return builder.build();
	}

	/**
	 * Public, so other classes can add page-number paging to their own Uri. pageNo always precedes
	 * pageSize.
	 */
	public static Uri addPageSizeAndPageNum(Uri uri, int pageNo, int pageSize) {
		Builder builder = uri.buildUpon();
		builder.appendQueryParameter("pageNo", String.valueOf(pageNo));
		builder.appendQueryParameter("pageSize", String.valueOf(pageSize));
		return builder.build();
	}

	/**
	 * Cursor-style counterpart of addPageSizeAndPageNum, where a long id takes the place of the
	 * page number.
	 */
	public static Uri addPageNextIdAndPageSize(Uri uri, long pageNextId, int pageSize) {
		Builder builder = uri.buildUpon();
		builder.appendQueryParameter("pageNextId", String.valueOf(pageNextId));
		builder.appendQueryParameter("pageSize", String.valueOf(pageSize));
		return builder.build();
	}

	/**
	 * Maps true to 1 and false to 0, the numeric flag the follow builders put in their
	 * relationship parameter.
	 */
	private static int booleanToInt(boolean bool) {
		return bool ? 1 : 0;
	}

	public static final String getRegisterIdenCodeUrl() {
		Uri uri = Uri.parse(HOST + "userSms/sendByRegister");
		return uri.toString();
	}

	public static String getResetPwdIdenCodeUrl() {
		Uri uri = Uri.parse(HOST + "userSms/sendByResetPwd");
		return uri.toString();
	}

	public static String getUpdatePwdPwdUrl() {
		Uri uri = Uri.parse(HOST + "user/updatePwd");
		return uri.toString();
	}

	public static String getResetPwdUrl() {
		Uri uri = Uri.parse(HOST + "user/resetPwd");
		return uri.toString();
	}

	public static String getGameCategoryUrl() {
		Uri uri = Uri.parse(HOST + "game/getCategories");
		return uri.toString();
	}

	public static String getGameByCategoryUrl(long categoryId, int pageNo, int pageSize) {
		Uri uri = Uri.parse(HOST + "game/getGamesByCategoryId");
		// Paging comes first, and categoryId is appended after it.
		uri = addPageSizeAndPageNum(uri, pageNo, pageSize);
		Builder builder = uri.buildUpon();
		builder.appendQueryParameter("categoryId", String.valueOf(categoryId));
		return builder.build().toString();
	}

	public static String getAttentionGameUrl() {
		Uri uri = Uri.parse(HOST + "game/follow");
		return uri.toString();
	}

	public static String getFeedsFromGameByUser(String time, int pageNo, int pageSize) {
		Uri uri = Uri.parse(HOST + "note/getFeedsFromGameByUserId");
		uri = addPageSizeAndPageNum(uri, pageNo, pageSize);
		// As in getUserFeedsNoteUrl, a null or empty time is left out, and a present one is
		// appended after the paging pair.
		if (!TextUtils.isEmpty(time)) {
			Builder builder = uri.buildUpon();
			builder.appendQueryParameter("time", String.valueOf(time));
			return builder.build().toString();
		}
		return uri.toString();
	}

	public static String getSTSUrl() {
		Uri uri = Uri.parse(HOST + "sts/get");
		return uri.toString();
	}

	public static String getFollowGamesUrl(long userId, int pageNo, int pageSize) {
		Uri uri = Uri.parse(HOST + "game/getFollows");
		uri = addUserId(uri, userId);
		uri = addPageSizeAndPageNum(uri, pageNo, pageSize);
		return uri.toString();
	}

	/**
	 * Produces the same URL as getSearchTopicUrl: same path and the same parameters in the same
	 * order.
	 */
	public static String getSearchTopUrl(String text, int pageNo, int pageSize) {
		Uri uri = Uri.parse(HOST + "index/queryTopic");
		Builder builder = uri.buildUpon();
		// String.valueOf sends a null text as the literal word null.
		builder.appendQueryParameter("text", String.valueOf(text));
		builder.appendQueryParameter("pageNo", String.valueOf(pageNo));
		builder.appendQueryParameter("pageSize", String.valueOf(pageSize));
		return builder.build().toString();
	}

	public static String getPrireNixPoint() {
		// Uses POINT_HOST rather than HOST, so it follows the report base given to setHost.
		return POINT_HOST + "point/report";
	}

	public static String getCrashUpload() {
		return POINT_HOST + "crash/upload";
	}

	public static String getGameDetailUrl(long gameId) {
		Uri uri = Uri.parse(HOST + "game/get");
		Builder builder = uri.buildUpon();
		builder.appendQueryParameter("gameId", String.valueOf(gameId));
		return builder.build().toString();
	}

	public static String getGamePicUrl() {
		// Built from a fixed site address, not HOST, so setHost does not move it.
		Uri uri = Uri.parse("http://www.appmaker.example/app/game/information.html");
		return uri.toString();
	}

	public static String getClausePolicyUrl() {
		Uri uri = Uri.parse("http://www.appmaker.example/app/polic/index.html");
		return uri.toString();
	}

	public static String getGameGiftWebPageUrl() {
		// A web page path under HOST, so unlike the two fixed pages above it moves with setHost.
		Uri uri = Uri.parse(HOST + "app/gift/introduction.html");
		return uri.toString();
	}

	public static String getSearchUserUrl(String text, int pageNo, int pageSize) {
		Uri uri = Uri.parse(HOST + "index/queryUser");
		Builder builder = uri.buildUpon();
		builder.appendQueryParameter("text", String.valueOf(text));
		builder.appendQueryParameter("pageNo", String.valueOf(pageNo));
		builder.appendQueryParameter("pageSize", String.valueOf(pageSize));
		return builder.build().toString();
	}

	public static String getSearchTopicUrl(String text, int pageNo, int pageSize) {
		Uri uri = Uri.parse(HOST + "index/queryTopic");
		Builder builder = uri.buildUpon();
		builder.appendQueryParameter("text", String.valueOf(text));
		builder.appendQueryParameter("pageNo", String.valueOf(pageNo));
		builder.appendQueryParameter("pageSize", String.valueOf(pageSize));
		return builder.build().toString();
	}

	public static String getSearchNoteUrl(String text, int pageNo, int pageSize) {
		Uri uri = Uri.parse(HOST + "index/queryNote");
		Builder builder = uri.buildUpon();
		builder.appendQueryParameter("text", String.valueOf(text));
		builder.appendQueryParameter("pageNo", String.valueOf(pageNo));
		builder.appendQueryParameter("pageSize", String.valueOf(pageSize));
		return builder.build().toString();
	}

	public static String getSearchGameUrl(String text, int pageNo, int pageSize) {
		Uri uri = Uri.parse(HOST + "index/queryGame");
		Builder builder = uri.buildUpon();
		builder.appendQueryParameter("text", String.valueOf(text));
		builder.appendQueryParameter("pageNo", String.valueOf(pageNo));
		builder.appendQueryParameter("pageSize", String.valueOf(pageSize));
		return builder.build().toString();
	}

	public static String getSearchHotUrl(int count) {
		Uri uri = Uri.parse(HOST + "index/getHotKeyword");
		Builder builder = uri.buildUpon();
		// The count argument is sent under the name limit.
		builder.appendQueryParameter("limit", String.valueOf(count));
		return builder.build().toString();
	}

	/**
	 * 攻略搜索
	 */
	public static String getSearchRaidersUrl(int count, String keyword, int type, int page, String max_id,
			String relatedGame) {
		// Based on GL_HOST instead of HOST, so the result passes shouldSignatureGl's prefix test.
		Uri uri = Uri.parse(GL_HOST + "apiadd/search?");
		Builder builder = uri.buildUpon();
		builder.appendQueryParameter("count", String.valueOf(count));
		builder.appendQueryParameter("keyword", keyword);
		// max_id is sent only from page 2 on. Page 1 gives count, keyword, page, type,
		// relatedGame, while page 2 inserts max_id right after keyword. keyword and max_id go to
		// the builder as passed, but relatedGame goes through String.valueOf.
		if (page > 1) {
			builder.appendQueryParameter("max_id", max_id);
		}
		builder.appendQueryParameter("page", String.valueOf(page));
		builder.appendQueryParameter("type", String.valueOf(type));
		builder.appendQueryParameter("relatedGame", String.valueOf(relatedGame));
		return builder.build().toString();
	}

	public static String getFindSuggestsUrl(String word) {
		Uri uri = Uri.parse(HOST + "index/findSuggests");
		Builder builder = uri.buildUpon();
		builder.appendQueryParameter("word", word);
		return builder.build().toString();
	}

	public static String getFindByContacts(String phoneNums) {
		Uri uri = Uri.parse(HOST + "user/getByContacts");
		Builder builder = uri.buildUpon();
		builder.appendQueryParameter("contacts", phoneNums);
		return builder.build().toString();
	}

	public static String getSinaUids() {
		// A fixed external address, independent of HOST, POINT_HOST and GL_HOST.
		Uri uri = Uri.parse("https://api.weibo.com/2/friendships/friends/ids.json");
		return uri.toString();
	}

	/**
	 * 通过新浪uid查找
	 */
	public static String getFindBySinaUids(String snsType, String uids) {
		Uri uri = Uri.parse(HOST + "user/getBySnsContacts");
		Builder builder = uri.buildUpon();
		builder.appendQueryParameter("snsType", snsType);
		// The whole uids string is sent as one snsUserId value, with any separators inside it
		// percent-encoded by the builder.
		builder.appendQueryParameter("snsUserId", uids);
		return builder.build().toString();
	}

	/**
	 * 邀请第三方亲友
	 */
	public static String getInviteOtherSns(String snsType) {
		Uri uri = Uri.parse(HOST + "invite/inviteOtherSns");
		Builder builder = uri.buildUpon();
		builder.appendQueryParameter("snsType", snsType);
		return builder.build().toString();
	}

	public static String getSummaryRecords(int pageNo, int pageSize) {
		Uri uri = Uri.parse(HOST + "credit/getSummaryRecords");
		Builder builder = uri.buildUpon();
		// The page parameters are written inline rather than through addPageSizeAndPageNum, but
		// the query is the same: pageNo then pageSize.
		builder.appendQueryParameter("pageNo", String.valueOf(pageNo));
		builder.appendQueryParameter("pageSize", String.valueOf(pageSize));
		return builder.build().toString();
	}

	/**
	 * 推荐更多新的
	 */
	public static String getRecommendRaiders(int type, int pageNo, int pageSize, int limit) {
		Uri uri = Uri.parse(HOST + "recommend/getMore");
		Builder builder = uri.buildUpon();
		// Parameters are written in the order type, pageNo, pageSize, limit.
		builder.appendQueryParameter("type", String.valueOf(type));
		builder.appendQueryParameter("pageNo", String.valueOf(pageNo));
		builder.appendQueryParameter("pageSize", String.valueOf(pageSize));
		builder.appendQueryParameter("limit", String.valueOf(limit));
		return builder.build().toString();
	}

	/**
	 * 获取应用配置
	 */
	public static String getAppConfig(String version) {
		Uri uri = Uri.parse(HOST + "appConfig/get");
		Builder builder = uri.buildUpon();
		builder.appendQueryParameter("version", version);
		return builder.build().toString();
	}

	public static String getCurrent() {
		Uri uri = Uri.parse(HOST + "advert/getCurrent");
		return uri.toString();
	}

	public static String getUpdateViewCountUrl(long activityId) {
		Uri uri = Uri.parse(HOST + "activity/updateViewCount");
		return uri.buildUpon().appendQueryParameter("activityId", String.valueOf(activityId)).build().toString();
	}

	public static String getDeleteGameUrl() {
		Uri uri = Uri.parse(HOST + "game/followBatch");
		Builder builder = uri.buildUpon();
		// follow is fixed at 0, the same value booleanToInt gives for false, so the caller cannot
		// choose it.
		builder.appendQueryParameter("follow", String.valueOf(0));
		return builder.build().toString();
	}

	public static String getFollowCountUrl(long userId) {
		Uri uri = Uri.parse(HOST + "user/getFollowsCount");
		Builder builder = uri.buildUpon();
		builder.appendQueryParameter("userId", String.valueOf(userId));
		return builder.build().toString();
	}

	public static String getUpdatePhoneNumUrl() {
		Uri uri = Uri.parse(HOST + "user/updateMobilePhone");
		return uri.toString();
	}

	public static String getFunsCountUrl(long userId) {
		Uri uri = Uri.parse(HOST + "user/getFunsCount");
		Builder builder = uri.buildUpon();
		builder.appendQueryParameter("userId", String.valueOf(userId));
		return builder.build().toString();
	}

	public static String getUserCollectionNotesUrl(long userId, int pageNo, int pageSize) {
		Uri uri = Uri.parse(HOST + "note/getCollectionsByUserId");
		uri = addPageSizeAndPageNum(uri, pageNo, pageSize);
		uri = addUserId(uri, userId);
		return uri.toString();
	}

	public static String getSnsListUrl() {
		Uri uri = Uri.parse(HOST + "user/getSnsList");
		return uri.toString();
	}

	public static String getSnsBindUrl() {
		Uri uri = Uri.parse(HOST + "user/snsBind");
		return uri.toString();
	}

	public static String getUnbindSnsUrl() {
		Uri uri = Uri.parse(HOST + "user/snsUnBind");
		return uri.toString();
	}

	public static String getAppVersionUrl(AppInfo appInfo, DeviceAppInfo dai) {
		Uri uri = Uri.parse(HOST + "appversion/getLatest");
		Builder builder = uri.buildUpon();
		// Reads four device fields from dai and the channel from appInfo. Each getter is called
		// unconditionally, so both arguments must be non-null. The query order is manufacturer,
		// model, os, osVersion, channel.
		builder.appendQueryParameter("manufacturer", dai.getManufacturer()).appendQueryParameter("model", dai.getModel())
				.appendQueryParameter("os", dai.getOs()).appendQueryParameter("osVersion", dai.getOsVersion())
				.appendQueryParameter("channel", appInfo.getChannel());
		return builder.build().toString();
	}

	public static String getRankUrl(String jsonStr) {
		Uri uri = Uri.parse(HOST + "ranking/get");
		// The entire JSON string becomes one rankParams value, percent-encoded by the builder, so
		// braces, quotes and commas survive in the query.
		Builder builder = uri.buildUpon().appendQueryParameter("rankParams", jsonStr);
		return builder.build().toString();
	}

	public static String getRankNoteUrl(int condition, int rankFlag, int limit) {
		Uri uri = Uri.parse(HOST + "ranking/getForNote");
		// limit is appended before rankFlag, not in argument order. getRankUserUrl does the same
		// on its own path.
		return uri.buildUpon().appendQueryParameter("condition", String.valueOf(condition))
				.appendQueryParameter("limit", String.valueOf(limit))
				.appendQueryParameter("rankFlag", String.valueOf(rankFlag)).build().toString();
	}

	public static String getRankUserUrl(int condition, int rankFlag, int limit) {
		Uri uri = Uri.parse(HOST + "ranking/getForUser");
		return uri.buildUpon().appendQueryParameter("condition", String.valueOf(condition))
				.appendQueryParameter("limit", String.valueOf(limit))
				.appendQueryParameter("rankFlag", String.valueOf(rankFlag)).build().toString();
	}

	/**
	 * Joins types and limits in parallel, with a comma between elements but none after the last.
	 * Types {1,2} with limits {5,10} give types=1,2 and limits=5,10, commas percent-encoded.
	 * limits must be at least as long as types, or limits[i] throws
	 * ArrayIndexOutOfBoundsException, and extra limits are ignored. Empty arrays produce two empty
	 * values.
	 */
	public static String getRecommendUrl(int[] types, int[] limits) {
		Uri uri = Uri.parse(HOST + "recommend/getTops");
		Builder builder = uri.buildUpon();
		StringBuilder typeBuilder = new StringBuilder();
		StringBuilder limitBuilder = new StringBuilder();
		for (int i = 0; i < types.length; i++) {
			typeBuilder.append(types[i]);
			limitBuilder.append(limits[i]);
			if (i != types.length - 1) {
				typeBuilder.append(",");
				limitBuilder.append(",");
			}
		}
		builder.appendQueryParameter("types", typeBuilder.toString()).appendQueryParameter("limits",
				limitBuilder.toString());
		return builder.build().toString();
	}

	public static String getBucketDiagramTitle() {
		Uri uri = Uri.parse(HOST + "fightpic/getTitle");
		return uri.toString();
	}

	public static String getBucketDiagramList(int pageNo, int pageSize) {
		Uri uri = Uri.parse(HOST + "fightpic/findFightPics");
		uri = addPageSizeAndPageNum(uri, pageNo, pageSize);
		return uri.toString();
	}

	public static String getMoreRecommendUrl(int type, int pageNo, int pageSize, int limit) {
		Uri uri = Uri.parse(HOST + "recommend/getMore");
		// Same path as getRecommendRaiders, but paging comes first here, then type and limit,
		// whereas that method writes type first.
		uri = addPageSizeAndPageNum(uri, pageNo, pageSize);
		Builder builder = uri.buildUpon();
		builder.appendQueryParameter("type", String.valueOf(type));
		builder.appendQueryParameter("limit", String.valueOf(limit));
		return builder.build().toString();
	}

	public static String getGamesByVersionUrl(String version) {
		Uri uri = Uri.parse(HOST + "game/getGamesByVersion");
		// Only null omits version. An empty string is still appended as version=, unlike the
		// TextUtils.isEmpty checks used for time elsewhere.
		if (version != null) {
			uri = uri.buildUpon().appendQueryParameter("version", version).build();
		}
		return uri.toString();
	}

	public static String getCollectionNoteCountUrl(long userId) {
		Uri uri = Uri.parse(HOST + "note/getCollectionCountByUserId");
		uri = addUserId(uri, userId);
		return uri.toString();
	}

	public static String getGameGiftUrl(long gameId) {
		Uri uri = Uri.parse(HOST + "gift/get");
		return uri.buildUpon().appendQueryParameter("gameId", String.valueOf(gameId)).build().toString();
	}

	public static String getGiftCodeUrl(long giftId) {
		Uri uri = Uri.parse(HOST + "gift/receiveCode");
		return uri.buildUpon().appendQueryParameter("giftId", String.valueOf(giftId)).build().toString();
	}

	public static String getNoteCollectionCount(long noteId) {
		Uri uri = Uri.parse(HOST + "note/getCollectionCountByNoteId");
		return uri.buildUpon().appendQueryParameter("noteId", String.valueOf(noteId)).build().toString();
	}

	public static String getGameNoteUrl(long gimeId, long pageNextId, int pageSize) {
		Uri uri = Uri.parse(HOST + "note/getNotesByGameId");
		Builder builder = uri.buildUpon();
		builder.appendQueryParameter("gameId", String.valueOf(gimeId));
		// gameId is added and the Uri rebuilt before the cursor pair is appended, so the query
		// reads gameId, pageNextId, pageSize.
		uri = addPageNextIdAndPageSize(builder.build(), pageNextId, pageSize);
		return uri.toString();
	}

	public static String getLastExchangePm(int pageNo, int pageSize) {
		Uri uri = Uri.parse(HOST + "pm/findMoreLastExchangesByUserId");
		uri = addPageSizeAndPageNum(uri, pageNo, pageSize);
		return uri.toString();
	}

	public static String getUserConfigUrl() {
		Uri uri = Uri.parse(HOST + "userConfigure/get");
		return uri.toString();
	}

	public static String getUpdateConfigure(String type, int value) {
		Uri uri = Uri.parse(HOST + "userConfigure/updateState");
		Builder builder = uri.buildUpon().appendQueryParameter("type", String.valueOf(type))
				.appendQueryParameter("value", String.valueOf(value));
		return builder.build().toString();
	}

	public static String getUpdateAtUrl() {
		Uri uri = Uri.parse(HOST + "userConfigure/updateAt");
		return uri.toString();
	}

	public static final String getBindIdenCodeUrl() {
		Uri uri = Uri.parse(HOST + "userSms/sendByUpdateMobilePhone");
		return uri.toString();
	}

	public static String getAllCountUrl(long userId) {
		Uri uri = Uri.parse(HOST + "user/getAllCount");
		uri = addUserId(uri, userId);
		return uri.toString();
	}

	public static String getUnReadCountUrl() {
		Uri uri = Uri.parse(HOST + "pm/getUnReadCount");
		return uri.toString();
	}

	public static String getFollowTopicUrl(long userId, int pageNo, int pageSize) {
		Uri uri = Uri.parse(HOST + "topic/getFollows");
		uri = addUserId(uri, userId);
		uri = addPageSizeAndPageNum(uri, pageNo, pageSize);
		return uri.toString();
	}

	public static String getAddOrCancleFollowTopicUrl(long topicId, int follow) {
		Uri uri = Uri.parse(HOST + "topic/follow");
		Builder builder = uri.buildUpon().appendQueryParameter("topicId", String.valueOf(topicId))
				.appendQueryParameter("follow", String.valueOf(follow));
		return builder.build().toString();
	}

	/**
	 * Cursor-paged overload. The other two take an int page number, so a call whose second
	 * argument is an int picks a page-number overload instead. getNoteByTopicIdUrl(5L, 0, 20, 1)
	 * resolves to the int version, so pass a long cursor such as 0L to reach this one.
	 */
	public static String getNoteByTopicIdUrl(long topicId, long pageNextId, int pageSize, int type) {
		Uri uri = Uri.parse(HOST + "note/getNotesByTopicId");
		// The cursor pair goes first, then topicId and type, giving pageNextId, pageSize, topicId,
		// type.
		Builder builder = addPageNextIdAndPageSize(uri, pageNextId, pageSize).buildUpon().appendQueryParameter(
				"topicId", String.valueOf(topicId));
		builder.appendQueryParameter("type", String.valueOf(type));
		return builder.build().toString();
	}

	/**
	 * Page-number overload without type: pageNo, pageSize, topicId.
	 */
	public static String getNoteByTopicIdUrl(long topicId, int pageNo, int pageSize) {
		Uri uri = Uri.parse(HOST + "note/getNotesByTopicId");
		Builder builder = addPageSizeAndPageNum(uri, pageNo, pageSize).buildUpon().appendQueryParameter("topicId",
				String.valueOf(topicId));
		return builder.build().toString();
	}

	public static String getNoteByTopicIdUrl(long topicId, int pageNo, int pageSize, int type) {
		Uri uri = Uri.parse(HOST + "note/getNotesByTopicId");
		Builder builder = addPageSizeAndPageNum(uri, pageNo, pageSize).buildUpon().appendQueryParameter("topicId",
				String.valueOf(topicId));
		builder.appendQueryParameter("type", String.valueOf(type));
		return builder.build().toString();
	}

	/**
	 * Id overload. The String overload below queries by name on a different path.
	 */
	public static String getTopicDetailUrl(long topicId) {
		Uri uri = Uri.parse(HOST + "topic/get");
		Builder builder = uri.buildUpon().appendQueryParameter("topicId", String.valueOf(topicId));
		return builder.build().toString();
	}

	/*
	 * 通过话题name查询话题
	 */
	public static String getTopicDetailUrl(String topicName) {
		// The name is sent as the topic parameter and percent-encoded, so it may contain spaces or
		// non-ASCII text.
		Uri uri = Uri.parse(HOST + "topic/getByName");
		Builder builder = uri.buildUpon().appendQueryParameter("topic", topicName);
		return builder.build().toString();
	}

	public static String getFeedBackUrl(String content) {
		Uri uri = Uri.parse(HOST + "feedback/post");
		Builder builder = uri.buildUpon().appendQueryParameter("content", String.valueOf(content));
		return builder.build().toString();
	}

	public static String getShareInfoUrl(long noteId, String shareTo, int type) {
		Uri uri = Uri.parse(HOST + "share/share");
		// noteId is sent under the name objectId, followed by shareTo and type.
		Builder builder = uri.buildUpon().appendQueryParameter("objectId", String.valueOf(noteId))
				.appendQueryParameter("shareTo", shareTo).appendQueryParameter("type", String.valueOf(type));
		return builder.build().toString();
	}

	public static String getPmByIdUrl(long pmId) {
		Uri uri = Uri.parse(HOST + "pm/readByPmId");
		Builder builder = uri.buildUpon().appendQueryParameter("pmId", String.valueOf(pmId));
		return builder.build().toString();
	}

	/**
	 * 设备加入接口地址
	 */
	public static String getJoinUrl() {
		// Raw concatenation whose path ends in user/join, the suffix shouldSignatureWithDeviceId
		// matches.
		return HOST + "user/join";
	}

	/**
	 * 去获取系统时间
	 */
	public static String getSysTimeUrl() {
		// Raw concatenation whose path ends in sys/timestamp, the one suffix shouldSignature
		// excludes.
		return HOST + "sys/timestamp";
	}

	/**
	 * 除获取系统时间的接口外，其余路径都需要签名
	 */
	public static boolean shouldSignature(String url) {
		boolean isHostUrl = false;
		Uri uri = Uri.parse(url);
		String path = uri.getPath();
		// This is a suffix test on the path only, ignoring host and query. A path ending in
		// sys/timestamp returns false and one ending in user/login returns true. A URL that parses
		// with no path also returns false, so it is treated like the timestamp call.
		if (path != null && !path.endsWith("sys/timestamp")) {
			isHostUrl = true;
		}
		return isHostUrl;
	}

	/**
	 * 只有 user/join 接口需要带上 deviceId 签名
	 */
	public static boolean shouldSignatureWithDeviceId(String url) {
		boolean isHostUrl = false;
		Uri uri = Uri.parse(url);
		String path = uri.getPath();
		// Also a suffix match on the path alone, so the host is not checked and a query string
		// does not interfere. getJoinUrl() yields true, getLoginUrl() yields false, and a null
		// path yields false.
		if (path != null && path.endsWith("user/join")) {
			isHostUrl = true;
		}
		return isHostUrl;
	}

	public static boolean shouldSignatureGl(String url) {
		// A plain string prefix test against GL_HOST. URLs built from GL_HOST keep it as their
		// leading text and match, while a null url returns false.
		if (url != null && url.startsWith(GL_HOST)) {
			return true;
		}
		return false;
	}

	public static String getSearchGame() {
		// A bare search path with no query, unlike getSearchGameUrl, which adds text and paging to
		// the same path.
		return HOST + "index/queryGame";
	}

	public static String getGameFollowCountUrl() {
		Uri uri = Uri.parse(HOST + "game/getGamesFollowCount");
		return uri.toString();
	}

	public static boolean shouldSyncHost() {
		// TextUtils.isEmpty treats null and "" alike, so passing either for one base to setHost
		// makes this return true.
		if (TextUtils.isEmpty(HOST) || TextUtils.isEmpty(POINT_HOST)) {
			return true;
		}
		return false;
	}

	public static String getProtalHost() {
		return HOST_PROTAL;
	}

	/**
	 * Replaces both bases together, storing the values as given and without synchronization.
	 * Builders read the fields when called, so URLs built earlier keep the old base. New values
	 * need a trailing slash, because builders append paths such as user/login directly.
	 */
	public static void setHost(String hostStr, String pointStr) {
		HOST = hostStr;
		POINT_HOST = pointStr;
	}

	public static String getClearPmUrl() {
		Uri uri = Uri.parse(HOST + "/pm/clean");
		return uri.toString();
	}

	public static String getBannerUrl() {
		Uri uri = Uri.parse(HOST + "/banner/getBanners");
		return uri.toString();
	}

	public static String getReadDynamicUrl(long dynamicId) {
		Uri uri = Uri.parse(HOST + "/dynamic/read");
		// dynamicId is the only query parameter.
		Builder builder = uri.buildUpon().appendQueryParameter("dynamicId", String.valueOf(dynamicId));
		return builder.build().toString();
	}

	public static String getReadCleanUrl() {
		Uri uri = Uri.parse(HOST + "/dynamic/readClean");
		return uri.toString();
	}

	public static String getGlListUrl(long id) {
		Uri uri = Uri.parse(GL_HOST + "/apiadd/gl/juhe_page/");
		// Adds gameId to a path under GL_HOST, so shouldSignatureGl matches the result.
		Builder builder = uri.buildUpon().appendQueryParameter("gameId", String.valueOf(id));
		return builder.build().toString();
	}

	public static String getGlClassListUrl(String ClassId, int pageNum, int pageSize, String maxId) {
		Uri uri = Uri.parse(GL_HOST + "/apiadd/gl/list_info");
		Builder builder = uri.buildUpon().appendQueryParameter("ClassId", String.valueOf(ClassId))
				.appendQueryParameter("page", String.valueOf(pageNum)).appendQueryParameter("count", String.valueOf(pageSize));
		// max_id is added only from page 2 onward, after ClassId, page and count. String.valueOf
		// turns a null ClassId into the text null.
		if (pageNum > 1) {
			builder.appendQueryParameter("max_id", maxId);
		}
		return builder.build().toString();
	}

	public static String getGlDetailUrl(String glId) {
		Uri uri = Uri.parse(GL_HOST + "/apiadd/gl/detail_info");
		// The guide id is sent under the parameter name newsid, as passed.
		Builder builder = uri.buildUpon().appendQueryParameter("newsid", glId);
		return builder.toString();
	}
}
