/*
 * Wraps the system WifiManager, fetched once from the given context, and exposes whether Wi-Fi is
 * enabled, its state code and the current connection's IP address as a packed int.
 */
package com.example.yzker.lazy.net;

import android.content.Context;
import android.net.wifi.WifiManager;

public class WifiAdmin {
    private Context mContext;
    private WifiManager wifiManager;

    public WifiAdmin(Context mContext){
        this.mContext=mContext;
        wifiManager = (WifiManager)this.mContext.getSystemService(Context.WIFI_SERVICE);
    }

    public WifiManager getWifiManager() {
        return wifiManager;
    }

    public boolean getWifiEnabled(){
        return wifiManager.isWifiEnabled();

    }

    public int getWifiState(){
        return wifiManager.getWifiState();  //用于得到当前WIFI的状态

    }
    public int getIpAddress(){
        return wifiManager.getConnectionInfo().getIpAddress();
    }
}
