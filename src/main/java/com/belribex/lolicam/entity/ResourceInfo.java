/*
 * enabled is text, so the check compares it with the string "1"; a null data or a null enabled
 * also fails that check.
 */
package com.belribex.lolicam.entity;

/** Resource switch: {"data":{"enabled":"1"}}; anything but "1" = withdrawn. */
public class ResourceInfo {
    private Data data;

    public Data getData() {
        return data;
    }

    public static class Data {
        private String enabled;

        public String getEnabled() {
            return enabled;
        }
    }
}
