package com.valrono.prirenix.bean.gl;

/**
 * Base of the guide server replies: result is 200 when the call worked.
 */
public class GlCommonBean {
    private int result;
    private String message;

    public int getResult() {
        return result;
    }

    public void setResult(int result) {
        this.result = result;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }
}
