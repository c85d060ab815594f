/*
 * Stand-in for the WeChat SDK's response base (a sign-in service, served only as an AAR; not rebuilt):
 * the error code WeChat answers with, 0 when the user agreed.
 */
package com.tencent.mm.opensdk.modelbase;

public abstract class BaseResp {
    public int errCode;

    /**
     * Only ERR_OK is named here; the SDK's ErrCode also names failures such as ERR_USER_CANCEL.
     */
    public interface ErrCode {
        int ERR_OK = 0;
    }
}
