/*
 * Receives the login answer through the SDK's handleIntent, which calls onResp, and then finishes
 * at once so the user never sees this activity. Only a successful SendAuth reply reaches the page,
 * as send_weixin_auth with JSON such as {"code":"wxcode1","type":"weixin"}. Every other reply,
 * including one with a nonzero error code or a successful reply of another kind, posts
 * login_cancle.
 */
package com.gardero.island.wxapi;

import android.app.Activity;
import android.os.Bundle;

import com.gardero.island.bus.BusProvider;
import com.gardero.island.login.WxLogin;
import com.google.gson.Gson;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;

import java.util.HashMap;
import java.util.Map;

/**
 * 微信登录的回调页：授权成功时把 code 交给网页（send_weixin_auth），拒绝或取消时通知网页（login_cancle）
 */
public class WXEntryActivity extends Activity implements IWXAPIEventHandler {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WxLogin.getApi().handleIntent(getIntent(), this);
        // The answer has already been posted by this point. LoginTest checks isFinishing right
        // after setup.
        finish();
    }

    /**
     * Requests coming from the SDK are ignored.
     */
    @Override
    public void onReq(BaseReq req) {
    }

    @Override
    public void onResp(BaseResp resp) {
        if (resp.errCode == BaseResp.ErrCode.ERR_OK && resp instanceof SendAuth.Resp) {
            Map<String, String> map = new HashMap<>();
            map.put("code", ((SendAuth.Resp) resp).code);
            map.put("type", "weixin");
            BusProvider.getBus().post("send_weixin_auth", new Gson().toJson(map));
        } else {
            BusProvider.getBus().post("login_cancle", "login_cancle");
        }
    }
}
