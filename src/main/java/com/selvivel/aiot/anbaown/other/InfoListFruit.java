/*
 * Plain value object for one InfoListAdapter row: a title, a text value, an icon resource, an
 * optional bitmap and the flag that chooses between bitmap and text. Every field except the bitmap
 * is fixed at construction.
 */
package com.selvivel.aiot.anbaown.other;

import android.graphics.Bitmap;

public class InfoListFruit {
    private String name;
    private String value;
    private int imageId;
    private Bitmap bitmap;
    /**
     * Boxed, so it may be null; true means the bitmap is shown instead of the value.
     */
    private Boolean valueHidden;

    public InfoListFruit(String name, int imageId, Bitmap bitmap, String value, Boolean valueHidden) {
        this.name = name;
        this.imageId = imageId;
        this.bitmap = bitmap;
        this.value = value;
        this.valueHidden = valueHidden;
    }

    public String getName() {
        return name;
    }

    public String getValue() {
        return value;
    }

    public int getImageId() {
        return imageId;
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    public Boolean getHiddenState() {
        return valueHidden;
    }

}
