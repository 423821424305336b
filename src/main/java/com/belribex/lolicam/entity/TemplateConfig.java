package com.belribex.lolicam.entity;

import java.util.List;

/** Template store categories: {"data":{"list":[{"lszcId","name"}]}}. */
public class TemplateConfig {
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
