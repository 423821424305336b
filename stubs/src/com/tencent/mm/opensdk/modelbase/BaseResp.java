// Stand-in for the WeChat OpenSDK's com.tencent.mm.opensdk.modelbase.BaseResp (an answer of the WeChat app).
package com.tencent.mm.opensdk.modelbase;

public class BaseResp {
    public static final int ERR_COMM = -1, ERR_USER_CANCEL = -2;
    public int errCode;
    public String errStr;
}
