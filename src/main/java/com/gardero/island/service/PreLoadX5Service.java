/*
 * Service that starts QbSdk's X5 environment initialization as soon as it is created and only logs
 * the two completion callbacks. It cannot be bound and keeps no state, so starting it is all a
 * caller does.
 */
package com.gardero.island.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.support.annotation.Nullable;
import android.util.Log;

import com.tencent.smtt.sdk.QbSdk;

/**
 * X5内核预先加载Service
 */

public class PreLoadX5Service extends Service{
    @Override
    public void onCreate() {
        super.onCreate();
        initX5();
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        // A null binder means clients can start this service but cannot bind to it.
        return null;
    }

    private void initX5() {
         QbSdk.PreInitCallback callback = new QbSdk.PreInitCallback() {

            @Override
            public void onViewInitFinished(boolean isX5Core) {
                //x5內核初始化完成的回调
                Log.d("PreLoadX5Service"," onViewInitFinished is " + isX5Core);
            }

            @Override
            public void onCoreInitFinished() {
                Log.d("PreLoadX5Service" , "onCoreInitFinished: ");
            }
        };
        //x5内核初始化接口
        QbSdk.initX5Environment(getApplicationContext(), callback);
    }
}
