/*
 * Stand-in for the LinkVisual media SDK's LiveIntercomException: the error a talk channel hands to
 * its LiveIntercomV2Listener.
 */
package com.aliyun.iotx.linkvisual.media.audio;

public class LiveIntercomException extends Exception {
    public LiveIntercomException(String message) {
        super(message);
    }
}
