/*
 * Each instance owns its own Gson; deserialize takes a full Type, so a generic list keeps its
 * element type.
 */
package com.belribex.lolicam;

import com.google.gson.Gson;

import java.lang.reflect.Type;

/** Gson round trip for lists and beans kept as JSON text. */
public class JsonSerializer {
    private final Gson gson = new Gson();

    public String serialize(Object value) {
        return gson.toJson(value);
    }

    public <T> T deserialize(String json, Type type) {
        return gson.fromJson(json, type);
    }
}
