/*
 * Turns a request url into the url actually sent, by appending query parameters and, for urls
 * CommonUrl marks for signing, a signature. Each path parses the url with android.net.Uri, appends
 * through a Uri.Builder and returns its string form. Urls outside signing only get deviceType and
 * appVersion. Urls CommonUrl routes to the GL scheme get an MD5 sign over their query values. The
 * rest get nonce, timestamp, usually loginUserId, and an HmacSHA1 signature keyed by the account
 * token. Every path reads the url from the shared field rather than a parameter.
 */
package com.valrono.prirenix.utlis.http;

import android.content.Context;
import android.net.Uri;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Base64;

import com.valrono.prirenix.PrireNixApp;
import com.valrono.prirenix.account.AccountManager;
import com.valrono.prirenix.device.AppInfo;
import com.valrono.prirenix.utlis.CommonUrl;
import com.valrono.prirenix.utlis.CommonUtils;
import com.valrono.prirenix.utlis.Log;
import com.valrono.prirenix.utlis.MD5Utils;
import com.valrono.prirenix.utlis.PreferenceUtils;

import java.security.SecureRandom;
import java.util.Iterator;
import java.util.Set;

import javax.crypto.Mac;
import javax.crypto.SecretKey;
import javax.crypto.spec.SecretKeySpec;

/**
 * Keeps url in a field. Each async signing carries its own url and callback, and signing runs
 * under a lock on this instance.
 */
public class SignatureHelper {

    private static final String ENCODING = "UTF-8";

    private static final String MAC_NAME = "HmacSHA1";
    private String url;

    /**
     * Sent as the platform query parameter and also mixed into the GL signed text.
     */
    private final String platform = "android";

	private final String partner_id = "YOUR_PARTNER_ID";

    private final String glKey = "GL_SIGN_KEY_PLACEHOLDER_00000000";

	private final String glPackageId = "YOUR_GL_PACKAGE_ID";

	/**
	 * Taken from the application instance when the helper is created; getTimestamp reads saved
	 * times through it.
	 */
	private Context context = PrireNixApp.INSATNCE;

    /**
     * Returns at once; the signed url arrives later through callback.finish, called on the UI
     * thread by AsyncTask.onPostExecute.
     */
    public void signatureUrl(String url, SignatureCallback callback) {
        new SignatureTask(url, callback).execute();
    }

    /**
     * Signs on the calling thread and blocks while another signing holds the lock.
     */
    public String signatureSync(String url) {
        synchronized (this) {
            this.url = url;
            return doSignature();
        }
    }

    /**
     * Picks the path by url. When CommonUrl.shouldSignature is false, only the common parameters
     * are added; otherwise shouldSignatureGl chooses the GL scheme over the token-based one.
     */
    private String doSignature() {
    	String result;
        if (!CommonUrl.shouldSignature(url)) {
            Uri uri = Uri.parse(url);
            result = appendCommonQueryParameter(uri.buildUpon());
        } else {
        	if (CommonUrl.shouldSignatureGl(url)) {
				result = doGlSignature();
            } else {
				result = doPrireNixSingature();
            }
        }

        return result;
    }

    /**
     * Concatenates the values of the query parameters, with names left out, each passed through
     * CommonUtils.decode in the order the name set iterates. For a repeated name only its first
     * value is used.
     */
    private String doGlSignature() {
        Uri uri = Uri.parse(url);

        Set<String> queKeys = uri.getQueryParameterNames();
        StringBuilder builder = new StringBuilder();
        Iterator<String> it = queKeys.iterator();
        while (it.hasNext()) {
            String queKey = it.next();
            String queValue = uri.getQueryParameter(queKey);
            String value = CommonUtils.decode(queValue);
            builder.append(value);
        }

		// Appending the platform before the insert leaves the builder at least seven characters
		// long, so insert(2, ...) below has a valid index even for a url with no query.
		builder.append(platform).append(glPackageId);

        Uri.Builder uriBuilder = uri.buildUpon();
		// partner_id is sent in the url but is not part of the signed text, while glPackageId is
		// signed but not sent.
		uriBuilder.appendQueryParameter("platform", platform).appendQueryParameter(
                "partner_id", partner_id);

        // 将密钥的一段插入到拼接串中后取 MD5 作为签名
        uriBuilder.appendQueryParameter("sign",
                    MD5Utils.getStringMD5(builder.insert(2, glKey.substring(2, 22)).toString()));
        // GL urls skip appendCommonQueryParameter, so no deviceType or appVersion is added here.
        return uriBuilder.toString();
    }

    /**
     * Reads the login state here; getSignature checks it again to choose its key.
     */
    private String doPrireNixSingature() {
        boolean isLoginUser = AccountManager.getInsatnce().getAccountInfo()
                .isLoginUser();
        if (isLoginUser) {
            return doLoginSingature();
        } else {
            return doVisitorSingature();
        }
    }

    private String doVisitorSingature() {
        Uri uri = Uri.parse(url);
        String param = "";
        String paramValue = "";

        Uri.Builder builder = uri.buildUpon();
        long loginUserId = AccountManager.getInsatnce().getAccountInfo().getUserId();
        // loginUserId is sent and signed unless CommonUrl says the url is signed with the device
        // id instead; then param stays empty and getSignature leaves that pair out.
        if (!CommonUrl.shouldSignatureWithDeviceId(url)) {
            param = "loginUserId";
			paramValue = String.valueOf(loginUserId);
            builder.appendQueryParameter(param, paramValue);
        }
        long nonce = getRandomNum();
        String timestamp = getTimestamp();

        builder.appendQueryParameter("nonce", String.valueOf(nonce));
        builder.appendQueryParameter("timestamp", timestamp);

        // The signature covers only loginUserId, nonce and timestamp, not the url's own query
        // parameters nor the deviceType and appVersion appended afterwards.
        String signature = getSignature(param, paramValue, nonce, timestamp);
        builder.appendQueryParameter("signature", signature);

        return appendCommonQueryParameter(builder);
    }

    private String doLoginSingature() {

        Uri uri = Uri.parse(url);
		String param = "";
		String paramValue = "";

        Uri.Builder builder = uri.buildUpon();
		long loginUserId = AccountManager.getInsatnce().getAccountInfo().getUserId();
        // Same steps as the visitor path; for a logged-in user getSignature uses the token plus
        // "&" as key instead of "&" alone.
        if (!CommonUrl.shouldSignatureWithDeviceId(url)) {
            param = "loginUserId";
			paramValue = String.valueOf(loginUserId);
            builder.appendQueryParameter(param, paramValue);
        }

        long nonce = getRandomNum();
        String timestamp = getTimestamp();

        builder.appendQueryParameter("nonce", String.valueOf(nonce));
        builder.appendQueryParameter("timestamp", timestamp);

		String signature = getSignature(param, paramValue, nonce, timestamp);
        builder.appendQueryParameter("signature", signature);

        return appendCommonQueryParameter(builder);
    }

    /**
     * Appended last on the token path, so these two parameters sit outside the signed text.
     */
    private String appendCommonQueryParameter(Uri.Builder builder) {
        builder.appendQueryParameter("deviceType", "android").appendQueryParameter("appVersion",
                AppInfo.getAppInfo(PrireNixApp.INSATNCE).getVersionName());

        return builder.toString();
    }

    /**
     * The signed text has the form "loginUserId=42&nonce=123&timestamp=1000", with the first pair
     * left out when param is empty. The key is the token plus "&". A failure is logged and gives
     * an empty signature instead of throwing.
     */
    private String getSignature(String param, String paramValue, long nonce, String timestamp) {
        StringBuilder builder = new StringBuilder();
        if (!TextUtils.isEmpty(param)) {
            builder.append(param).append("=").append(paramValue).append("&");
        }
        builder.append("nonce=").append(nonce).append("&")
                .append("timestamp=").append(timestamp);

        String encryptText = builder.toString();
        String encryptKey = "&";
        if (AccountManager.getInsatnce().getAccountInfo().isLoginUser()) {
        	String str = AccountManager.getInsatnce().getAccountInfo().getToken();
        	encryptKey = str + "&";
        }
        String sign;
        try {
            sign = Base64.encodeToString(HmacSHA1Encrypt(encryptText, encryptKey), Base64.NO_WRAP);
        } catch (Exception e) {
            Log.i("SignatureHelper", "getSignature failed !" + url, e);
            sign = "";
        }

        return sign;
    }

    /**
     * Returns the raw 20-byte HmacSHA1 digest; both strings become bytes through the platform
     * default charset.
     */
    private static byte[] HmacSHA1Encrypt(String encryptText, String encryptKey)
            throws Exception {
        byte[] data = encryptKey.getBytes();
        // 根据给定的字节数组构造一个密钥,第二参数指定一个密钥算法的名称
        SecretKey secretKey = new SecretKeySpec(data, MAC_NAME);
        // 生成一个指定 Mac 算法 的 Mac 对象
        Mac mac = Mac.getInstance(MAC_NAME);
        // 用给定密钥初始化 Mac 对象
        mac.init(secretKey);
        byte[] text = encryptText.getBytes();
        // 完成 Mac 操作

        return mac.doFinal(text);
    }

    /**
     * Sums a fixed offset, a SecureRandom int in [0, Integer.MAX_VALUE) and the current time in
     * ms, so the nonce is positive and changes per call. For example, a draw of 100 gives 21474936
     * plus the current millis.
     */
    private long getRandomNum() {
        long randomNum;
        SecureRandom sr = new SecureRandom();
        // 生成一个非负随机数
        randomNum = 21474836L;
        randomNum += sr.nextInt(Integer.MAX_VALUE);
        randomNum += System.currentTimeMillis();

        return randomNum;
    }

    /**
     * Estimates server time by adding the local time elapsed since the saved server/local pair was
     * stored: saved server 1000, saved local 900 and now 950 give 1050.
     */
    private String getTimestamp() {
        long serverTime = PreferenceUtils.getTimestamp(context);
        long localTime = PreferenceUtils.getLocalTimestamp(context);
        long currentTime = System.currentTimeMillis();
        serverTime = serverTime + currentTime - localTime;

        return String.valueOf(serverTime);
    }

    /**
     * An inner class, so it signs through the outer instance's url field under the same lock as
     * signatureSync.
     */
    class SignatureTask extends AsyncTask<Void, Void, String> {

        private final String taskUrl;

        private final SignatureCallback taskCallback;

        SignatureTask(String taskUrl, SignatureCallback taskCallback) {
            this.taskUrl = taskUrl;
            this.taskCallback = taskCallback;
        }

        @Override
        protected String doInBackground(Void... params) {
            // Holding the lock keeps another signing from replacing url between this assignment
            // and doSignature reading it.
            synchronized (SignatureHelper.this) {
                url = taskUrl;
                return doSignature();
            }
        }

        @Override
        protected void onPostExecute(String url) {
            // A null callback is allowed, and the result is then discarded.
            if (taskCallback != null) {
                taskCallback.finish(url);
            }
        }

    }

    public interface SignatureCallback {

        public void finish(String url);
    }

    /**
     * Computes a static HmacSHA1 of arbitrary text with a caller key and encodes it in Base64
     * without line breaks. It touches no instance state, so it needs no lock. Any failure is
     * logged and gives an empty string.
     */
    public static String getSignUrl(String encryptText, String key) {
		String sign;
		try {
			sign = Base64.encodeToString(
					HmacSHA1Encrypt(encryptText, key), Base64.NO_WRAP);
		} catch (Exception e) {
			Log.i("SignatureHelper", "getSignature failed !" + encryptText, e);
			sign = "";
		}

		return sign;
	}
}
