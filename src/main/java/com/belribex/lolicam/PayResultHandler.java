/*
 * Creates the WeChat API under WECHAT_APP_ID for the callback activity and maps WeChat's error
 * code to a PayChannel code for PayManager.deliver.
 */
package com.belribex.lolicam;

import android.app.Activity;

import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

/** Takes the WeChat app's pay answers that reach PaymentCallbackActivity to the waiting pay screen. */
public class PayResultHandler {
    public final IWXAPI api;

    public PayResultHandler(Activity activity) {
        api = WXAPIFactory.createWXAPI(activity, PayManager.WECHAT_APP_ID);
    }

    /** errCode 0 is paid, -2 cancelled, anything else failed. */
    void onPayAnswer(int errCode, String errStr) {
        // Example: errCode -1 is neither 0 nor -2, so it is reported as FAIL with errStr.
        PayManager.deliver(PayManager.WECHAT, errCode == 0 ? PayChannel.SUCCESS : errCode == -2 ? PayChannel.CANCEL : PayChannel.FAIL, errStr);
    }
}
