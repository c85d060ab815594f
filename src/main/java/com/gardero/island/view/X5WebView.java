/*
 * Extends the SDK WebView only to switch JavaScript on at construction, which the page's bridge
 * calls need. The tests reach the platform view behind it through getView().
 */
package com.gardero.island.view;

import android.content.Context;
import android.util.AttributeSet;

import com.tencent.smtt.sdk.WebView;

/**
 * 显示游戏网页的 X5 WebView，开启 JavaScript
 */
public class X5WebView extends WebView {

    public X5WebView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        getSettings().setJavaScriptEnabled(true);
    }
}
