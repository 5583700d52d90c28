// Stand-in for the xUtils 2 library, written from the app's calls.
package com.lidroid.xutils;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.HttpHandler;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseStream;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest.HttpMethod;
import com.lidroid.xutils.util.IOUtils;

import org.apache.http.HttpEntity;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * HTTP client over HttpURLConnection (so the JVM's proxy settings apply). A status outside 2xx is
 * a failure whose HttpException carries the status code.
 */
public class HttpUtils {
    private int timeout = 15 * 1000;
    /**
     * Starts at 0, so a request is tried only once unless configRequestRetryCount is called,
     * whereas xUtils 2 itself sets up its client to retry up to three times by default.
     */
    private int retryCount;
    private int cacheSize;

    public HttpUtils() {
    }

    public HttpUtils(int timeout) {
        this.timeout = timeout;
    }

    /** Connect and read timeout in milliseconds. */
    public HttpUtils configTimeout(int timeout) {
        this.timeout = timeout;
        return this;
    }

    /** How many times a request that got no response is tried again. */
    public HttpUtils configRequestRetryCount(int count) {
        this.retryCount = count;
        return this;
    }

    /** 0 turns the response cache off. */
    public HttpUtils configHttpCacheSize(int size) {
        this.cacheSize = size;
        return this;
    }

    public <T> HttpHandler<T> send(HttpMethod method, String url, RequestCallBack<T> callBack) {
        return send(method, url, null, callBack);
    }

    public <T> HttpHandler<T> send(HttpMethod method, String url, RequestParams params, RequestCallBack<T> callBack) {
        return new HttpHandler<T>(this, method, url, params, null, callBack);
    }

    public HttpHandler<File> download(String url, String target, RequestCallBack<File> callBack) {
        return new HttpHandler<File>(this, HttpMethod.GET, url, null, target, callBack);
    }

    public ResponseStream sendSync(HttpMethod method, String url) throws HttpException {
        return sendSync(method, url, null);
    }

    public ResponseStream sendSync(HttpMethod method, String url, RequestParams params) throws HttpException {
        HttpURLConnection connection = null;
        try {
            connection = connect(method, url, params, 0);
            int status = connection.getResponseCode();
            if (status < 200 || status >= 300) {
                connection.disconnect();
                throw new HttpException(status, connection.getResponseMessage());
            }
            return new ResponseStream(connection);
        } catch (IOException e) {
            if (connection != null) {
                connection.disconnect();
            }
            throw new HttpException(0, e);
        }
    }

    /**
     * Sends the request (retrying when no response comes) and returns the connection with its
     * response received. from > 0 asks for the body from that byte on. Used by HttpHandler.
     */
    public HttpURLConnection connect(HttpMethod method, String url, RequestParams params, long from) throws IOException {
        IOException failure = null;
        for (int attempt = 0; attempt <= retryCount; attempt++) {
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            OutputStream out = null;
            try {
                connection.setConnectTimeout(timeout);
                connection.setReadTimeout(timeout);
                connection.setUseCaches(cacheSize > 0);
                connection.setRequestMethod(method.name());
                if (from > 0) {
                    connection.setRequestProperty("Range", "bytes=" + from + "-");
                }
                HttpEntity entity = params != null ? params.getEntity() : null;
                if (entity != null || method == HttpMethod.POST || method == HttpMethod.PUT) {
                    String type = entity != null && entity.getContentType() != null
                            ? entity.getContentType().getValue() : params != null ? params.getContentType() : null;
                    if (type != null) {
                        connection.setRequestProperty("Content-Type", type);
                    }
                    long length = entity != null ? entity.getContentLength() : 0;
                    connection.setDoOutput(true);
                    if (length >= 0) {
                        connection.setFixedLengthStreamingMode(length);
                    } else {
                        connection.setChunkedStreamingMode(0);
                    }
                    out = connection.getOutputStream();
                    if (entity != null) {
                        entity.writeTo(out);
                    }
                    out.close();
                }
                connection.getResponseCode();
                return connection;
            } catch (IOException e) {
                IOUtils.closeQuietly(out);
                connection.disconnect();
                failure = e;
            }
        }
        throw failure;
    }
}
