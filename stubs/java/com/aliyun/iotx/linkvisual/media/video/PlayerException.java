/*
 * Stand-in for the LinkVisual media SDK's PlayerException: the error a player hands to its
 * OnErrorListener, with a code and a sub code.
 */
package com.aliyun.iotx.linkvisual.media.video;

public class PlayerException extends Exception {
    /** prepare() was called before a data source was set. */
    public static final int CODE_NO_DATA_SOURCE = 1;

    private final int code;
    private final int subCode;

    public PlayerException(int code, int subCode, String message) {
        super(message);
        this.code = code;
        this.subCode = subCode;
    }

    public int getCode() {
        return code;
    }

    public int getSubCode() {
        return subCode;
    }

    @Override
    public String toString() {
        return "PlayerException{code=" + code + ", subCode=" + subCode + ", message=" + getMessage() + "}";
    }
}
