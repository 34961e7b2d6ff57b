/*
 * Stand-in for the LinkVisual media SDK's AudioParams: the audio format of a talk channel. The
 * stand-in talk channel carries no audio, so the format is only named.
 */
package com.aliyun.iotx.linkvisual.media.audio;

public class AudioParams {
    /** Mono, 8 kHz, G.711 A-law. */
    public static final AudioParams AUDIOPARAM_MONO_8K_G711A = new AudioParams("mono 8k G711A");

    private final String name;

    private AudioParams(String name) {
        this.name = name;
    }

    @Override
    public String toString() {
        return name;
    }
}
