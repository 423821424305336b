/*
 * Wraps a PayManager for screens that bring their own callback: init creates and binds it, pay
 * orders and pays, release lets it go. init must run before pay or release.
 */
package com.belribex.lolicam;

import android.app.Activity;

/** Pays the pro edition through a pay channel, for screens that only want the channel's answer. */
public class PaymentManager {
    /** code: PayChannel.SUCCESS, FAIL, CANCEL or INVALID. */
    public interface Callback {
        void onPaymentResult(int channel, int code, String data);
    }

    private PayManager payManager;

    public void init(Activity activity, Callback callback) {
        // Each call builds a new PayManager; a second init replaces the first without releasing
        // it.
        payManager = new PayManager(callback);
        payManager.bind(activity);
    }

    public void pay(Activity activity, int channel) {
        // The order source always comes from OrderUtils.toOrderSource(null).
        payManager.payOrder(activity, channel, OrderUtils.toOrderSource(null));
    }

    public void release(Activity activity) {
        payManager.release(activity);
    }
}
