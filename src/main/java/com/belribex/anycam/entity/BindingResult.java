/*
 * Holds the parsed reply of the two binding calls; the fields have no setters, and AccountUtils
 * fills them by handing this class to JsonParser.parse.
 */
package com.belribex.anycam.entity;

/** Answer of lolicam/getBindInfo.php and lolicam/bind.php. */
public class BindingResult {
    private String code;
    private String msg;
    /**
     * Null when the reply has no data object; AccountUtils.refreshAccount checks for that before
     * it reads isBind.
     */
    private Data data;

    public String getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }

    public Data getData() {
        return data;
    }

    public static class Data {
        /** bind.php: "true" when the account is now bound to this device. */
        private String binded;
        /** bind.php: "3" when the account is bound to another device. */
        private String retcode;
        private String msg;
        /** getBindInfo.php: "1" bound here, "2"/"4" not bound yet, "3" signed in only, "5" refused. */
        private String isBind;

        public String getBinded() {
            return binded;
        }

        public String getRetcode() {
            return retcode;
        }

        public String getMsg() {
            return msg;
        }

        public String getIsBind() {
            return isBind;
        }
    }
}
