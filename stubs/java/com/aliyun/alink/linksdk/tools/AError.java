/*
 * Stand-in for the Aliyun link SDK's error (com.aliyun.alink.linksdk.tools): a code and a message,
 * the failure payload of the device calls.
 */
package com.aliyun.alink.linksdk.tools;

public class AError {
    private final int code;
    private final String msg;

    public AError(int code, String msg) {
        this.code = code;
        this.msg = msg;
    }

    public int getCode() {
        return code;
    }

    @Override
    public String toString() {
        return "AError{code=" + code + ", msg=" + msg + "}";
    }
}
