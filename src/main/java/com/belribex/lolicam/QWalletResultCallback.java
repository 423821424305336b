/*
 * Passes each QQ SDK response's return code and message unchanged to QWalletResultHandler, which
 * turns them into a pay result.
 */
package com.belribex.lolicam;

import com.tencent.mobileqq.openpay.api.IOpenApiListener;
import com.tencent.mobileqq.openpay.data.base.BaseResponse;

/** The QQ wallet SDK's answer listener of PaymentCallbackActivity. */
public class QWalletResultCallback implements IOpenApiListener {
    private final QWalletResultHandler handler;

    public QWalletResultCallback(QWalletResultHandler handler) {
        this.handler = handler;
    }

    @Override
    public void onOpenResponse(BaseResponse response) {
        handler.onPayAnswer(response.retCode, response.retMsg);
    }
}
