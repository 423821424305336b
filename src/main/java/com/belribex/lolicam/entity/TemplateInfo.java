/*
 * Maps the templates of one category: ListAnswer carries the list, and each Template gives an id,
 * a preview image, a zip reference and its aspect ratio.
 */
package com.belribex.lolicam.entity;

/** Templates of a category: {"data":{"list":[{"id","image","zipurl","scale"}]}}; scale = width / height. */
public class TemplateInfo extends ListAnswer<TemplateInfo.Template> {
    public static class Template {
        private String id;
        private String image;
        private String zipurl;
        /**
         * Width over height, e.g. 0.75 for a 3:4 template and 1.78 for 16:9; a Template built with
         * no arguments keeps 0.
         */
        private float scale;

        public Template() {
        }

        /**
         * Builds a template in code; scale must follow the same width-over-height rule as bound
         * ones.
         */
        public Template(String id, String image, String zipurl, float scale) {
            this.id = id;
            this.image = image;
            this.zipurl = zipurl;
            this.scale = scale;
        }

        public String getId() {
            return id;
        }

        public String getImage() {
            return image;
        }

        public String getZipurl() {
            return zipurl;
        }

        public float getScale() {
            return scale;
        }
    }
}
