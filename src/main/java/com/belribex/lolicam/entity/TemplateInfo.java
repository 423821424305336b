package com.belribex.lolicam.entity;

import java.util.List;

/** Templates of a category: {"data":{"list":[{"id","image","zipurl","scale"}]}}; scale = width / height. */
public class TemplateInfo {
    private DataBean data;

    public DataBean getData() {
        return data;
    }

    public static class DataBean {
        private List<Template> list;

        public List<Template> getList() {
            return list;
        }
    }

    public static class Template {
        private String id;
        private String image;
        private String zipurl;
        private float scale;

        public Template() {
        }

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
