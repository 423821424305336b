/*
 * Maps the update check answer: code tells whether an update exists, and data.forceUpdate tells
 * whether it must be taken.
 */
package com.belribex.lolicam.entity;

/**
 * Answer of cameraSeries/update.php: code "1" = an update exists; a non-empty forceUpdate forces it.
 * UpdateDialog reads data.version, data.content and data.url from the same JSON.
 */
public class UpdateAppResult {
    private String code;
    private Data data;

    public String getCode() {
        return code;
    }

    public Data getData() {
        return data;
    }

    public static class Data {
        /**
         * Kept as a string; null or empty means the update is optional.
         */
        private String forceUpdate;

        public String getForceUpdate() {
            return forceUpdate;
        }
    }
}
