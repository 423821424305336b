// Stand-in for the QQ wallet SDK's com.tencent.mobileqq.openpay.data.pay.PayApi (a payment request to the QQ app).
package com.tencent.mobileqq.openpay.data.pay;

/**
 * The real request also carries bargainorId, nonce, timeStamp and sig.
 */
public class PayApi {
    public String appId;
    public String serialNumber;
    public String callbackScheme;
    public String tokenId;
}
