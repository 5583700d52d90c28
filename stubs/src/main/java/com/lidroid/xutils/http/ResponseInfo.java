// Stand-in for the xUtils 2 library, written from the app's calls.
package com.lidroid.xutils.http;

/** A successful response: the body (String, or the downloaded File) and the HTTP status code. */
public class ResponseInfo<T> {
    public final T result;
    public final int statusCode;

    ResponseInfo(T result, int statusCode) {
        this.result = result;
        this.statusCode = statusCode;
    }
}
