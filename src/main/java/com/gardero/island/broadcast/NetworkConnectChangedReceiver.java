/*
 * Turns each connectivity broadcast into one of three bus events for the page. Unlike
 * DownLoadNetworkChangedReceiver it also reports having no network, which PageTest expects to
 * reach the page as showOffNetworkDialog.
 */
package com.gardero.island.broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.gardero.island.bus.BusProvider;

/**
 * 网络变化时通知网页：wifi、移动数据或无网络
 */
public class NetworkConnectChangedReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        NetworkInfo info = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        // A null active network (nothing at all) and a network that is still connecting both count
        // as no network.
        if (info == null || !info.isConnected()) {
            BusProvider.getBus().post("net_state_not", "net_state_not");
        } else if (info.getType() == ConnectivityManager.TYPE_WIFI) {
            BusProvider.getBus().post("net_state_wifi", "net_state_wifi");
        } else {
            BusProvider.getBus().post("net_state_flow", "net_state_flow");
        }
    }
}
