/*
 * Mirrors the property reply of one camera, so that screens can read each setting as
 * getData().getX().getValue(). The outer object holds the reply code and a DataBean. The DataBean
 * holds one small bean per property, and each of those pairs a value with the time it was
 * reported. Serialisation covers the whole tree, which is why DataBean and all fourteen property
 * beans implement Serializable as well as the outer class; a nested bean without it would make the
 * transfer fail at runtime.
 */
package com.selvivel.aiot.anbaown.bean;

import java.io.Serializable;

/**
 * Property snapshot of a camera, as answered by PanelDevice.getProperties:
 * {"code":200,"data":{"Prop":{"value":..,"time":..}}}. Each property has its own {time, value} bean;
 * a property the device does not report stays null. Passed as the "obj" extra, hence Serializable.
 */
public class ObjAttrsBean implements Serializable {
    /**
     * Reply status as an int, for example 200 in the shape shown above; 0 means no code was read.
     */
    private int code;
    /**
     * Null when the reply carried no data object; check it before reaching any property.
     */
    private DataBean data;

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public DataBean getData() {
        return data;
    }

    public void setData(DataBean data) {
        this.data = data;
    }

    /**
     * Holds one nullable bean per property. A property the reply lacks leaves its bean null, while
     * a property that is present but empty gives a bean with default values. Field names mirror
     * the reply's property keys, capital first letter included, so they do not follow the usual
     * lower-case field style.
     */
    public static class DataBean implements Serializable {
        private MicSwitchBean MicSwitch;
        /**
         * Null when the device does not report it.
         */
        private StreamVideoQualityBean StreamVideoQuality;
        private AlarmWarningSoundBean AlarmWarningSound;
        /**
         * value 1 means a memory card is present and usable.
         */
        private StorageStatusBean StorageStatus;
        private ImageFlipStateBean ImageFlipState;
        private AlarmSwitchBean AlarmSwitch;
        /**
         * Null when the device has no tracking.
         */
        private IntelligentTrackingBean IntelligentTracking;
        private StorageRecordModeBean StorageRecordMode;
        private MotionDetectSensitivityBean MotionDetectSensitivity;
        private DayNightModeBean DayNightMode;
        /**
         * From this field on, the four properties hold String values; the ten above hold int
         * values.
         */
        private IpcVersionBean IpcVersion;
        private DevInfoIDBean DevInfoID;
        private DevInfoIPBean DevInfoIP;
        private DevInfoMACBean DevInfoMAC;

        /**
         * Returns the bean itself, not its value, so a caller checks it for null before calling
         * getValue().
         */
        public MicSwitchBean getMicSwitch() {
            return MicSwitch;
        }

        /**
         * Replaces the whole bean; passing null makes the property look unreported to anything
         * that reads it later.
         */
        public void setMicSwitch(MicSwitchBean MicSwitch) {
            this.MicSwitch = MicSwitch;
        }

        public StreamVideoQualityBean getStreamVideoQuality() {
            return StreamVideoQuality;
        }

        public void setStreamVideoQuality(StreamVideoQualityBean StreamVideoQuality) {
            this.StreamVideoQuality = StreamVideoQuality;
        }

        public AlarmWarningSoundBean getAlarmWarningSound() {
            return AlarmWarningSound;
        }

        public void setAlarmWarningSound(AlarmWarningSoundBean AlarmWarningSound) {
            this.AlarmWarningSound = AlarmWarningSound;
        }

        /**
         * Example: a reply whose StorageStatus has value 1 gives getStorageStatus().getValue() ==
         * 1, a usable card. With the key missing, this getter returns null.
         */
        public StorageStatusBean getStorageStatus() {
            return StorageStatus;
        }

        public void setStorageStatus(StorageStatusBean StorageStatus) {
            this.StorageStatus = StorageStatus;
        }

        public ImageFlipStateBean getImageFlipState() {
            return ImageFlipState;
        }

        public void setImageFlipState(ImageFlipStateBean ImageFlipState) {
            this.ImageFlipState = ImageFlipState;
        }

        public AlarmSwitchBean getAlarmSwitch() {
            return AlarmSwitch;
        }

        public void setAlarmSwitch(AlarmSwitchBean AlarmSwitch) {
            this.AlarmSwitch = AlarmSwitch;
        }

        /**
         * Null here also marks a device without tracking, so test it before offering a tracking
         * control.
         */
        public IntelligentTrackingBean getIntelligentTracking() {
            return IntelligentTracking;
        }

        public void setIntelligentTracking(IntelligentTrackingBean IntelligentTracking) {
            this.IntelligentTracking = IntelligentTracking;
        }

        public StorageRecordModeBean getStorageRecordMode() {
            return StorageRecordMode;
        }

        public void setStorageRecordMode(StorageRecordModeBean StorageRecordMode) {
            this.StorageRecordMode = StorageRecordMode;
        }

        public MotionDetectSensitivityBean getMotionDetectSensitivity() {
            return MotionDetectSensitivity;
        }

        public void setMotionDetectSensitivity(MotionDetectSensitivityBean MotionDetectSensitivity) {
            this.MotionDetectSensitivity = MotionDetectSensitivity;
        }

        public DayNightModeBean getDayNightMode() {
            return DayNightMode;
        }

        public void setDayNightMode(DayNightModeBean DayNightMode) {
            this.DayNightMode = DayNightMode;
        }

        public IpcVersionBean getIpcVersion() {
            return IpcVersion;
        }

        public void setIpcVersion(IpcVersionBean IpcVersion) {
            this.IpcVersion = IpcVersion;
        }

        public DevInfoIDBean getDevInfoID() {
            return DevInfoID;
        }

        public void setDevInfoID(DevInfoIDBean DevInfoID) {
            this.DevInfoID = DevInfoID;
        }

        public DevInfoIPBean getDevInfoIP() {
            return DevInfoIP;
        }

        public void setDevInfoIP(DevInfoIPBean DevInfoIP) {
            this.DevInfoIP = DevInfoIP;
        }

        public DevInfoMACBean getDevInfoMAC() {
            return DevInfoMAC;
        }

        public void setDevInfoMAC(DevInfoMACBean DevInfoMAC) {
            this.DevInfoMAC = DevInfoMAC;
        }

        /**
         * Pairs the reported value with its report time. Both start at 0, so a bean with value 0
         * and time 0 came from an entry that carried neither field.
         */
        public static class MicSwitchBean implements Serializable {
            /**
             * Time of the last report, in ms.
             */
            private long time;
            private int value;

            /**
             * Milliseconds need a long because an int would overflow past 2147483647 ms, about
             * 24.8 days.
             */
            public long getTime() {
                return time;
            }

            public void setTime(long time) {
                this.time = time;
            }

            /**
             * An int that is 0 when the entry had no value, which cannot be told apart from a
             * reported 0.
             */
            public int getValue() {
                return value;
            }

            public void setValue(int value) {
                this.value = value;
            }
        }

        /**
         * Same shape as MicSwitchBean. The fourteen beans share no base class, so changing the
         * type of time or value in one does not change the others.
         */
        public static class StreamVideoQualityBean implements Serializable {
            /**
             * Time of the last report, in ms.
             */
            private long time;
            private int value;

            public long getTime() {
                return time;
            }

            public void setTime(long time) {
                this.time = time;
            }

            /**
             * Raw quality level. No range check is made here, so any number from the reply is kept
             * as it is.
             */
            public int getValue() {
                return value;
            }

            public void setValue(int value) {
                this.value = value;
            }
        }

        /**
         * Integer sound setting with its report time; the setter stores any int unchanged.
         */
        public static class AlarmWarningSoundBean implements Serializable {
            /**
             * Time of the last report, in ms.
             */
            private long time;
            private int value;

            public long getTime() {
                return time;
            }

            public void setTime(long time) {
                this.time = time;
            }

            public int getValue() {
                return value;
            }

            public void setValue(int value) {
                this.value = value;
            }
        }

        /**
         * Read by comparing getValue() with 1. For example, value 1 with time 5000 means the card
         * was usable at the report stamped 5000 ms.
         */
        public static class StorageStatusBean implements Serializable {
            /**
             * Time of the last report, in ms.
             */
            private long time;
            private int value;

            public long getTime() {
                return time;
            }

            public void setTime(long time) {
                this.time = time;
            }

            public int getValue() {
                return value;
            }

            public void setValue(int value) {
                this.value = value;
            }
        }

        /**
         * Keeps only the last reported flip value, not a history of changes.
         */
        public static class ImageFlipStateBean implements Serializable {
            /**
             * Time of the last report, in ms.
             */
            private long time;
            private int value;

            public long getTime() {
                return time;
            }

            public void setTime(long time) {
                this.time = time;
            }

            public int getValue() {
                return value;
            }

            public void setValue(int value) {
                this.value = value;
            }
        }

        /**
         * Separate from AlarmWarningSoundBean. Each property comes under its own key with its own
         * report time, so one can be present while the other is null.
         */
        public static class AlarmSwitchBean implements Serializable {
            /**
             * Time of the last report, in ms.
             */
            private long time;
            private int value;

            public long getTime() {
                return time;
            }

            public void setTime(long time) {
                this.time = time;
            }

            public int getValue() {
                return value;
            }

            public void setValue(int value) {
                this.value = value;
            }
        }

        /**
         * When present, value is an int like the others. It is the absence of this bean, not a
         * value of 0, that marks a device without tracking.
         */
        public static class IntelligentTrackingBean implements Serializable {
            /**
             * Time of the last report, in ms.
             */
            private long time;
            private int value;

            public long getTime() {
                return time;
            }

            public void setTime(long time) {
                this.time = time;
            }

            public int getValue() {
                return value;
            }

            public void setValue(int value) {
                this.value = value;
            }
        }

        /**
         * Independent of StorageStatusBean: a reply may include this property while StorageStatus
         * is null, or the reverse.
         */
        public static class StorageRecordModeBean implements Serializable {
            /**
             * Time of the last report, in ms.
             */
            private long time;
            private int value;

            public long getTime() {
                return time;
            }

            public void setTime(long time) {
                this.time = time;
            }

            public int getValue() {
                return value;
            }

            public void setValue(int value) {
                this.value = value;
            }
        }

        /**
         * Sensitivity as a plain int with no bounds kept here; any clamping to the range a control
         * offers is left to the screen.
         */
        public static class MotionDetectSensitivityBean implements Serializable {
            /**
             * Time of the last report, in ms.
             */
            private long time;
            private int value;

            public long getTime() {
                return time;
            }

            public void setTime(long time) {
                this.time = time;
            }

            public int getValue() {
                return value;
            }

            public void setValue(int value) {
                this.value = value;
            }
        }

        /**
         * Mode as an int code; this bean gives no meaning to the numbers.
         */
        public static class DayNightModeBean implements Serializable {
            /**
             * Time of the last report, in ms.
             */
            private long time;
            private int value;

            public long getTime() {
                return time;
            }

            public void setTime(long time) {
                this.time = time;
            }

            public int getValue() {
                return value;
            }

            public void setValue(int value) {
                this.value = value;
            }
        }

        /**
         * The first of the four text-valued beans. Because value is a String, a missing version
         * reads as null rather than 0.
         */
        public static class IpcVersionBean implements Serializable {
            /**
             * Time of the last report, in ms.
             */
            private long time;
            private String value;

            public long getTime() {
                return time;
            }

            public void setTime(long time) {
                this.time = time;
            }

            /**
             * Plain string order does not follow version order: "1.10".compareTo("1.9") is
             * negative because '1' sorts before '9' at the third character.
             */
            public String getValue() {
                return value;
            }

            public void setValue(String value) {
                this.value = value;
            }
        }

        /**
         * Device identifier as text, together with the time it was reported.
         */
        public static class DevInfoIDBean implements Serializable {
            /**
             * Time of the last report, in ms.
             */
            private long time;
            private String value;

            public long getTime() {
                return time;
            }

            public void setTime(long time) {
                this.time = time;
            }

            public String getValue() {
                return value;
            }

            public void setValue(String value) {
                this.value = value;
            }
        }

        /**
         * The address is held as plain text; nothing here checks its format.
         */
        public static class DevInfoIPBean implements Serializable {
            /**
             * Time of the last report, in ms.
             */
            private long time;
            private String value;

            public long getTime() {
                return time;
            }

            public void setTime(long time) {
                this.time = time;
            }

            public String getValue() {
                return value;
            }

            public void setValue(String value) {
                this.value = value;
            }
        }

        /**
         * The last of the text beans. As with the others, a null value means the key was present
         * without a value, while a null bean means the key was missing entirely.
         */
        public static class DevInfoMACBean implements Serializable {
            /**
             * Time of the last report, in ms.
             */
            private long time;
            private String value;

            public long getTime() {
                return time;
            }

            public void setTime(long time) {
                this.time = time;
            }

            public String getValue() {
                return value;
            }

            public void setValue(String value) {
                this.value = value;
            }
        }
    }
}
