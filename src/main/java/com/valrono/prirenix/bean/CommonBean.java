package com.valrono.prirenix.bean;

/**
 * Base of every server reply: success is "1" when the call worked, otherwise code and message
 * tell why (read by ClientUtils).
 */
public class CommonBean {
    private String success;
    private String code;
    private String message;

    public String getSuccess() {
        return success;
    }

    public void setSuccess(String success) {
        this.success = success;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }
}
