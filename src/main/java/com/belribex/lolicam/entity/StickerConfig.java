/*
 * Maps the sticker store's category list: ListAnswer carries the list, and each ListBean holds one
 * category's id and display name under field names that match the JSON keys.
 */
package com.belribex.lolicam.entity;

/** Sticker store categories: {"data":{"list":[{"lscId","name"}]}}. */
public class StickerConfig extends ListAnswer<StickerConfig.ListBean> {
    public static class ListBean {
        /**
         * The category key; renaming the field would break the match with the lscId key.
         */
        private String lscId;
        private String name;

        public String getLscId() {
            return lscId;
        }

        public void setLscId(String lscId) {
            this.lscId = lscId;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }
    }
}
