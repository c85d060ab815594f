/*
 * Shares one WeChat API handle across all instances through a static field, which either the
 * constructor or getApi creates and registers on first use. login sends an auth request with the
 * snsapi_userinfo scope and logs whether sendReq accepted it; the response is not handled here.
 */
package com.gardero.island.login;

import android.content.Context;
import android.util.Log;

import com.gardero.island.App;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

public class WxLogin {
	private static IWXAPI api;

	public WxLogin(Context context) {
		if (api == null) {
			api = WXAPIFactory.createWXAPI(App.getContext(), "YOUR_WECHAT_APP_ID", false);
			Log.d("LoginWX", "LoginWX: mIWXAPI  " + api.registerApp("YOUR_WECHAT_APP_ID"));
		}
	}

	public static IWXAPI getApi() {
		if (api == null) {
			api = WXAPIFactory.createWXAPI(App.getContext(), "YOUR_WECHAT_APP_ID", false);
			api.registerApp("YOUR_WECHAT_APP_ID");
		}
		return api;
	}
	public void login() {
		if (api == null) {
			Log.d("LoginWX", "loginByWX: mIWXAPI == null");
		} else {
			final SendAuth.Req req = new SendAuth.Req();
			req.scope = "snsapi_userinfo";
			req.state = "wechat_sdk_demo_test";
			Log.d("LoginWX", "loginByWX: do Login " + api.sendReq(req));
		}
	}
}
