/*
 * Declares no fields of its own; only FullScreenBean is used, read with Gson from the items of
 * fullScreenJson.
 */
package com.belribex.lolicam.entity;

/**
 * Remote config. cameraSeries/getConfig.php answers {"code":"0","data":{…}} where each field of
 * data is named after an AppPrefs key (appStatus, needUpdateCheck, maxProPopupCount, showExitAd, …)
 * and holds its value; fullScreenJson is a list of FullScreenBean.
 */
public class ConfigInfo {
    /** A device with a full-screen (notch) display. */
    public static class FullScreenBean {
        /**
         * Strings as given in the JSON.
         */
        private String brand;
        private String model;
        /**
         * An int, so an item without width reads as 0.
         */
        private int width;

        public String getBrand() {
            return brand;
        }

        public String getModel() {
            return model;
        }

        public int getWidth() {
            return width;
        }
    }
}
