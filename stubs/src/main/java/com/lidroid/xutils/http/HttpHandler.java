// Stand-in for the xUtils 2 library, written from the app's calls.
package com.lidroid.xutils.http;

import android.os.Handler;
import android.os.Looper;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest.HttpMethod;
import com.lidroid.xutils.util.IOUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * One asynchronous request, run on a background thread; its callbacks are posted to the main thread.
 * The result is the body as a String, or the target File for a download. After cancel or pause no
 * callback is delivered; resume runs the request again, a download going on from the bytes it has.
 */
public class HttpHandler<T> {
    private static final Executor EXECUTOR = Executors.newFixedThreadPool(3, new ThreadFactory() {
        @Override
        public Thread newThread(Runnable r) {
            Thread thread = new Thread(r, "HttpHandler");
            thread.setDaemon(true);
            return thread;
        }
    });
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    private final HttpUtils http;
    private final HttpMethod method;
    private final String url;
    private final RequestParams params;
    private final File target;
    private final RequestCallBack<T> callBack;
    private volatile boolean cancelled;
    private volatile boolean paused;
    private volatile HttpURLConnection connection;

    /** Starts the request; target is null unless the body is to be saved to that file. */
    public HttpHandler(HttpUtils http, HttpMethod method, String url, RequestParams params, String target,
            RequestCallBack<T> callBack) {
        this.http = http;
        this.method = method;
        this.url = url;
        this.params = params;
        this.target = target == null ? null : new File(target);
        this.callBack = callBack;
        execute(false);
    }

    public void cancel() {
        cancelled = true;
        disconnect();
    }

    public boolean isCancelled() {
        return cancelled;
    }

    public void pause() {
        paused = true;
        disconnect();
    }

    public void resume() {
        if (paused && !cancelled) {
            paused = false;
            execute(true);
        }
    }

    private void disconnect() {
        HttpURLConnection c = connection;
        if (c != null) {
            c.disconnect();
        }
    }

    private boolean stopped() {
        return cancelled || paused;
    }

    private void execute(final boolean goOn) {
        EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                request(goOn);
            }
        });
    }

    @SuppressWarnings("unchecked")
    private void request(boolean goOn) {
        if (stopped()) {
            return;
        }
        post(new Runnable() {
            @Override
            public void run() {
                callBack.onStart();
            }
        });
        HttpURLConnection c = null;
        InputStream in = null;
        OutputStream out = null;
        try {
            long from = goOn && target != null && target.exists() ? target.length() : 0;
            c = http.connect(method, url, params, from);
            connection = c;
            if (stopped()) {
                return;
            }
            int status = c.getResponseCode();
            if (status < 200 || status >= 300) {
                InputStream error = c.getErrorStream();
                String message = error != null ? new String(readAll(error, null, 0, -1), "UTF-8") : "";
                if (message.isEmpty() && c.getResponseMessage() != null) {
                    message = c.getResponseMessage();
                }
                fail(new HttpException(status, message), message);
                return;
            }
            long length = c.getContentLengthLong();
            in = c.getInputStream();
            T result;
            if (target == null) {
                result = (T) new String(readAll(in, null, 0, length), "UTF-8");
            } else {
                boolean append = from > 0 && status == HttpURLConnection.HTTP_PARTIAL;
                File parent = target.getAbsoluteFile().getParentFile();
                if (parent != null) {
                    parent.mkdirs();
                }
                out = new FileOutputStream(target, append);
                readAll(in, out, append ? from : 0, length < 0 ? -1 : (append ? from : 0) + length);
                out.close();
                result = (T) target;
            }
            final ResponseInfo<T> info = new ResponseInfo<T>(result, status);
            post(new Runnable() {
                @Override
                public void run() {
                    callBack.onSuccess(info);
                }
            });
        } catch (IOException e) {
            if (!stopped()) {
                // An I/O error fails the request at once with code 0. This stub makes no retry,
                // whereas xUtils retries a failed request (three times by default) before it calls
                // onFailure.
                fail(new HttpException(0, e), e.getMessage());
            }
        } finally {
            IOUtils.closeQuietly(in);
            IOUtils.closeQuietly(out);
            if (c != null) {
                c.disconnect();
            }
        }
    }

    /** Copies in to out (or to the returned bytes when out is null), reporting progress. */
    private byte[] readAll(InputStream in, OutputStream out, long current, final long total) throws IOException {
        ByteArrayOutputStream bytes = out == null ? new ByteArrayOutputStream() : null;
        OutputStream sink = out != null ? out : bytes;
        byte[] buffer = new byte[8192];
        long last = 0;
        for (int n; (n = in.read(buffer)) != -1;) {
            sink.write(buffer, 0, n);
            current += n;
            long now = System.currentTimeMillis();
            if (total > 0 && now - last >= callBack.getRate()) {
                last = now;
                loading(total, current);
            }
        }
        if (total > 0) {
            loading(total, current);
        }
        return bytes != null ? bytes.toByteArray() : null;
    }

    private void loading(final long total, final long current) {
        post(new Runnable() {
            @Override
            public void run() {
                // isUploading is always false because this stub reports no progress while a
                // request body is being sent, whereas xUtils also calls onLoading with isUploading
                // true during an upload.
                callBack.onLoading(total, current, false);
            }
        });
    }

    private void fail(final HttpException error, final String message) {
        post(new Runnable() {
            @Override
            public void run() {
                callBack.onFailure(error, message);
            }
        });
    }

    private void post(final Runnable runnable) {
        MAIN.post(new Runnable() {
            @Override
            public void run() {
                if (!stopped()) {
                    runnable.run();
                }
            }
        });
    }
}
