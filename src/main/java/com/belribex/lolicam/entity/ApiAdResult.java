/*
 * Gson reads the ad answer into Data. Each path is expected to leave the other three ApiAdInfo
 * slots null, so a reader checks type first and then takes the one slot it asked for.
 */
package com.belribex.lolicam.entity;

/** Answer of the ad paths: data.type "1" own ad, "2" third-party; the slot the path asks for is filled. */
public class ApiAdResult {
    private Data data;

    public Data getData() {
        return data;
    }

    public static class Data {
        /**
         * Text, compared against "1" or "2".
         */
        private String type;
        private ApiAdInfo launch;
        private ApiAdInfo interstitial;
        private ApiAdInfo banner;
        private ApiAdInfo giftBox;

        public String getType() {
            return type;
        }

        public ApiAdInfo getLaunch() {
            return launch;
        }

        public ApiAdInfo getInterstitial() {
            return interstitial;
        }

        public ApiAdInfo getBanner() {
            return banner;
        }

        public ApiAdInfo getGiftBox() {
            return giftBox;
        }
    }
}
