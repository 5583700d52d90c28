// Stand-in for the xUtils 2 library, written from the app's calls.
package com.lidroid.xutils.http;

import com.lidroid.xutils.util.IOUtils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;

/** The open response of a synchronous request. */
public class ResponseStream {
    private final int statusCode;
    private final InputStream baseStream;

    public ResponseStream(HttpURLConnection connection) throws IOException {
        statusCode = connection.getResponseCode();
        baseStream = connection.getInputStream();
    }

    public int getStatusCode() {
        return statusCode;
    }

    public InputStream getBaseStream() {
        return baseStream;
    }

    /** Reads the whole body as UTF-8 and closes the stream. */
    public String readString() throws IOException {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            for (int n; (n = baseStream.read(buffer)) != -1;) {
                out.write(buffer, 0, n);
            }
            return out.toString("UTF-8");
        } finally {
            IOUtils.closeQuietly(baseStream);
        }
    }
}
