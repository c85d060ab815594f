/*
 * Turns a connectivity broadcast into a bus event that a paused download can resume on. Wifi and
 * any other connected network give different events, and losing the network posts nothing at all.
 */
package com.gardero.island.broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.gardero.island.bus.BusProvider;

/**
 * 网络恢复时通知继续下载：wifi 或移动数据
 */
public class DownLoadNetworkChangedReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        NetworkInfo info = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        if (info == null || !info.isConnected()) {
            return;
        }
        // Every connected type other than TYPE_WIFI counts as flow, mobile data included. Each
        // event uses the same string for its tag and its payload.
        if (info.getType() == ConnectivityManager.TYPE_WIFI) {
            BusProvider.getBus().post("down_net_state_wifi", "down_net_state_wifi");
        } else {
            BusProvider.getBus().post("down_net_state_flow", "down_net_state_flow");
        }
    }
}
