package com.selvivel.aiot.anbaown.bean;

/**
 * Current weather in the ShowAPI format: showapi_res_body.now. Field names follow the JSON keys.
 */
public class WeatherBean {
    private ShowapiResBodyBean showapi_res_body;

    public ShowapiResBodyBean getShowapi_res_body() {
        return showapi_res_body;
    }

    public void setShowapi_res_body(ShowapiResBodyBean showapi_res_body) {
        this.showapi_res_body = showapi_res_body;
    }

    public static class ShowapiResBodyBean {
        /**
         * Null when the answer has no current weather.
         */
        private NowBean now;

        public NowBean getNow() {
            return now;
        }

        public void setNow(NowBean now) {
            this.now = now;
        }

        public static class NowBean {
            /**
             * Degrees Celsius, without the unit.
             */
            private String temperature;
            /**
             * Weather text, for example 晴.
             */
            private String weather;
            /**
             * Two-digit code "00" to "31", or "53", "301", "302".
             */
            private String weather_code;

            public String getTemperature() {
                return temperature;
            }

            public void setTemperature(String temperature) {
                this.temperature = temperature;
            }

            public String getWeather() {
                return weather;
            }

            public void setWeather(String weather) {
                this.weather = weather;
            }

            public String getWeather_code() {
                return weather_code;
            }

            public void setWeather_code(String weather_code) {
                this.weather_code = weather_code;
            }
        }
    }
}
