/*
 * Gson fills the nested Data; picId is an int, so a missing id reads as 0, while a missing image
 * is null.
 */
package com.belribex.lolicam.entity;

/** Answer of lolicam/getProPic.php: the promo picture and its id. */
public class ProPicResult {
    private Data data;

    public Data getData() {
        return data;
    }

    public static class Data {
        private String image;
        private int picId;

        public String getImage() {
            return image;
        }

        public int getPicId() {
            return picId;
        }
    }
}
