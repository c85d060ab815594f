/*
 * Stand-in for the QQ sign-in SDK's session token (a sign-in service, not rebuilt): app id, access
 * token with its lifetime, and open id.
 */
package com.tencent.connect.auth;

public class QQToken {
    private final String appId;
    private String accessToken;
    private String expiresIn;
    private String openId;

    public QQToken(String appId) {
        this.appId = appId;
    }

    public String getAppId() {
        return appId;
    }

    public void setAccessToken(String accessToken, String expiresIn) {
        this.accessToken = accessToken;
        this.expiresIn = expiresIn;
    }

    public void setOpenId(String openId) {
        this.openId = openId;
    }

    /**
     * expiresIn is stored but never checked here, while the SDK's token also stops counting a
     * session as valid once its lifetime has run out.
     */
    public boolean isSessionValid() {
        return accessToken != null && openId != null;
    }
}
