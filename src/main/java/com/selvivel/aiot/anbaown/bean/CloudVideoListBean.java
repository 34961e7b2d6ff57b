/*
 * Holds one page of cloud recording entries together with a flag saying whether another page can
 * be fetched. It is a plain data holder with getters and setters: no parsing, validation or time
 * conversion happens here, so every value is read back exactly as it was set. Its nextValid value
 * is the kind of flag the Event callback passes on as hasNext.
 */
package com.selvivel.aiot.anbaown.bean;

import java.util.List;

public class CloudVideoListBean {

    /**
     * True when a further page exists; defaults to false, so an unset bean reads as the last page.
     */
    private boolean nextValid;
    /**
     * Stays null until set, so readers must handle a null as well as an empty list.
     */
    private List<RecordFileListBean> recordFileList;

    public boolean isNextValid() {
        return nextValid;
    }

    public void setNextValid(boolean nextValid) {
        this.nextValid = nextValid;
    }

    public List<RecordFileListBean> getRecordFileList() {
        return recordFileList;
    }

    public void setRecordFileList(List<RecordFileListBean> recordFileList) {
        this.recordFileList = recordFileList;
    }

    /**
     * One recorded file: its local and UTC start and end times, type, snapshot image URL, file
     * name, stream type and size.
     */
    public static class RecordFileListBean {
        private String beginTime;
        private String endTime;
        /**
         * The UTC times are kept as separate strings next to the local ones; neither pair is
         * derived from the other here, so both must be set.
         */
        private String beginTimeUTC;
        private String endTimeUTC;
        /**
         * recordType and streamType are raw integer codes with no meaning defined in this class;
         * both default to 0 when unset.
         */
        private int recordType;
        private String snapshotUrl;
        private String fileName;
        private int streamType;
        /**
         * Stored as an int, so a size above 2147483647 in whatever unit the source uses cannot be
         * held.
         */
        private int fileSize;

        public String getSnapshotUrl() {
            return snapshotUrl;
        }

        public void setSnapshotUrl(String snapshotUrl) {
            this.snapshotUrl = snapshotUrl;
        }

        public String getEndTimeUTC() {
            return endTimeUTC;
        }

        public void setEndTimeUTC(String endTimeUTC) {
            this.endTimeUTC = endTimeUTC;
        }

        public String getFileName() {
            return fileName;
        }

        public void setFileName(String fileName) {
            this.fileName = fileName;
        }

        public int getStreamType() {
            return streamType;
        }

        public void setStreamType(int streamType) {
            this.streamType = streamType;
        }

        public int getFileSize() {
            return fileSize;
        }

        public void setFileSize(int fileSize) {
            this.fileSize = fileSize;
        }
        public int getRecordType() {
            return recordType;
        }

        public void setRecordType(int recordType) {
            this.recordType = recordType;
        }

        public String getBeginTime() {
            return beginTime;
        }

        public void setBeginTime(String beginTime) {
            this.beginTime = beginTime;
        }

        public String getEndTime() {
            return endTime;
        }

        public void setEndTime(String endTime) {
            this.endTime = endTime;
        }

        public String getBeginTimeUTC() {
            return beginTimeUTC;
        }

        public void setBeginTimeUTC(String beginTimeUTC) {
            this.beginTimeUTC = beginTimeUTC;
        }
    }
}
