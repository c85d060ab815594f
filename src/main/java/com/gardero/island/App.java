/*
 * Sets up process-wide services when the app starts. It stores itself in a static field so
 * getContext can hand out the application context from anywhere, then initializes the preference
 * and toast helpers. It then starts the X5 web engine. When X5 view setup finishes, it posts the
 * "x5load" bus event, which is one of the two signals CodeGameFragment uses to build its web view.
 */
package com.gardero.island;

import android.app.Application;
import android.content.Context;
import android.util.Log;

import com.gardero.island.bus.BusProvider;
import com.gardero.island.util.PrefsUtils;
import com.gardero.island.util.ToastUtils;
import com.tencent.smtt.sdk.QbSdk;

import java.io.BufferedReader;
import java.io.FileReader;

public class App extends Application {
    private static App instance;

    @Override
    public void onCreate() {
        super.onCreate();
        // getContext returns null until this assignment runs, so it comes before the helper setup.
        instance = this;
        PrefsUtils.init(this,getPackageName());
        ToastUtils.init(this);  //初始化ToastUtils
        initX5();
    }

    public String getCurrentProcessName() {
        String processName = null;
        BufferedReader reader = null;
        try {
            // Reads the kernel's cmdline entry for this pid; the process name is its first line,
            // trimmed. Any failure, including a null first line making trim throw, is caught and
            // yields null.
            reader = new BufferedReader(new FileReader("/proc/" + android.os.Process.myPid() + "/" + "cmdline"));
            processName = reader.readLine();
            processName = processName.trim();
            reader.close();
        } catch (Exception e) {
            e.printStackTrace();
            processName = null;
        }
        return processName;
    }
    public static Context getContext(){
        return instance;
    }

    private void initX5(){
        //设置X5的回调
        QbSdk.PreInitCallback preInitCallback = new QbSdk.PreInitCallback() {
            // Posts "x5load" whether isX5Core is true or false, so the fragment builds its web
            // view even when X5 falls back to the system engine.
            @Override
            public void onViewInitFinished(boolean isX5Core) {
                //x5內核初始化完成的回调，为true表示x5内核加载成功，否则表示x5内核加载失败，会自动切换到系统内核。
                BusProvider.getBus().post("x5load","x5load");
                Log.d("AppApplication"," onViewInitFinished is " + isX5Core);
            }
            @Override
            public void onCoreInitFinished() {
                Log.d("AppApplication","onCoreInitFinished: ");
            }
        };
        //x5内核初始化接口
        QbSdk.initX5Environment(getApplicationContext(),preInitCallback);
    }

}
