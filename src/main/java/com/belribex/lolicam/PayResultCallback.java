/*
 * Passes each WeChat SDK response's error code and text unchanged to PayResultHandler, which turns
 * them into a pay result.
 */
package com.belribex.lolicam;

import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;

/** The WeChat SDK's answer handler of PaymentCallbackActivity. */
public class PayResultCallback implements IWXAPIEventHandler {
    private final PayResultHandler handler;

    public PayResultCallback(PayResultHandler handler) {
        this.handler = handler;
    }

    @Override
    public void onResp(BaseResp resp) {
        handler.onPayAnswer(resp.errCode, resp.errStr);
    }
}
