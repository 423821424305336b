/*
 * Creates the QQ open API under QQ_APP_ID for the callback activity and maps QQ's return code to a
 * PayChannel code for PayManager.deliver.
 */
package com.belribex.lolicam;

import android.app.Activity;

import com.tencent.mobileqq.openpay.api.IOpenApi;
import com.tencent.mobileqq.openpay.api.OpenApiFactory;

/** Takes the QQ app's pay answers that reach PaymentCallbackActivity to the waiting pay screen. */
public class QWalletResultHandler {
    public final IOpenApi api;

    public QWalletResultHandler(Activity activity) {
        api = OpenApiFactory.getInstance(activity, PayManager.QQ_APP_ID);
    }

    /** retCode 0 is paid, -1 cancelled, anything else failed. */
    void onPayAnswer(int retCode, String retMsg) {
        // QQ uses -1 for cancel where WeChat uses -2; -2 here is FAIL.
        PayManager.deliver(PayManager.QQ_WALLET, retCode == 0 ? PayChannel.SUCCESS : retCode == -1 ? PayChannel.CANCEL : PayChannel.FAIL, retMsg);
    }
}
