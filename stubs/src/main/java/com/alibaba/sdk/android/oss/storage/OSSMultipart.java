// Stand-in for the Alibaba OSS v1 SDK: the steps of a multipart upload.
package com.alibaba.sdk.android.oss.storage;

import com.alibaba.sdk.android.oss.model.OSSException;
import com.alibaba.sdk.android.oss.model.UploadPartResult;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** Initiate, parts, complete: each one request. */
public class OSSMultipart extends OSSObject {
    private Map<String, String> requestMeta = new HashMap<String, String>();
    private String uploadId;
    private int partNumber;
    private InputStream partStream;
    private int partLength;
    private List<UploadPartResult> parts;

    public OSSMultipart(OSSBucket bucket, String objectKey) {
        super(bucket, objectKey);
    }

    /** Headers sent when the upload is initiated, e.g. Content-Type. */
    public void setRequestMeta(Map<String, String> requestMeta) {
        this.requestMeta = requestMeta;
    }

    public void designateUploadId(String uploadId) {
        this.uploadId = uploadId;
    }

    /** Returns the new upload id, read from the UploadId element of the reply. */
    public String initiateMultiPartUpload() throws OSSException {
        HttpURLConnection conn = send("POST", "uploads", requestMeta, new ByteArrayInputStream(new byte[0]), 0, null);
        String reply;
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            InputStream in = conn.getInputStream();
            byte[] buffer = new byte[4096];
            for (int n; (n = in.read(buffer)) != -1; ) {
                bytes.write(buffer, 0, n);
            }
            in.close();
            reply = bytes.toString("UTF-8");
        } catch (IOException e) {
            throw new OSSException("initiate " + objectKey + ": " + e, e);
        }
        Matcher m = Pattern.compile("<UploadId>(.*?)</UploadId>").matcher(reply);
        if (!m.find()) {
            throw new OSSException("initiate " + objectKey + ": no UploadId in reply", null);
        }
        uploadId = m.group(1);
        return uploadId;
    }

    /** The next part: length bytes read from in. */
    public void setUploadpart(int partNumber, InputStream in, int length) {
        this.partNumber = partNumber;
        this.partStream = in;
        this.partLength = length;
    }

    public UploadPartResult uploadPart() throws OSSException {
        HttpURLConnection conn = send("PUT", "partNumber=" + partNumber + "&uploadId=" + uploadId, new HashMap<String, String>(),
                partStream, partLength, null);
        UploadPartResult result = new UploadPartResult(partNumber, conn.getHeaderField("ETag"));
        conn.disconnect();
        return result;
    }

    public void designatePartList(List<UploadPartResult> parts) {
        this.parts = parts;
    }

    public void completeMultipartUpload() throws OSSException {
        StringBuilder xml = new StringBuilder("<CompleteMultipartUpload>");
        for (UploadPartResult part : parts) {
            xml.append("<Part><PartNumber>").append(part.getPartNumber()).append("</PartNumber><ETag>")
                    .append(part.getETag()).append("</ETag></Part>");
        }
        xml.append("</CompleteMultipartUpload>");
        byte[] body = xml.toString().getBytes(StandardCharsets.UTF_8);
        Map<String, String> headers = new HashMap<String, String>();
        headers.put("Content-Type", "application/xml");
        send("POST", "uploadId=" + uploadId, headers, new ByteArrayInputStream(body), body.length, null).disconnect();
    }
}
