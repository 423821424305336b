/*
 * Holds the parsed reply of the pro-edition price call: a code, and a data object with the current
 * price, the price before any discount and a PaySwitch of three pay-method flags. Every value is
 * read-only here, and the prices stay the strings the server sent.
 */
package com.belribex.anycam.entity;

/** Answer of lolicam/getProEdition.php: the pro edition's price and which pay methods are offered. */
public class ProEdition {
    private String code;
    private ProEditionData data;

    public String getCode() {
        return code;
    }

    public ProEditionData getData() {
        return data;
    }

    public static class ProEditionData {
        /**
         * Kept as the server's string; nothing here parses it into a number.
         */
        private String price;
        private String originPrice;
        private PaySwitch paySwitch;

        public String getPrice() {
            return price;
        }

        /** Price before the discount; null or empty when there is none. */
        public String getOriginPrice() {
            return originPrice;
        }

        /** Null when the server leaves the pay methods as they are. */
        public PaySwitch getPaySwitch() {
            return paySwitch;
        }
    }

    public static class PaySwitch {
        private boolean wechatPay;
        private boolean qqPay;
        private boolean alipay;

        public boolean isWechatPay() {
            return wechatPay;
        }

        public boolean isQqPay() {
            return qqPay;
        }

        public boolean isAlipay() {
            return alipay;
        }
    }
}
