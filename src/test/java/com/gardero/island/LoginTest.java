/*
 * Drives both login paths from the bridge and checks what the page receives. QQ requests are
 * caught as started activities and answered through receiveResult, which routes through
 * GameActivity.onActivityResult into the fragment. WeChat answers arrive by building
 * WXEntryActivity with the SDK's result extras. Installing a package in the shadow PackageManager
 * switches each login between its installed-app path and its fallback path.
 */
package com.gardero.island;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Looper;

import com.gardero.island.wxapi.WXEntryActivity;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.tencent.tauth.Tencent;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Sign-in from the page's bridge call to the page's loginFinish or loginCancel. */
@RunWith(RobolectricTestRunner.class)
public class LoginTest extends GameTestSupport {
    private GameActivity activity;

    @Before
    public void startTheGame() throws Exception {
        activity = startGame().get();
    }

    /**
     * Registering only the package name is enough for the login code to treat that app as
     * installed.
     */
    private static void install(String packageName) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
    }

    /** Starts a QQ log-in from the page and answers it as QQ would. */
    private Intent loginByQqAnswering(int resultCode, Intent answer) {
        bridge(activity).loginByQQ();
        // The login must be started for a result with request code 11101. receiveResult then feeds
        // the answer to the activity as if that request had returned.
        ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(11101, request.requestCode);
        shadowOf(activity).receiveResult(request.intent, resultCode, answer);
        // Work posted while handling the result must run before the page URL is read.
        shadowOf(Looper.getMainLooper()).idle();
        // The request is returned so tests can inspect the extras the SDK put on it.
        return request.intent;
    }

    private static Intent qqAnswer(String json) {
        return new Intent().putExtra(Tencent.KEY_RESPONSE, json);
    }

    private JSONObject loginFinished() throws Exception {
        String url = lastUrl(activity);
        assertTrue(url, url.startsWith("javascript:window.loginFinish("));
        // Strips the call prefix and the trailing ");", so
        // "javascript:window.loginFinish({\"type\":\"qq\"});" leaves {"type":"qq"} for JSONObject.
        return new JSONObject(url.substring("javascript:window.loginFinish(".length(), url.length() - 2));
    }

    @Test
    public void qqLoginWithoutTheQqAppCarriesSdkvAndHandsTheTokenToThePage() throws Exception {
        Intent request = loginByQqAnswering(Activity.RESULT_OK,
                qqAnswer("{\"access_token\":\"tok1\",\"expires_in\":\"7776000\",\"openid\":\"open1\"}"));
        // Without the QQ package installed, the fallback request carries an sdkv extra. The
        // answer's keys are renamed for the page: access_token becomes token, openid becomes
        // openId and expires_in becomes expires.
        assertEquals("1.4.0", request.getStringExtra("sdkv"));
        JSONObject result = loginFinished();
        assertEquals("tok1", result.getString("token"));
        assertEquals("open1", result.getString("openId"));
        assertEquals("7776000", result.getString("expires"));
        assertEquals("qq", result.getString("type"));
    }

    @Test
    public void qqLoginWithTheQqAppCancelledOrRefusedCancelsOnThePage() {
        install("com.tencent.mobileqq");
        Intent request = loginByQqAnswering(Activity.RESULT_CANCELED, null);
        // With the app installed the request has no sdkv extra. A cancelled result and an OK
        // result carrying an error code both end in loginCancel, and only the toast text tells
        // them apart.
        assertNull(request.getStringExtra("sdkv"));
        assertEquals(activity.getString(R.string.login_cancel), ShadowToast.getTextOfLatestToast());
        assertEquals("javascript:window.loginCancel();", lastUrl(activity));

        loginByQqAnswering(Activity.RESULT_OK, new Intent().putExtra(Tencent.KEY_ERROR_CODE, -6));
        assertEquals(activity.getString(R.string.login_denied), ShadowToast.getTextOfLatestToast());
        assertEquals("javascript:window.loginCancel();", lastUrl(activity));
    }

    @Test
    public void qqAnswerWithAMissingKeyOrNothingInItPostsNothing() {
        // A reply missing expires_in, or an empty reply, must leave the page untouched, with
        // neither loginFinish nor loginCancel.
        String before = lastUrl(activity);
        loginByQqAnswering(Activity.RESULT_OK, qqAnswer("{\"access_token\":\"tok1\",\"openid\":\"open1\"}"));
        loginByQqAnswering(Activity.RESULT_OK, qqAnswer("{}"));
        assertEquals(before, lastUrl(activity));
    }

    @Test
    public void weChatMissingCancelsOnThePage() {
        bridge(activity).loginByWeiXin();
        shadowOf(Looper.getMainLooper()).idle();
        // No WeChat package is installed by default, so the login reports it as missing. The toast
        // text is checked word for word.
        assertEquals("微信未安装,请安装微信后重新尝试", ShadowToast.getTextOfLatestToast());
        assertEquals("javascript:window.loginCancel();", lastUrl(activity));
    }

    @Test
    public void weChatAnswerReachesThePageThroughWxEntryActivity() throws Exception {
        install(WXAPIFactory.WECHAT_PACKAGE);
        bridge(activity).loginByWeiXin();
        // The auth request goes out as an activity started from the application context rather
        // than for a result, so it is read from the application's shadow.
        Intent request = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(WXAPIFactory.ACTION_SEND_AUTH, request.getAction());
        assertEquals("snsapi_userinfo", request.getStringExtra("scope"));

        // Building WXEntryActivity with error code 0 and a code plays back the SDK's reply.
        // onCreate handles it and finishes in a single pass.
        WXEntryActivity entry = Robolectric.buildActivity(WXEntryActivity.class, new Intent()
                .putExtra(WXAPIFactory.EXTRA_ERR_CODE, 0).putExtra(WXAPIFactory.EXTRA_CODE, "wxcode1")).setup().get();
        assertTrue(entry.isFinishing());
        JSONObject result = loginFinished();
        assertEquals("wxcode1", result.getString("code"));
        assertEquals("weixin", result.getString("type"));

        // A nonzero error code on its own takes the cancel branch.
        Robolectric.buildActivity(WXEntryActivity.class, new Intent().putExtra(WXAPIFactory.EXTRA_ERR_CODE, -4)).setup();
        assertEquals("javascript:window.loginCancel();", lastUrl(activity));
    }
}
