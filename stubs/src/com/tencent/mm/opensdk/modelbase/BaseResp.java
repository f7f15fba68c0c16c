// Stand-in for the WeChat SDK (sign-in only): the reply delivered to IWXAPIEventHandler.onResp.
package com.tencent.mm.opensdk.modelbase;

public abstract class BaseResp {
    /** 0 is success. */
    public int errCode;
    public String errStr;
    public String transaction;
}
