package com.selvivel.aiot.anbaown.other;

/**
 * Row data for CenterListAdapter: a name and an icon resource.
 */
public class CenterListFruit {
    private String name;
    private int imageId;

    public CenterListFruit(String name, int imageId) {
        this.name = name;
        this.imageId = imageId;
    }

    public String getName() {
        return name;
    }

    public int getImageId() {
        return imageId;
    }

}
