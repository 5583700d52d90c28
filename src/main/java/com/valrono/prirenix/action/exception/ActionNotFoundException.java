/*
 * Checked exception type with no state of its own; each of its four constructors passes its
 * message and/or cause straight to the matching Exception constructor.
 */
package com.valrono.prirenix.action.exception;

/**
 * 类说明：ActionNotFound异常
 * <p/>
 */
public class ActionNotFoundException extends Exception {

    public ActionNotFoundException() {
        super();
    }

    public ActionNotFoundException(String detailMessage) {
        super(detailMessage);
    }

    public ActionNotFoundException(String detailMessage, Throwable throwable) {
        super(detailMessage, throwable);
    }

    public ActionNotFoundException(Throwable throwable) {
        super(throwable);
    }

}
