// Stand-in for the xUtils 2 library, written from the app's calls.
package com.lidroid.xutils.exception;

/** A failed request: the HTTP status code, or 0 when no response came (I/O error). */
public class HttpException extends Exception {
    private final int exceptionCode;

    public HttpException(int exceptionCode, String message) {
        super(message);
        this.exceptionCode = exceptionCode;
    }

    public HttpException(int exceptionCode, Throwable cause) {
        super(cause);
        this.exceptionCode = exceptionCode;
    }

    public int getExceptionCode() {
        return exceptionCode;
    }
}
