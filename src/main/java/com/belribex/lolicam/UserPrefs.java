/*
 * Wraps the "user_prefs" preference file. Pro status is read from and written to KEY_PRO, and a
 * write from false to true notifies the registered listeners on the main thread. Login data is
 * written in steps: saveLoginType must come before saveUid, because the uid key is built from the
 * stored login type. attachProStatus combines both into request parameters.
 */
package com.belribex.lolicam;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import com.belribex.macaronpink.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;

/**
 * The user's locally persisted state: pro (purchase) status and the bound account. Pro is false
 * until {@link #setPro} records a paid billing answer; listeners hear of each change to pro.
 */
public final class UserPrefs {
    public static final String PREFS_NAME = "user_prefs";
    public static final String KEY_PRO = "pro";
    public static final String KEY_LOGIN_TYPE = "loginType";
    public static final String KEY_USER_NAME = "userName";
    public static final String KEY_LOGIN_STATE = "loginState";
    /** The uid of each login type t ("1" WeChat, "2" QQ, ...) is kept under KEY_UID + t. */
    public static final String KEY_UID = "uid";

    /** Told when the user becomes pro. */
    public interface ProStateListener {
        void onProStateChanged();
    }

    // Weak, so a registered activity is not kept alive; a set, so re-registering in onResume adds nothing.
    private static final Set<ProStateListener> listeners =
            Collections.newSetFromMap(new WeakHashMap<ProStateListener, Boolean>());

    private UserPrefs() {
    }

    private static SharedPreferences prefs(Context context) {
        // Uses the application context, so any Context passed opens the same file and no activity
        // is held.
        return context.getApplicationContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    /**
     * The pro check. isGp (R.bool.h), licenseKey (R.string.as) and sku (R.string.au) name the
     * billing setup the purchase was made with; the stored answer of that purchase is returned.
     */
    public static boolean isProUser(Context context, boolean isGp, String licenseKey, String sku) {
        // Reads only the stored flag, which is false when it was never set.
        return prefs(context).getBoolean(KEY_PRO, false);
    }

    /** Records the pro state; only a paid billing answer sets it to true. */
    public static void setPro(Context context, boolean pro) {
        // The old value is read before the write, so listeners fire only on a change from false to
        // true, never on a repeated true or on false.
        boolean was = prefs(context).getBoolean(KEY_PRO, false);
        prefs(context).edit().putBoolean(KEY_PRO, pro).apply();
        if (pro && !was) {
            final ArrayList<ProStateListener> targets;
            synchronized (listeners) {
                // Copied under the lock, so the callbacks iterate a snapshot that registrations
                // made meanwhile cannot change, and the lock is not held while they run.
                targets = new ArrayList<>(listeners);
            }
            // Posted to the main looper, so listeners run on the main thread even when setPro is
            // called from another thread.
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    for (ProStateListener l : targets) {
                        l.onProStateChanged();
                    }
                }
            });
        }
    }

    /** Registers the listener (null registers nothing) for the next change to pro. */
    public static void registerProListener(Context context, ProStateListener listener, boolean isGp, String licenseKey, String sku) {
        if (listener != null) {
            synchronized (listeners) {
                // Stays registered only as long as something else keeps the listener reachable.
                listeners.add(listener);
            }
        }
    }

    /** Adds the pay flag and the account uids to a request's params. */
    public static void attachProStatus(Context context, Map<String, String> params) {
        // The resource values are only passed on to isProUser.
        boolean pro = isProUser(context, context.getResources().getBoolean(R.bool.h),
                context.getString(R.string.as), context.getString(R.string.au));
        params.put("isPay", pro ? "1" : "0");
        // "uid" carries login type 1, while types 2 and 3 go under "uid2" and "uid3"; each is ""
        // when none is stored.
        params.put("uid", getUid(context, 1));
        params.put("uid2", getUid(context, 2));
        params.put("uid3", getUid(context, 3));
    }

    /** Login state "1" after a successful login. */
    public static void onLoginSuccess(Context context) {
        prefs(context).edit().putString(KEY_LOGIN_STATE, "1").apply();
    }

    public static void saveLoginType(Context context, String type) {
        prefs(context).edit().putString(KEY_LOGIN_TYPE, type).apply();
    }

    /** Stored for the login type saved before it. */
    public static void saveUid(Context context, String uid) {
        // E.g. saveLoginType("2") followed by saveUid("abc") stores "abc" under "uid2". With no
        // type saved, the key is plain "uid".
        prefs(context).edit().putString(KEY_UID + getBindType(context), uid).apply();
    }

    public static void saveUserName(Context context, String name) {
        prefs(context).edit().putString(KEY_USER_NAME, name).apply();
    }

    /** Uid of login type index (1 WeChat, 2 QQ, 3 Weibo); "" when none. */
    public static String getUid(Context context, int index) {
        // Index 1 reads the key "uid1".
        return get(context, KEY_UID + index);
    }

    /** Uid of the current login type; "" when not bound. */
    public static String getBindAccount(Context context) {
        // With no login type stored, this reads the plain "uid" key.
        return get(context, KEY_UID + getBindType(context));
    }

    public static String getBindType(Context context) {
        return get(context, KEY_LOGIN_TYPE);
    }

    public static String getBindName(Context context) {
        return get(context, KEY_USER_NAME);
    }

    private static String get(Context context, String key) {
        return prefs(context).getString(key, "");
    }
}
