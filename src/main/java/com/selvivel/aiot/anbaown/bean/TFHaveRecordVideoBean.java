package com.selvivel.aiot.anbaown.bean;

/**
 * Days of a month that have recordings, as answered by the device service QueryMonthRecord.
 * The cloud's vision/customer/monthrecord/query answers the DataBean alone.
 */
public class TFHaveRecordVideoBean {
    private int code;
    private String message;
    private DataBean data;

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public DataBean getData() {
        return data;
    }

    public void setData(DataBean data) {
        this.data = data;
    }

    public static class DataBean {
        /**
         * One character per day of the month, from the 1st: '1' has recordings, '0' has none.
         */
        private String recordFlags;

        public String getRecordFlags() {
            return recordFlags;
        }

        public void setRecordFlags(String recordFlags) {
            this.recordFlags = recordFlags;
        }
    }
}
