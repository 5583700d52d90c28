/*
 * Sends the app's HTTP requests through the xUtils library and delivers the results, along with
 * resolving the server hosts and downloading files. Asynchronous get/post calls first check that
 * the network is usable, then sign the URL and send it. The JSON body is parsed on a new thread
 * into the caller's class, and the result goes through mHandler to the main looper. There the
 * bean's own status decides between onSuccess and onFailed. Transport errors and parse errors both
 * go through handException, which maps codes to toast messages or invalidates the token. Blocking
 * variants return the raw ResponseStream instead, and syncHost sets CommonUrl's hosts from
 * preferences, a cached file or a download.
 */
package com.valrono.prirenix.utlis.http;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.ResponseStream;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest.HttpMethod;
import com.lidroid.xutils.util.IOUtils;
import com.valrono.prirenix.PrireNixApp;
import com.valrono.prirenix.R;
import com.valrono.prirenix.account.AccountManager;
import com.valrono.prirenix.bean.CommonBean;
import com.valrono.prirenix.bean.gl.GlCommonBean;
import com.valrono.prirenix.bean.host.ChannelHost;
import com.valrono.prirenix.bean.host.HostBean;
import com.valrono.prirenix.bean.host.VersionHost;
import com.valrono.prirenix.device.AppInfo;
import com.valrono.prirenix.utlis.CommonUrl;
import com.valrono.prirenix.utlis.CommonUtils;
import com.valrono.prirenix.utlis.Log;
import com.valrono.prirenix.utlis.PreferenceUtils;
import com.valrono.prirenix.utlis.ToastUtils;
import com.valrono.prirenix.utlis.storage.FileUtils;
import com.valrono.prirenix.utlis.storage.StorageInfo;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;

public class ClientUtils {
	/**
	 * Name of the file in the temp directory that caches the host JSON between syncHost calls.
	 */
	private static final String HOST_NAME = "host";
	/**
	 * Message.what values passed from JsonTask to mHandler; they only need to differ from each
	 * other.
	 */
	private static final int SUCCESS = 0;
	private static final int FAILED = 1;
	/**
	 * Shared by every asynchronous request; the blocking doRequest builds its own helper per call
	 * instead.
	 */
	private static SignatureHelper signatureHelper = new SignatureHelper();
	/**
	 * 回调数据处理器
	 */
	private static Handler mHandler = new Handler(Looper.getMainLooper()) {

		// Runs on the main looper, so every RequestCallback outcome of an asynchronous request
		// reaches the caller on the main thread, whichever thread the JSON was parsed on.
		@SuppressWarnings({ "unchecked", "rawtypes" })
		@Override
		public void handleMessage(Message msg) {
			int what = msg.what;
			TaskData taskData = (TaskData) msg.obj;
			switch (what) {
			case SUCCESS:
				handSuccessResult(taskData);
				break;
			case FAILED:
				// A JSON parse failure from JsonTask is reported as CODE_DATA_FORMAT_ERROR with the
				// generic data-format message, through the same path as network errors.
				String message = taskData.context.getString(R.string.data_format_error);
				HttpException e = new HttpException(HttpCode.CODE_DATA_FORMAT_ERROR, taskData.e);
				handException(taskData.context, e, taskData.callabck, message);
				break;
			}
		}
	};

	/**
	 * The overloads without a Context use the application instance PrireNixApp.INSATNCE. Every
	 * overload ends in checkDoRequest, and a missing params argument is passed on as null.
	 */
	public static <T> void get(String url, RequestCallback<T> callabck, Class<T> tClass) {
		Context context = PrireNixApp.INSATNCE;
		checkDoRequest(context, HttpMethod.GET, url, null, callabck, tClass);
	}

	public static <T> void get(Context context, String url, RequestCallback<T> callabck, Class<T> tClass) {
		checkDoRequest(context, HttpMethod.GET, url, null, callabck, tClass);
	}

	public static <T> void post(String url, RequestCallback<T> callabck, Class<T> tClass) {
		Context context = PrireNixApp.INSATNCE;
		checkDoRequest(context, HttpMethod.POST, url, null, callabck, tClass);
	}

	public static <T> void post(Context context, String url, RequestCallback<T> callabck, Class<T> tClass) {
		checkDoRequest(context, HttpMethod.POST, url, null, callabck, tClass);
	}

	public static <T> void post(String url, RequestParams params, RequestCallback<T> callabck, Class<T> tClass) {
		Context context = PrireNixApp.INSATNCE;
		checkDoRequest(context, HttpMethod.POST, url, params, callabck, tClass);
	}

	public static <T> void post(Context context, String url, RequestParams params, RequestCallback<T> callabck,
			Class<T> tClass) {
		checkDoRequest(context, HttpMethod.POST, url, params, callabck, tClass);
	}

	/**
	 * The synchronous calls block the calling thread until the response or an exception arrives.
	 * They skip the network check and host check that the asynchronous path makes.
	 */
	public static ResponseStream postSync(String url, RequestParams params) {
		return doRequest(HttpMethod.POST, url, params);
	}

	public static ResponseStream getSync(String url) {
		return doRequest(HttpMethod.GET, url, null);
	}

	public static ResponseStream postSync(String url) {
		return doRequest(HttpMethod.POST, url, null);
	}

	/**
	 * Blocking variant: runs on the caller's thread and returns null when the request throws, so
	 * callers must check for null. The stream of an answer other than 200 is closed here, so
	 * callers read only a 200.
	 */
	private static ResponseStream doRequest(HttpMethod method, String url, RequestParams params) {
		Log.i("ClientUtils", "===doRequest===url is :" + url);
		// A fresh helper is used here, unlike the static signatureHelper shared by the
		// asynchronous path.
		SignatureHelper helper = new SignatureHelper();
		String signatureUrl = helper.signatureSync(url);
		Log.i("ClientUtils", "===doRequest===signatureUrl is :" + signatureUrl);
		HttpUtils httpUtils = getHttpUtils();
		ResponseStream responseStream = null;
		try {
			if (params == null) {
				responseStream = httpUtils.sendSync(method, signatureUrl);
			} else {
				responseStream = httpUtils.sendSync(method, signatureUrl,params);
			}
		} catch (HttpException e) {
			Log.i("ClientUtils", "===doRequest===exception :" + e.getExceptionCode(), e);
		} catch (Exception e) {
			Log.i("ClientUtils", "===doRequest===exception :", e);
		}
		if (responseStream != null && responseStream.getStatusCode() != 200) {
			IOUtils.closeQuietly(responseStream.getBaseStream());
		}
		return responseStream;
	}
	
	private static boolean isNetWorkCanUse(Context context) {
		return CommonUtils.isNetworkCanUse(context);
	}

	/**
	 * With no usable network, no request is sent and the callback gets code -1 with the
	 * network-instability string at once. A null callback makes that case silent.
	 */
	private static <T> void checkDoRequest(Context context, HttpMethod method, String url, RequestParams params,
			RequestCallback<T> callabck, Class<T> tClass) {
		if (!isNetWorkCanUse(context)) {
			if (callabck != null)
				callabck.onFailed(-1, context.getResources().getString(R.string.network_instability));
		} else {
			doRequest(context, method, url, params, callabck, tClass);
		}
	}

	private static <T> void doRequest(final Context context, HttpMethod method, String url, RequestParams params,
			final RequestCallback<T> callabck, final Class<T> tClass) {
		// When the URL has no host, this only reloads CommonUrl's hosts from preferences. The url
		// signed and sent below is still the one passed in.
		checkHost(url);
		Log.i("ClientUtils", "===doRequest===url is :" + url);
		// The library callbacks keep the application context rather than whatever Context the
		// caller passed.
		final Context mContext = context.getApplicationContext();
		String signatureUrl = signatureHelper.signatureSync(url);
		Log.i("ClientUtils", "===doRequest===signatureUrl is :" + signatureUrl);
		HttpUtils httpUtils = getHttpUtils();

		// Both branches differ only in whether params are sent. Success goes to handResult and
		// failure to handException in each.
		if (params == null) {
			httpUtils.send(method, signatureUrl, new RequestCallBack<String>() {

				@Override
				public void onSuccess(ResponseInfo<String> responseInfo) {
					handResult(mContext, responseInfo, callabck, tClass);
				}

				@Override
				public void onFailure(HttpException e, String strMsg) {
					handException(mContext, e, callabck, strMsg);
				}

			});
		} else {
			httpUtils.send(method, signatureUrl, params, new RequestCallBack<String>() {

				@Override
				public void onSuccess(ResponseInfo<String> responseInfo) {
					handResult(mContext, responseInfo, callabck, tClass);
				}

				@Override
				public void onFailure(HttpException e, String strMsg) {
					handException(mContext, e, callabck, strMsg);
				}

			});

		}
	}

	private static void checkHost(String url) {
		Uri uri = Uri.parse(url);
		String host = uri.getHost();
		if (TextUtils.isEmpty(host)) {
			initHostInPref();
		}
	}

	/**
	 * Parsing is moved off the calling thread by starting one new Thread per response. The
	 * callback fires later, when JsonTask's message reaches mHandler.
	 */
	public static <T> void handResult(Context context, ResponseInfo<String> responseInfo, RequestCallback<T> callabck,
			Class<T> tClass) {
		Log.i("ClientUtils", "========client========handResult=========" + responseInfo.result);
		Log.json("ClientUtils", responseInfo.result);
		JsonTask<T> jTask = new JsonTask<T>(context, responseInfo.result, callabck, tClass);
		new Thread(jTask).start();
	}

	/**
	 * A null callback means nothing happens at all, not even a toast. Code 400 only invalidates
	 * the token and never calls the callback.
	 */
	public static <T> void handException(Context context, HttpException e, RequestCallback<T> callabck, String strMsg) {
		if (callabck != null) {
			int excepCode = e.getExceptionCode();
			if (excepCode == 400) {
				tokenInvalid();
			} else {
				String msg = strMsg;
				// CODE_HAS_SENSITIVE_WORD puts the server's text into the sensitive-word message; other codes
				// use the mapped HttpCode text.
				if (excepCode == HttpCode.CODE_HAS_SENSITIVE_WORD) {
					msg = context.getResources().getString(R.string.has_sensitive_word, msg);
				} else {
					msg = HttpCode.getMsg(excepCode);
				}
				// A non-empty mapped message is toasted here and the callback then gets an empty
				// string, so the text is not shown twice. When the mapped message is empty, the
				// callback gets the library's original strMsg and no toast appears.
				if (!TextUtils.isEmpty(msg)) {
					ToastUtils.showFail(msg);
					msg = "";
				} else {
					msg = strMsg;
				}
				callabck.onFailed(excepCode, msg);
			}
		}
	}

	/**
	 * A new HttpUtils is built and configured by ConfigHttp for each request, so no client
	 * instance is shared between calls.
	 */
	private static HttpUtils getHttpUtils() {
		HttpUtils httpUtils = new HttpUtils();
		ConfigHttp.config(httpUtils);
		return httpUtils;
	}

	/**
	 * fastjson throws on malformed JSON; JsonTask.run catches that and reports it as FAILED.
	 */
	private static <T> T convertToObject(String jsonStr, Class<T> tClass) {
		return JSON.parseObject(jsonStr, tClass);
	}

	/**
	 * Two bean families are recognised: a CommonBean succeeds when getSuccess() is "1", and a
	 * GlCommonBean succeeds when getResult() is 200. A null parse result or any other type leaves
	 * the callback uncalled.
	 */
	private static <T> void handSuccessResult(TaskData<T> t) {
		RequestCallback<T> back = t.callabck;
		if (back != null) {
			T t1 = t.t;
			if (t1 != null && t1 instanceof CommonBean) {
				CommonBean bean = (CommonBean) t1;
				if ("1".equals(bean.getSuccess())) {
					back.onSuccess(t1);
				} else {
					String message = null;
					int code = HttpCode.getIntCode(bean.getCode());
					// Codes 4001 and 400 both invalidate the token, and only 400 also clears the
					// stored user info. Neither calls onFailed, so the caller gets no answer for
					// these codes.
					if (code == 4001 || code == 400) {
						tokenInvalid();
						if (code == 400)
							clearSignatureInfo();
					} else {
						// Unlike handException, the mapped message is both toasted and passed to
						// onFailed. Only when it is empty does the server's own message go to the
						// callback.
						message = HttpCode.getMsg(code);
						if (!TextUtils.isEmpty(message)) {
							ToastUtils.showFail(message);
						} else {
							message = bean.getMessage();
						}
						back.onFailed(code, message);
					}
				}
			} else if (t1 != null && t1 instanceof GlCommonBean) {
				GlCommonBean bean = (GlCommonBean) t1;
				if (200 == bean.getResult()) {
					back.onSuccess(t1);
				} else {
					// GlCommonBean failures pass the raw result code and server message on, with
					// no toast and no token handling.
					back.onFailed(bean.getResult(), bean.getMessage());
				}
			}
		}
	}

	private static void tokenInvalid() {
		PrireNixApp.INSATNCE.tokenInvalid();
	}

	private static void clearSignatureInfo() {
		AccountManager.getInsatnce().clearUserInfo();
	}

	/**
	 * Delegates entirely to HttpManager's clear.
	 */
	public static void clearRequest() {
		HttpManager.getInstance().clear();
	}

	/**
	 * Tries three sources in order: saved preferences, then the cached host file, then a download
	 * from the portal host. The download happens only when the file is missing or unreadable. For
	 * example, if the preferences are empty and the file is absent, the JSON is downloaded and
	 * cached. If the cached file exists but has no entry for this version, setHost returns false
	 * and no download is tried.
	 */
	public static boolean syncHost() {
		boolean flag = false;
		flag = initHostInPref();
		if (!flag) {
			StorageInfo storageInfo = FileUtils.getTempFile();
			File hostFile = new File(storageInfo.getFile(), HOST_NAME);
			HostBean hostBean = getHostBean(hostFile);
			if (hostBean == null) {
				hostBean = downLoadHostFile(hostFile);
			}
			if (hostBean != null) {
				flag = setHost(hostBean);
			} else {
				flag = false;
			}
		}
		return flag;
	}

	/**
	 * Both hosts must be non-empty; if either is empty, CommonUrl is left untouched and false is
	 * returned.
	 */
	private static boolean initHostInPref() {
		boolean flag = false;
		Context context = PrireNixApp.INSATNCE;
		String appHost = PreferenceUtils.getAppHost(context);
		String pointHost = PreferenceUtils.getPointHost(context);
		if (!TextUtils.isEmpty(appHost) && !TextUtils.isEmpty(pointHost)) {
			CommonUrl.setHost(appHost, pointHost);
			flag = true;
		}
		return flag;
	}

	/**
	 * Lines are joined without separators, which still gives valid JSON for a pretty-printed file.
	 * The result is null for a missing file, empty content or any read or parse exception.
	 */
	private static HostBean getHostBean(File file) {
		if (!file.exists()) {
			return null;
		}
		FileReader reader = null;
		BufferedReader br = null;
		HostBean bean = null;
		try {
			reader = new FileReader(file);
			br = new BufferedReader(reader);
			StringBuilder builder = new StringBuilder();
			String str;
			while ((str = br.readLine()) != null) {
				builder.append(str);
			}
			String jsonStr = builder.toString();
			if (!TextUtils.isEmpty(jsonStr)) {
				bean = JSON.parseObject(jsonStr, HostBean.class);
			}
		} catch (Exception e) {
			Log.i("ClientUtils", "sync host failed!", e);
		} finally {
			if (br != null) {
				try {
					br.close();
				} catch (IOException e) {
				}
			}
			if (reader != null) {
				try {
					reader.close();
				} catch (IOException e) {
				}
			}
		}
		return bean;
	}

	private static HostBean downLoadHostFile(File file) {
		InputStream is = null;
		ByteArrayOutputStream byteArrayOutputStream = null;
		FileWriter writer = null;
		BufferedWriter bw = null;
		HostBean bean = null;
		try {
			HttpUtils httpUtils = getHttpUtils();
			ResponseStream stream = httpUtils.sendSync(HttpMethod.GET, CommonUrl.getProtalHost());
			is = stream.getBaseStream();
			// Only a 200 answer is read. The body is decoded as UTF-8 and parsed before the file
			// is written, so a parse exception leaves the cache unwritten and returns null.
			if (stream.getStatusCode() == 200) {
				if (is != null) {
					byteArrayOutputStream = new ByteArrayOutputStream();
					byte[] buffer = new byte[1024 * 4];
					int len;
					while ((len = is.read(buffer)) > 0) {
						byteArrayOutputStream.write(buffer, 0, len);
					}
					String jsonStr = new String(byteArrayOutputStream.toByteArray(), "UTF-8");
					bean = JSON.parseObject(jsonStr, HostBean.class);
					// FileWriter replaces the whole cache file with the raw JSON, which
					// getHostBean reads on the next syncHost.
					writer = new FileWriter(file);
					bw = new BufferedWriter(writer);
					bw.write(jsonStr, 0, jsonStr.length());
					bw.flush();
				}
			}
		} catch (Exception e) {
			Log.i("ClientUtils", "download host failed!", e);
			bean = null;
		} finally {
			if (is != null) {
				try {
					is.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			if (byteArrayOutputStream != null) {
				try {
					byteArrayOutputStream.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			if (writer != null) {
				try {
					writer.close();
				} catch (IOException e) {
				}
			}
			if (bw != null) {
				try {
					bw.close();
				} catch (IOException e) {
				}
			}
		}
		return bean;
	}

	/**
	 * Only the first VersionHost whose appVersion equals the installed versionCode is used. For
	 * example, with versionCode 12 and entries for 11 and 12, the entry for 12 is chosen. The
	 * hosts go to CommonUrl and to preferences, so the next initHostInPref succeeds. With no
	 * matching entry, false is returned and nothing changes.
	 */
	private static boolean setHost(HostBean hostBean) {
		boolean flag = false;
		AppInfo appInfo = AppInfo.getAppInfo(PrireNixApp.INSATNCE);
		int version = appInfo.getVersionCode();
		String channel = appInfo.getChannel();
		List<VersionHost> vhList = hostBean.getList();
		for (int i = 0; i < vhList.size(); i++) {
			VersionHost host = vhList.get(i);
			int vhVersion = host.getAppVersion();
			if (version == vhVersion) {
				String appHost;
				String pointHost;
				// An empty channel uses the default host; otherwise the channel-specific entry is
				// looked up, and the default host is used when that entry is missing.
				if (TextUtils.isEmpty(channel)) {
					ChannelHost channelHost = host.getDefaultHost();
					appHost = channelHost.getDataApi();
					pointHost = channelHost.getReportApi();
				} else {
					ChannelHost channelHost = host.getChannels().get(channel);
					if (channelHost == null) {
						channelHost = host.getDefaultHost();
					}
					appHost = channelHost.getDataApi();
					pointHost = channelHost.getReportApi();
				}
				CommonUrl.setHost(appHost, pointHost);
				PreferenceUtils.setAppHost(PrireNixApp.INSATNCE, appHost);
				PreferenceUtils.setPointHost(PrireNixApp.INSATNCE, pointHost);
				flag = true;
				break;
			}
		}
		return flag;
	}

	@SuppressWarnings("unused")
	private static void postMangeReuqest() {
		if (CommonUrl.shouldSyncHost()) {
			HttpTask task = HttpManager.getInstance().removeTask();
			task.getCallback().onFailed(-1, "");
		}
	}

	public static void downLoadFile(final String fileLink, final RequestCallback<File> callback) {
		String target = getStorePath(fileLink);
		downLoadFile(fileLink, target, callback);
	}

	public static void downLoadFile(final String fileLink, String target, final RequestCallback<File> callback) {
		HttpUtils httpUtils = getHttpUtils();
		// Adapts the library's file callback to RequestCallback. A success with no result file is
		// turned into onFailed(-1, "unknown error!").
		RequestCallBack<File> fileRequestCallback = new RequestCallBack<File>() {

			@Override
			public void onSuccess(ResponseInfo<File> responseInfo) {
				if (responseInfo != null && responseInfo.result != null) {
					callback.onSuccess(responseInfo.result);
				} else {
					callback.onFailed(-1, "unknown error!");
				}
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				callback.onFailed(error.getExceptionCode(), msg);
			}

			@Override
			public void onStart() {
				callback.onStart();
			}

			@Override
			public void onLoading(long total, long current, boolean isUploading) {
				callback.onLoading(total, current, isUploading);
			}
		};
		// Copies the caller's rate onto the library callback, at least 200 because of getRate's
		// clamp, together with its request URL and tag.
		fileRequestCallback.setRate(callback.getRate());
		fileRequestCallback.setRequestUrl(callback.getRequestUrl());
		fileRequestCallback.setUserTag(callback.getUserTag());
		httpUtils.download(fileLink, target, fileRequestCallback);
	}

	private static String getStorePath(String link) {
		File file = FileUtils.getDownloadPath().getFile();
		return file.getPath() + ClientUtils.splitLink(link);
	}

	/**
	 * The substring keeps the leading slash, so it can be appended straight to a directory path;
	 * "a/b/c.txt" gives "/c.txt".
	 */
	private static String splitLink(String link) {
		int index = link.lastIndexOf("/");
		return link.substring(index, link.length());
	}

	/**
	 * Runs on its own thread and posts exactly one message to mHandler: SUCCESS with the parsed
	 * object, or FAILED with the exception.
	 */
	static class JsonTask<T> implements Runnable {
		String jsonStr;
		Class<T> tClass;
		RequestCallback<T> callabck;
		Context context;

		JsonTask(Context context, String jsonStr, RequestCallback<T> callabck, Class<T> tClass) {
			this.jsonStr = jsonStr;
			this.tClass = tClass;
			this.callabck = callabck;
			this.context = context;
		}

		@Override
		public void run() {
			try {
				T t = convertToObject(jsonStr, tClass);
				Message message = Message.obtain();
				message.obj = new TaskData<T>(context, callabck, t, null);
				message.what = SUCCESS;
				mHandler.sendMessage(message);
			} catch (Exception e) {
				Message message = Message.obtain();
				message.obj = new TaskData<T>(context, callabck, null, e);
				message.what = FAILED;
				mHandler.sendMessage(message);
			}
		}
	}

	/**
	 * Carries either the parsed value t (success) or the throwable e (failure) to mHandler, along
	 * with the callback and the context used for resources.
	 */
	static class TaskData<T> {
		RequestCallback<T> callabck;
		T t;
		Throwable e;
		Context context;

		TaskData(Context context, RequestCallback<T> callabck, T t, Throwable e) {
			this.callabck = callabck;
			this.t = t;
			this.context = context;
			this.e = e;
		}
	}

	/**
	 * Callers subclass this to receive outcomes. The rate defaults to 1000, and getRate never
	 * returns less than 200: a rate of 50 reads back as 200. In this class, onStart and onLoading
	 * are called only by downLoadFile.
	 */
	public static abstract class RequestCallback<T> {
		private final static int MIN_RATE = 200;
		private final static int DEFAULT_RATE = 1000;
		private int rate = DEFAULT_RATE;
		private String requestUrl;

		protected Object userTag;

		public RequestCallback() {

		}

		public RequestCallback(int rate) {
			this.rate = rate;
		}

		public RequestCallback(Object userTag) {
			this.userTag = userTag;
		}

		public RequestCallback(int rate, Object userTag) {
			this.rate = rate;
			this.userTag = userTag;
		}

		public final int getRate() {
			return rate >= MIN_RATE ? rate : MIN_RATE;
		}

		public final void setRate(int rate) {
			this.rate = rate;
		}

		public Object getUserTag() {
			return userTag;
		}

		public void setUserTag(Object userTag) {
			this.userTag = userTag;
		}

		public final String getRequestUrl() {
			return requestUrl;
		}

		public final void setRequestUrl(String requestUrl) {
			this.requestUrl = requestUrl;
		}

		public void onStart() {
		}

		public void onLoading(long total, long current, boolean isUploading) {
		}

		public abstract void onSuccess(T t);

		public abstract void onFailed(int code, String strMsg);
	}
}
