// Stand-in for the WeChat SDK (sign-in only). No WeChat app is involved: see WXAPIFactory.
package com.tencent.mm.opensdk.openapi;

import com.tencent.mm.opensdk.modelbase.BaseReq;

public interface IWXAPI {
    boolean registerApp(String appId);

    /** Returns false when the request cannot be handed on (no handler to answer). */
    boolean sendReq(BaseReq req);

    /**
     * Stand-in only: where replies go. The real SDK delivers them through an entry activity's
     * handleIntent; here the app registers its handler directly.
     */
    void setEventHandler(IWXAPIEventHandler handler);
}
