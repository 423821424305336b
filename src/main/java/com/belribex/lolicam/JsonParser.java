/*
 * One Gson instance serves every parse; the typed helpers fix the target class for the ad and
 * update responses.
 */
package com.belribex.lolicam;

import com.belribex.lolicam.entity.ApiAdResult;
import com.belribex.lolicam.entity.UpdateAppResult;
import com.google.gson.Gson;

/** Parses response bodies with Gson; a malformed body throws. */
public final class JsonParser {
    private static final Gson GSON = new Gson();

    private JsonParser() {
    }

    public static <T> T parse(String json, Class<T> type) {
        // Gson returns null for a null or empty body instead of throwing, so callers must check
        // for null.
        return GSON.fromJson(json, type);
    }

    public static ApiAdResult parseAdResult(String json) {
        return parse(json, ApiAdResult.class);
    }

    public static UpdateAppResult parseUpdateResult(String json) {
        return parse(json, UpdateAppResult.class);
    }
}
