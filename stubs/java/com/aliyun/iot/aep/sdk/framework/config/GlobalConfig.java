/*
 * Stand-in for the Aliyun IoT app framework's global config (com.aliyun.iot.aep.sdk.framework):
 * holds the InitConfig the app sets; its region type is 0 until set.
 */
package com.aliyun.iot.aep.sdk.framework.config;

public class GlobalConfig {
    private static final GlobalConfig INSTANCE = new GlobalConfig();
    private InitConfig initConfig = new InitConfig();

    public static GlobalConfig getInstance() {
        return INSTANCE;
    }

    public InitConfig getInitConfig() {
        return initConfig;
    }

    public void setInitConfig(InitConfig initConfig) {
        this.initConfig = initConfig;
    }

    public static class InitConfig {
        private int regionType;

        public int getRegionType() {
            return regionType;
        }

        public InitConfig setRegionType(int regionType) {
            this.regionType = regionType;
            return this;
        }
    }
}
