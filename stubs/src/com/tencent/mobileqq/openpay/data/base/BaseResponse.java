// Stand-in for the QQ wallet SDK's com.tencent.mobileqq.openpay.data.base.BaseResponse (an answer of the QQ app).
package com.tencent.mobileqq.openpay.data.base;

public class BaseResponse {
    public int retCode;
    public String retMsg;
}
