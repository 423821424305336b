package com.belribex.lolicam.entity;

import java.util.List;

/** Sticker store categories: {"data":{"list":[{"lscId","name"}]}}. */
public class StickerConfig {
    private DataBean data;

    public DataBean getData() {
        return data;
    }

    public static class DataBean {
        private List<ListBean> list;

        public List<ListBean> getList() {
            return list;
        }
    }

    public static class ListBean {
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
