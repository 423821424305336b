/*
 * Drives one payment from order to answer: payOrder posts the channel and source to the backend,
 * and on a "0" code hands the returned data object to purchase, which calls the PayChannel
 * registered under that id. Every outcome ends in report, including an unknown channel, a backend
 * refusal, a network error or an exception thrown by the channel. report marks the user pro on
 * SUCCESS and then calls the callback. The static waiting field links answers that come back
 * through another app: purchase sets it, deliver forwards to it, and report or release clears it.
 * bind must run first, since report needs its context to set pro.
 */
package com.belribex.lolicam;

import android.app.Activity;
import android.content.Context;
import android.util.SparseArray;

import org.json.JSONObject;

import java.util.Map;

/**
 * The pay channels of one pay screen. An order is created at the backend
 * (lolicam/createOrder.php), paid through the chosen channel, and the channel's answer goes to the
 * callback. Only a paid answer (SUCCESS) makes the user pro.
 */
public class PayManager {
    /**
     * These ids are both the keys of channels and the channel value handed to the callback.
     */
    public static final int ALIPAY = 1, QQ_WALLET = 2, WECHAT = 3, GOOGLE_PLAY = 4;
    /** The app's ids at WeChat and at QQ (QQ answers to the scheme "qwallet" + QQ_APP_ID). */
    public static final String WECHAT_APP_ID = "wxmacaronpink", QQ_APP_ID = "macaronpink";
    /** The manager whose payment waits for an answer from another app (WeChat, QQ). */
    private static PayManager waiting;

    /**
     * Filled once in the constructor, keyed by each channel's own id; a second channel with the
     * same id would replace the first.
     */
    public final SparseArray<PayChannel> channels = new SparseArray<>();
    private final PaymentManager.Callback callback;
    /**
     * Application context from bind; while it is null, report still calls the callback but never
     * sets pro.
     */
    private Context context;

    public PayManager(PaymentManager.Callback callback) {
        this.callback = callback;
        for (PayChannel channel : new PayChannel[]{new PayChannel.Alipay(), new PayChannel.QWallet(),
                new PayChannel.WeChat(), new PayChannel.GooglePlay()}) {
            // Each channel gets this manager as its owner before it is registered.
            channel.manager = this;
            channels.put(channel.id, channel);
        }
    }

    /** Connects the channels that need a service (Google Play). */
    public void bind(Context context) {
        // The application context is kept rather than the caller's, so the manager holds no screen
        // after that screen closes.
        this.context = context.getApplicationContext();
        for (int i = 0; i < channels.size(); i++) {
            channels.valueAt(i).bind(this.context);
        }
    }

    public void release(Context context) {
        for (int i = 0; i < channels.size(); i++) {
            channels.valueAt(i).release(context);
        }
        // Cleared only when it still points here, so releasing an older screen keeps a newer
        // screen's pending payment.
        if (waiting == this) {
            waiting = null;
        }
    }

    /** True when Google Play billing is set up. */
    public boolean isGooglePlayReady() {
        // The cast holds because the constructor always registers a GooglePlay channel under
        // GOOGLE_PLAY.
        return ((PayChannel.GooglePlay) channels.get(GOOGLE_PLAY)).isReady();
    }

    /** Creates the order for the channel at the backend, then pays it. */
    public void payOrder(final Activity activity, final int channel, String source) {
        // An unknown channel is reported as INVALID without any request to the backend.
        if (channels.get(channel) == null) {
            report(channel, PayChannel.INVALID, "unknown channel " + channel);
            return;
        }
        Map<String, String> params = AccountUtils.getRequestParams();
        params.put("channel", String.valueOf(channel));
        params.put("source", source);
        ApiConfig.post(ApiConfig.baseUrl + "lolicam/createOrder.php", params, new HttpCallback() {
            @Override
            public void onSuccess(Object body) {
                try {
                    JSONObject answer = new JSONObject((String) body);
                    // Any code other than the string "0" is a refusal, including a missing code,
                    // which optString turns into "".
                    if (!"0".equals(answer.optString("code"))) {
                        report(channel, PayChannel.FAIL, answer.optString("msg"));
                        return;
                    }
                    // A missing or non-object "data" throws JSONException, which the catch below
                    // reports as FAIL.
                    purchase(activity, channel, answer.getJSONObject("data").toString());
                } catch (Exception e) {
                    report(channel, PayChannel.FAIL, String.valueOf(e));
                }
            }

            @Override
            public void onError(Exception e) {
                report(channel, PayChannel.FAIL, String.valueOf(e));
            }
        });
    }

    /** Pays through the channel: order is the backend's order, or the Google Play payload. */
    public void purchase(Activity activity, int channel, String order) {
        PayChannel payChannel = channels.get(channel);
        if (payChannel == null) {
            report(channel, PayChannel.INVALID, "unknown channel " + channel);
            return;
        }
        // Set before the channel starts, so an answer that comes back through deliver while
        // purchase is still running finds this manager.
        waiting = this;
        try {
            payChannel.purchase(activity, order);
        } catch (Exception e) {
            report(channel, PayChannel.FAIL, String.valueOf(e));
        }
    }

    /** An answer that came back through another app reaches the manager that waits for it. */
    static void deliver(int channel, int code, String msg) {
        // An answer that arrives when no manager waits (after report or release cleared it) is
        // dropped.
        if (waiting != null) {
            waiting.report(channel, code, msg);
        }
    }

    void report(int channel, int code, String msg) {
        // Clearing first means a second answer for the same payment, arriving through deliver, is
        // dropped.
        if (waiting == this) {
            waiting = null;
        }
        if (code == PayChannel.SUCCESS && context != null) {
            UserPrefs.setPro(context, true);
        }
        callback.onPaymentResult(channel, code, msg);
    }
}
