/*
 * Parses a response whose data object carries remote switches, and copies each of a fixed set of
 * keys into AppPrefs as text.
 */
package com.belribex.lolicam;

import org.json.JSONException;
import org.json.JSONObject;

/** Receives the remote config (cameraSeries/getConfig.php) and stores its switches in AppPrefs. */
public class ConfigFetcher {
    /**
     * Only these keys are read; anything else in data is ignored.
     */
    private static final String[] KEYS = {AppPrefs.appStatusKey, AppPrefs.needUpdateCheckKey,
            AppPrefs.maxProPopupCountKey, AppPrefs.maxSaveProPromptCountKey, AppPrefs.showExitAdKey,
            AppPrefs.exitAdSwitchKey, AppPrefs.interstitialSwitchKey, AppPrefs.giftBoxEnabledKey,
            AppPrefs.bannerEnabledKey, AppPrefs.launchAdSwitchKey, AppPrefs.fullScreenJsonKey,
            AppPrefs.proIntroGroupKey, AppPrefs.stickerFlagKey, AppPrefs.newTemplateFlagKey,
            AppPrefs.saveBadgeFlagKey, AppPrefs.shareBadgeFlagKey};

    public HttpCallback callback;

    /** Stores each key present in data as text (a list as its JSON); keys it leaves out keep their value. */
    public class ConfigCallback extends HttpCallback {
        @Override
        public void onSuccess(Object body) {
            JSONObject data;
            try {
                // Unparsable text or a missing data object returns without saving anything,
                // leaving every stored value as it was.
                data = new JSONObject((String) body).optJSONObject("data");
            } catch (JSONException e) {
                return;
            }
            if (data == null) {
                return;
            }
            for (String key : KEYS) {
                Object value = data.opt(key);
                // An explicit JSON null is skipped as well, so it cannot wipe a stored value;
                // numbers and booleans are saved through toString, for example 3 as "3".
                if (value != null && value != JSONObject.NULL) {
                    AppPrefs.save(ApiConfig.context, key, value.toString());
                }
            }
        }
    }
}
