// Stand-in for the Alibaba OSS v1 SDK: holds the global settings and opens the requests.
package com.alibaba.sdk.android.oss;

import android.content.Context;
import android.util.Base64;

import com.alibaba.sdk.android.oss.model.AccessControlList;
import com.alibaba.sdk.android.oss.model.AuthenticationType;
import com.alibaba.sdk.android.oss.model.ClientConfiguration;
import com.alibaba.sdk.android.oss.model.OSSFederationToken;
import com.alibaba.sdk.android.oss.model.StsTokenGetter;
import com.alibaba.sdk.android.oss.storage.OSSBucket;
import com.alibaba.sdk.android.oss.storage.OSSData;
import com.alibaba.sdk.android.oss.storage.OSSFile;
import com.alibaba.sdk.android.oss.storage.OSSMultipart;

import java.io.File;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.GeneralSecurityException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.TreeMap;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * An object is reached at http://<bucket>.<host>/<objectKey> over HttpURLConnection; with a
 * federation token the request carries the STS token and an HMAC-SHA1 signature.
 */
public class OSSService {
    private Context context;
    private String hostId;
    private AccessControlList acl;
    private AuthenticationType authType;
    private StsTokenGetter tokenGetter;
    private ClientConfiguration conf = new ClientConfiguration();
    /** Server time minus device time, in milliseconds. */
    private long timeOffset;

    OSSService() {
    }

    public void setApplicationContext(Context context) {
        this.context = context;
    }

    public void setGlobalDefaultHostId(String hostId) {
        this.hostId = hostId;
    }

    /** Sent with every object upload. */
    public void setGlobalDefaultACL(AccessControlList acl) {
        this.acl = acl;
    }

    public void setAuthenticationType(AuthenticationType authType) {
        this.authType = authType;
    }

    public void setGlobalDefaultStsTokenGetter(StsTokenGetter tokenGetter) {
        this.tokenGetter = tokenGetter;
    }

    public void setClientConfiguration(ClientConfiguration conf) {
        this.conf = conf;
    }

    /** The current server time; request dates are taken from it. */
    public void setCustomStandardTimeWithEpochSec(long epochSec) {
        timeOffset = epochSec * 1000 - System.currentTimeMillis();
    }

    public ClientConfiguration getClientConfiguration() {
        return conf;
    }

    File getDataDir() {
        return context != null ? new File(context.getFilesDir(), "oss_record") : new File(System.getProperty("java.io.tmpdir"), "oss_record");
    }

    public OSSBucket getOssBucket(String bucketName) {
        return new OSSBucket(bucketName);
    }

    public OSSFile getOssFile(OSSBucket bucket, String objectKey) {
        return new OSSFile(bucket, objectKey);
    }

    public OSSData getOssData(OSSBucket bucket, String objectKey) {
        return new OSSData(bucket, objectKey);
    }

    public OSSMultipart getOssMultipart(OSSBucket bucket, String objectKey) {
        return new OSSMultipart(bucket, objectKey);
    }

    /**
     * Opens a request to the object; subResource is the query without '?' (null for none). The
     * headers (Content-Type, Content-MD5, x-oss-*) go into the signature.
     */
    public HttpURLConnection openConnection(String method, String bucketName, String objectKey, String subResource,
            Map<String, String> headers) throws IOException {
        String query = subResource == null ? "" : "?" + subResource;
        HttpURLConnection conn = (HttpURLConnection) new URL("http://" + bucketName + "." + hostId + "/" + objectKey + query).openConnection();
        conn.setRequestMethod(method);
        conn.setConnectTimeout(conf.getConnectTimeout());
        conn.setReadTimeout(conf.getSocketTimeout());

        Map<String, String> all = new TreeMap<String, String>(headers);
        if (acl != null && "PUT".equals(method) && subResource == null) {
            all.put("x-oss-object-acl", acl.headerValue());
        }
        SimpleDateFormat format = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss 'GMT'", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("GMT"));
        String date = format.format(new Date(System.currentTimeMillis() + timeOffset));
        all.put("Date", date);

        OSSFederationToken token = authType == AuthenticationType.FEDERATION_TOKEN && tokenGetter != null ? tokenGetter.getFederationToken() : null;
        if (token != null) {
            all.put("x-oss-security-token", token.getSecurityToken());
            StringBuilder toSign = new StringBuilder(method).append('\n');
            toSign.append(all.containsKey("Content-MD5") ? all.get("Content-MD5") : "").append('\n');
            toSign.append(all.containsKey("Content-Type") ? all.get("Content-Type") : "").append('\n');
            toSign.append(date).append('\n');
            for (Map.Entry<String, String> header : all.entrySet()) {
                if (header.getKey().startsWith("x-oss-")) {
                    toSign.append(header.getKey()).append(':').append(header.getValue()).append('\n');
                }
            }
            toSign.append('/').append(bucketName).append('/').append(objectKey).append(query);
            all.put("Authorization", "OSS " + token.getAccessKeyId() + ":" + sign(token.getAccessKeySecret(), toSign.toString()));
        }
        for (Map.Entry<String, String> header : all.entrySet()) {
            conn.setRequestProperty(header.getKey(), header.getValue());
        }
        return conn;
    }

    private static String sign(String secret, String text) throws IOException {
        try {
            Mac mac = Mac.getInstance("HmacSHA1");
            mac.init(new SecretKeySpec(secret.getBytes("UTF-8"), "HmacSHA1"));
            return Base64.encodeToString(mac.doFinal(text.getBytes("UTF-8")), Base64.NO_WRAP);
        } catch (GeneralSecurityException e) {
            throw new IOException(e);
        }
    }
}
