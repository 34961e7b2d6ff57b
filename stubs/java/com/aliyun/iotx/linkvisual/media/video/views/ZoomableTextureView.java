/*
 * Stand-in for the LinkVisual media SDK's ZoomableTextureView: the TextureView the players render
 * into. Here it is a plain TextureView; the stand-in players only keep a reference to it.
 */
package com.aliyun.iotx.linkvisual.media.video.views;

import android.content.Context;
import android.view.TextureView;

public class ZoomableTextureView extends TextureView {
    public ZoomableTextureView(Context context) {
        super(context);
    }
}
