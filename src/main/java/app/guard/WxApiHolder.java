/*
 * Creates the WeChat api object for APP_ID, registers it, and installs an event handler. The
 * handler passes the code of each successful sign-in reply to TaskManager.loginWithWxCode. getApi
 * returns that same object.
 */
package app.guard;

import android.content.Context;

import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

/**
 * The WeChat api, registered with the app id, whose sign-in replies go to TaskManager's login.
 */
public class WxApiHolder {

    static final String APP_ID = "wx_sing_app";

    private final IWXAPI api;

    public WxApiHolder(Context context) {
        api = WXAPIFactory.createWXAPI(context, APP_ID);
        api.registerApp(APP_ID);
        api.setEventHandler(new IWXAPIEventHandler() {
            @Override
            public void onReq(BaseReq req) {
            }

            @Override
            public void onResp(BaseResp resp) {
                // Only an auth reply with errCode 0 goes on to login; any other errCode or reply
                // type is dropped without any callback.
                if (resp instanceof SendAuth.Resp && resp.errCode == 0) {
                    TaskManager.getInstance().loginWithWxCode(((SendAuth.Resp) resp).code);
                }
            }
        });
    }

    public IWXAPI getApi() {
        return api;
    }
}
