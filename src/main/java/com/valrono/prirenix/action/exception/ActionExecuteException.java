package com.valrono.prirenix.action.exception;

/**
 * 类说明：Action执行异常
 * <p/>
 * Carries a message and the exception that made the action fail; Action.run logs both.
 */
public class ActionExecuteException extends Exception {

    private String msg;
    private Exception exception;

    public ActionExecuteException(String msg, Exception exception) {
        super(msg, exception);
        this.msg = msg;
        this.exception = exception;
    }

    public String getMsg() {
        return msg;
    }

    public Exception getException() {
        return exception;
    }
}
