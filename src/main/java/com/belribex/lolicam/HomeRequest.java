/*
 * Sends the interstitial ad request. load keeps the callback and posts the parameters from
 * buildParams to the getInterstitial endpoint under ApiConfig.baseUrl.
 */
package com.belribex.lolicam;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

/** Holds a screen's context and the callback of an ad request; load() asks for the interstitial ad. */
public class HomeRequest {
    public final Context context;
    public HttpCallback callback;

    public HomeRequest(Context context) {
        this.context = context;
    }

    /** The signed parameters every ad request sends: appId, ts, sign and the common ones. */
    public static Map<String, String> buildParams() {
        Map<String, String> params = new HashMap<>();
        params.put("appId", ApiConfig.appId);
        // sign is called while the map holds only appId. The common parameters are added
        // afterwards.
        ApiConfig.sign(params, TimeUtil.currentTimestamp());
        ApiConfig.addCommonParams(params);
        return params;
    }

    public void load(HttpCallback callback) {
        // The callback is stored as well as passed on, so it stays reachable through this object
        // after the post.
        this.callback = callback;
        ApiConfig.post(ApiConfig.baseUrl + "lolicam/getInterstitial.php", buildParams(), callback);
    }
}
