/*
 * Carries the single count from the delete reply; it stays 0 when the reply omits it.
 */
package com.selvivel.aiot.anbaown.bean;

/**
 * Result of vision/customer/record/batchdelete.
 */
public class DeleteCloudVideoBean {
    /**
     * Number of recordings deleted.
     */
    private int deletedCount;

    public int getDeletedCount() {
        return deletedCount;
    }

    public void setDeletedCount(int deletedCount) {
        this.deletedCount = deletedCount;
    }
}
