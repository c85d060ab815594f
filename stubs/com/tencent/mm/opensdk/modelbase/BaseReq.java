/*
 * Stand-in for the WeChat SDK's request base (a sign-in service, served only as an AAR; not rebuilt).
 */
package com.tencent.mm.opensdk.modelbase;

public abstract class BaseReq {
}
