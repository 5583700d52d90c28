// Stand-in for the xUtils 2 library, written from the app's calls.
package com.lidroid.xutils.http;

import com.lidroid.xutils.http.client.multipart.HttpMultipartMode;
import com.lidroid.xutils.http.client.multipart.MultipartEntity;
import com.lidroid.xutils.http.client.multipart.content.StringBody;

import org.apache.http.HttpEntity;
import org.apache.http.entity.ContentType;
import org.apache.http.entity.StringEntity;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;

/**
 * The body of a request: either an entity given with setBodyEntity, or the body parameters, sent
 * as multipart/form-data when a file is among them and url-encoded otherwise. Null values are left out.
 */
public class RequestParams {
    private final String charset;
    private final List<Object[]> bodyParams = new ArrayList<Object[]>();
    private HttpEntity bodyEntity;
    private String contentType;

    public RequestParams() {
        this("UTF-8");
    }

    public RequestParams(String charset) {
        this.charset = charset;
    }

    public void addBodyParameter(String name, String value) {
        if (value != null) {
            bodyParams.add(new Object[] { name, value });
        }
    }

    public void addBodyParameter(String name, File file) {
        if (file != null) {
            bodyParams.add(new Object[] { name, file });
        }
    }

    public void setBodyEntity(HttpEntity bodyEntity) {
        this.bodyEntity = bodyEntity;
    }

    /** Content-Type of the request when the entity names none. */
    public void setContentType(String contentType) {
        this.contentType = contentType;
    }

    public String getContentType() {
        return contentType;
    }

    public HttpEntity getEntity() {
        if (bodyEntity != null || bodyParams.isEmpty()) {
            return bodyEntity;
        }
        boolean multipart = false;
        for (Object[] param : bodyParams) {
            multipart |= param[1] instanceof File;
        }
        if (multipart) {
            MultipartEntity entity = new MultipartEntity(HttpMultipartMode.BROWSER_COMPATIBLE, null,
                    Charset.forName(charset));
            for (Object[] param : bodyParams) {
                if (param[1] instanceof File) {
                    entity.addPart((String) param[0], (File) param[1]);
                } else {
                    entity.addPart((String) param[0], new StringBody((String) param[1]));
                }
            }
            return entity;
        }
        StringBuilder form = new StringBuilder();
        try {
            for (Object[] param : bodyParams) {
                form.append(form.length() == 0 ? "" : "&").append(URLEncoder.encode((String) param[0], charset))
                        .append('=').append(URLEncoder.encode((String) param[1], charset));
            }
        } catch (UnsupportedEncodingException e) {
            throw new IllegalArgumentException(e);
        }
        return new StringEntity(form.toString(),
                ContentType.create("application/x-www-form-urlencoded", Charset.forName(charset)));
    }
}
