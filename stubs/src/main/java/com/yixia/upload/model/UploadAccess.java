// Stand-in for the Yixia video upload SDK: the answer to an upload token request.
package com.yixia.upload.model;

public class UploadAccess {
    /** 200 when the token is usable. */
    public int status;
    public String msg;
    public String token;
}
