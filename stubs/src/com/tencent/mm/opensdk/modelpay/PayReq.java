// Stand-in for the WeChat OpenSDK's com.tencent.mm.opensdk.modelpay.PayReq (a payment request to the WeChat app).
package com.tencent.mm.opensdk.modelpay;

/**
 * Only appId, prepayId and sign here; the real request carries more signed fields.
 */
public class PayReq {
    public String appId;
    public String prepayId;
    public String sign;
}
