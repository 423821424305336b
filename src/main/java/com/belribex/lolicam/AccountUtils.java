/*
 * Reads and writes the signed-in account's state in the UserPrefs file and asks the backend about
 * binding. getRequestParams adds the account and pay status to the common signed params.
 * refreshAccount posts them to getBindInfo.php and stores the answer as the login state that
 * isLoggedIn later reads, and logout removes the stored keys.
 */
package com.belribex.lolicam;

import android.content.Context;
import android.content.SharedPreferences;

import com.belribex.anycam.entity.BindingResult;
import com.belribex.macaronpink.R;

import java.util.Map;

/** The signed-in account (kept in UserPrefs) and its binding to this device at the backend. */
public final class AccountUtils {
    private AccountUtils() {
    }

    private static SharedPreferences prefs(Context context) {
        return context.getApplicationContext().getSharedPreferences(UserPrefs.PREFS_NAME, Context.MODE_PRIVATE);
    }

    /** The signed common params plus the account (type, uid, name) and the pay status. */
    public static Map<String, String> getRequestParams() {
        // Uses the application instance rather than a passed Context, so it can be called from
        // anywhere once LoliCamApplication.instance is set.
        Context context = LoliCamApplication.instance;
        Map<String, String> params = HomeRequest.buildParams();
        params.put("type", UserPrefs.getBindType(context));
        params.put("uid", UserPrefs.getBindAccount(context));
        params.put("name", UserPrefs.getBindName(context));
        params.put("isPay", getPayStatus(context));
        return params;
    }

    /** The BindingResult of an answer of getBindInfo.php or bind.php; null when it is no such answer. */
    public static Object parseBindingResult(String json) {
        try {
            return JsonParser.parse(json, BindingResult.class);
        } catch (RuntimeException e) {
            return null;
        }
    }

    /** "1" when the account is bound to this device, "0" when not. */
    public static void saveLoginState(Context context, String state) {
        prefs(context).edit().putString(UserPrefs.KEY_LOGIN_STATE, state).apply();
    }

    public static boolean isLoggedIn(Context context) {
        // A missing key counts as "0", so a fresh install is logged out.
        return "1".equals(prefs(context).getString(UserPrefs.KEY_LOGIN_STATE, "0"));
    }

    /** Asks the backend again whether the account is bound to this device and keeps its answer. */
    public static void refreshAccount(final Context context) {
        // The callback keeps the application context rather than the caller's.
        final Context app = context.getApplicationContext();
        ApiConfig.post(ApiConfig.baseUrl + "lolicam/getBindInfo.php", getRequestParams(), new HttpCallback() {
            @Override
            public void onSuccess(Object body) {
                BindingResult result = (BindingResult) parseBindingResult((String) body);
                if (result != null && result.getData() != null) {
                    // Any isBind other than "1" stores "0", e.g. "3" (signed in only) or "5"; a
                    // missing result or data object leaves the stored state as it was.
                    saveLoginState(app, "1".equals(result.getData().getIsBind()) ? "1" : "0");
                }
            }
        });
    }

    /** Forgets the signed-in account. */
    public static void logout() {
        Context context = LoliCamApplication.instance;
        // The uid key is KEY_UID plus the bind type as read while the edit is built, before any
        // removal is applied.
        prefs(context).edit().remove(UserPrefs.KEY_LOGIN_STATE).remove(UserPrefs.KEY_UID + UserPrefs.getBindType(context))
                .remove(UserPrefs.KEY_LOGIN_TYPE).remove(UserPrefs.KEY_USER_NAME).apply();
    }

    /** "1" when the user has paid for pro, "0" when not. */
    public static String getPayStatus(Context context) {
        return UserPrefs.isProUser(context, context.getResources().getBoolean(R.bool.h),
                context.getString(R.string.as), context.getString(R.string.au)) ? "1" : "0";
    }
}
