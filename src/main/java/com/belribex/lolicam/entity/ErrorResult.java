/*
 * Both fields are text; a caller compares code as a string and shows msg.
 */
package com.belribex.lolicam.entity;

/** Plain answer {code, msg}; code "0" = success. */
public class ErrorResult {
    private String code;
    private String msg;

    public String getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }
}
