// Stand-in for the Sina Weibo SDK: runs an API request in the background.
package com.sina.weibo.sdk.net;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.sina.weibo.sdk.exception.WeiboException;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/** The request goes over HttpURLConnection on its own thread; the listener is called on the main thread. */
public class AsyncWeiboRunner {
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    public AsyncWeiboRunner(Context context) {
    }

    public void requestAsync(final String url, final WeiboParameters params, final String httpMethod,
            final RequestListener listener) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                String response = null;
                WeiboException error = null;
                try {
                    response = request(url, params, httpMethod);
                } catch (IOException e) {
                    error = new WeiboException(e.toString(), e);
                } catch (WeiboException e) {
                    error = e;
                }
                final String result = response;
                final WeiboException failure = error;
                MAIN.post(new Runnable() {
                    @Override
                    public void run() {
                        if (failure == null) {
                            listener.onComplete(result);
                        } else {
                            listener.onWeiboException(failure);
                        }
                    }
                });
            }
        }, "AsyncWeiboRunner").start();
    }

    /** The parameters go in the query string. */
    private static String request(String url, WeiboParameters params, String httpMethod) throws IOException, WeiboException {
        // Parameters go in the query string for every method, POST included, whereas the Weibo SDK
        // writes the parameters of a POST into the request body.
        String query = params.encodeUrl();
        HttpURLConnection conn = (HttpURLConnection) new URL(query.length() > 0
                ? url + (url.contains("?") ? "&" : "?") + query : url).openConnection();
        conn.setRequestMethod(httpMethod.toUpperCase());
        conn.setConnectTimeout(15 * 1000);
        conn.setReadTimeout(20 * 1000);
        int code = conn.getResponseCode();
        InputStream in = code / 100 == 2 ? conn.getInputStream() : conn.getErrorStream();
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        if (in != null) {
            byte[] buffer = new byte[4096];
            for (int n; (n = in.read(buffer)) != -1; ) {
                bytes.write(buffer, 0, n);
            }
            in.close();
        }
        conn.disconnect();
        String text = bytes.toString("UTF-8");
        if (code / 100 != 2) {
            throw new WeiboException("HTTP " + code + ": " + text);
        }
        return text;
    }
}
