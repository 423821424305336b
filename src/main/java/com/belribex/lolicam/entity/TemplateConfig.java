/*
 * Maps the template store's category list: ListAnswer carries the list, and each ListBean holds
 * one category's id and display name under field names that match the JSON keys.
 */
package com.belribex.lolicam.entity;

/** Template store categories: {"data":{"list":[{"lszcId","name"}]}}. */
public class TemplateConfig extends ListAnswer<TemplateConfig.ListBean> {
    public static class ListBean {
        /**
         * The category key; renaming the field would break the match with the lszcId key.
         */
        private String lszcId;
        private String name;

        public String getLszcId() {
            return lszcId;
        }

        public void setLszcId(String lszcId) {
            this.lszcId = lszcId;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }
    }
}
