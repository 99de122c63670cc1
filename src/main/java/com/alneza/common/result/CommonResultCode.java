/*
 * Shared result codes returned by the application; currently the single constant ERROR, code 500.
 */
package com.alneza.common.result;

/**
 * 通用返回码
 */
public enum CommonResultCode {

    ERROR(500, "操作失败");

    private final long code;

    private String message;

    CommonResultCode(long code, String message) {
        this.code = code;
        this.message = message;
    }

    public long getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    /**
     * Replaces the message on the one shared enum constant, so every later getMessage call
     * anywhere sees the new text; returns the same constant for chaining.
     */
    public CommonResultCode setMessage(String message) {
        this.message = message;
        return this;
    }
}
