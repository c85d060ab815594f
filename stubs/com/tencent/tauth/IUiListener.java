/*
 * Stand-in for the QQ sign-in SDK's result listener (a sign-in service, not rebuilt): onComplete on a
 * complete answer, onError on an error, onCancel on a cancel.
 */
package com.tencent.tauth;

public interface IUiListener {
    void onComplete(Object response);

    void onError(UiError error);

    void onCancel();
}
