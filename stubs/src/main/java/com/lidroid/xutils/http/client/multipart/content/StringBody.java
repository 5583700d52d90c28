// Stand-in for the xUtils 2 library, written from the app's calls.
package com.lidroid.xutils.http.client.multipart.content;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

/** A text part of a multipart body, sent as UTF-8. */
public class StringBody {
    private final byte[] content;

    public StringBody(String text) {
        content = text.getBytes(StandardCharsets.UTF_8);
    }

    public long getContentLength() {
        return content.length;
    }

    public void writeTo(OutputStream out) throws IOException {
        out.write(content);
    }
}
