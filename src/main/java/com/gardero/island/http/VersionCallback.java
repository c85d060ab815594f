/*
 * Receives the result of a version request. AppDownloader reads the Context on its io thread to
 * resolve the default server URL, and onNext gets a ServerApkVersion.
 */
package com.gardero.island.http;

import android.content.Context;

import com.gardero.island.http.exception.RtThrowable;

/**
 * 版本请求回调，在主线程调用
 */
public abstract class VersionCallback {
    final Context context;

    public VersionCallback(Context context) {
        this.context = context;
    }

    public abstract void onNext(Object o);

    public abstract void onError(RtThrowable e);
}
