// Stand-in for the Alibaba OSS v1 SDK: MD5 and exception helpers.
package com.alibaba.sdk.android.oss.util;

import com.alibaba.sdk.android.oss.model.OSSException;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class OSSToolKit {
    /** Lower-case hex MD5 of the bytes. */
    public static String calMd5sumString(byte[] data) throws NoSuchAlgorithmException {
        StringBuilder hex = new StringBuilder();
        for (byte b : MessageDigest.getInstance("MD5").digest(data)) {
            hex.append(String.format("%02x", b & 0xff));
        }
        return hex.toString();
    }

    /** Wraps a failure met while working on bucket/objectKey; an OSSException is passed on as is. */
    public static OSSException buildLocalException(String bucketName, String objectKey, Exception e) {
        if (e instanceof OSSException) {
            return (OSSException) e;
        }
        return new OSSException("[" + bucketName + "/" + objectKey + "] " + e, e);
    }
}
