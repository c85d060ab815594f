/*
 * Stand-in for the QQ sign-in SDK's result listener (a sign-in service, not rebuilt), under the name the
 * app calls: a(Object) on a complete answer, a(d) on an error, a() on a cancel.
 */
package com.tencent.tauth;

public interface b {
    void a(Object response);

    void a(d error);

    void a();
}
