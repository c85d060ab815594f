/*
 * Stand-in for the QQ sign-in SDK's error (a sign-in service, not rebuilt): code, message and detail.
 */
package com.tencent.tauth;

public class d {
    public int a;
    public String b;
    public String c;

    public d(int code, String message, String detail) {
        a = code;
        b = message;
        c = detail;
    }
}
