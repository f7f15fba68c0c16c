// Stand-in for the WeChat SDK (sign-in only). It answers a SendAuth.Req itself, as a user who
// agreed in WeChat would: it posts a SendAuth.Resp with a generated auth code to the app's
// registered handler on the main thread, so the app's own login code runs. Sign-in service is
// not rebuilt.
package com.tencent.mm.opensdk.openapi;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelmsg.SendAuth;

import java.util.UUID;

public final class WXAPIFactory {

    private WXAPIFactory() {
    }

    public static IWXAPI createWXAPI(Context context, String appId) {
        return new StandInApi();
    }

    private static class StandInApi implements IWXAPI {
        private final Handler mainHandler = new Handler(Looper.getMainLooper());
        private IWXAPIEventHandler handler;

        @Override
        public boolean registerApp(String appId) {
            return true;
        }

        @Override
        public void setEventHandler(IWXAPIEventHandler handler) {
            this.handler = handler;
        }

        @Override
        public boolean sendReq(BaseReq req) {
            final IWXAPIEventHandler target = handler;
            if (target == null || !(req instanceof SendAuth.Req)) {
                return false;
            }
            final SendAuth.Req auth = (SendAuth.Req) req;
            final SendAuth.Resp resp = new SendAuth.Resp();
            resp.errCode = 0;
            resp.transaction = auth.transaction;
            resp.state = auth.state;
            resp.code = UUID.randomUUID().toString().replace("-", "");
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    target.onResp(resp);
                }
            });
            return true;
        }
    }
}
