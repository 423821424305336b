/*
 * Generic list wrapper; Gson fills list according to the type argument, and data or list is null
 * when its key is missing.
 */
package com.belribex.lolicam.entity;

import java.util.List;

/** An answer of the form {"data":{"list":[T…]}}. */
public class ListAnswer<T> {
    private Data<T> data;

    public Data<T> getData() {
        return data;
    }

    public static class Data<T> {
        private List<T> list;

        public List<T> getList() {
            return list;
        }
    }
}
