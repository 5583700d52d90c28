// Stand-in for the xUtils 2 library, written from the app's calls.
package com.lidroid.xutils.http.client.multipart;

import com.lidroid.xutils.http.client.multipart.content.StringBody;
import com.lidroid.xutils.util.IOUtils;

import org.apache.http.entity.AbstractHttpEntity;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/** A multipart/form-data body built from named text and file parts; names are written in the given charset. */
public class MultipartEntity extends AbstractHttpEntity {
    private final String boundary;
    private final Charset charset;
    private final List<Object[]> parts = new ArrayList<Object[]>();

    public MultipartEntity(HttpMultipartMode mode, String boundary, Charset charset) {
        this.boundary = boundary != null ? boundary : UUID.randomUUID().toString().replace("-", "");
        this.charset = charset;
        setContentType("multipart/form-data; boundary=" + this.boundary);
    }

    public void addPart(String name, StringBody body) {
        parts.add(new Object[] { name, body });
    }

    /** A file part; used by RequestParams.addBodyParameter(String, File). */
    public void addPart(String name, File file) {
        parts.add(new Object[] { name, file });
    }

    private byte[] header(Object[] part) {
        StringBuilder sb = new StringBuilder("--").append(boundary).append("\r\n")
                .append("Content-Disposition: form-data; name=\"").append(part[0]).append('"');
        if (part[1] instanceof File) {
            sb.append("; filename=\"").append(((File) part[1]).getName()).append("\"\r\n")
                    .append("Content-Type: application/octet-stream");
        }
        sb.append("\r\n\r\n");
        return sb.toString().getBytes(charset != null ? charset : Charset.forName("US-ASCII"));
    }

    private byte[] footer() {
        return ("--" + boundary + "--\r\n").getBytes(Charset.forName("US-ASCII"));
    }

    @Override
    public boolean isRepeatable() {
        return true;
    }

    @Override
    public long getContentLength() {
        long length = footer().length;
        for (Object[] part : parts) {
            Object body = part[1];
            length += header(part).length + 2
                    + (body instanceof File ? ((File) body).length() : ((StringBody) body).getContentLength());
        }
        return length;
    }

    @Override
    public InputStream getContent() throws IOException {
        // The whole body is rendered into memory and returned here, whereas the library's
        // multipart entity throws UnsupportedOperationException from getContent.
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        writeTo(out);
        return new ByteArrayInputStream(out.toByteArray());
    }

    @Override
    public void writeTo(OutputStream out) throws IOException {
        for (Object[] part : parts) {
            out.write(header(part));
            if (part[1] instanceof File) {
                InputStream in = new FileInputStream((File) part[1]);
                try {
                    byte[] buffer = new byte[8192];
                    for (int n; (n = in.read(buffer)) != -1;) {
                        out.write(buffer, 0, n);
                    }
                } finally {
                    IOUtils.closeQuietly(in);
                }
            } else {
                ((StringBody) part[1]).writeTo(out);
            }
            out.write('\r');
            out.write('\n');
        }
        out.write(footer());
        out.flush();
    }

    @Override
    public boolean isStreaming() {
        return false;
    }
}
