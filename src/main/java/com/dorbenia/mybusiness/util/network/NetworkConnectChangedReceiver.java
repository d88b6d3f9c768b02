/*
 * Broadcast receiver that, on each broadcast it gets, checks whether a mobile or Wi-Fi network is
 * connected and tells the registered listener. Only connected states are reported, so the listener
 * is never called with false and a lost connection produces no call.
 */
package com.dorbenia.mybusiness.util.network;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class NetworkConnectChangedReceiver extends BroadcastReceiver {

    /**
     * 网络的连接状态
     */
    public enum NetWorkState {
        /**
         * 非连接
         */
        NONE,
        /**
         * 网络连接是WIFI
         */
        WIFI,
        /**
         * 移动网络
         */
        MOBILE
    }

    public static interface ConnectionListener{
        void onConnectionChanged(boolean isConnected);
    }

    /**
     * Null until setListener is called; broadcasts received before that change nothing.
     */
    private ConnectionListener listener;

    public void setListener(ConnectionListener listener) {
        this.listener = listener;
    }
    /**
     * 判断网络是否连接
     */
    private boolean isNetworkConnected(Context context) {
        //网络管理的名字 CONNECTIVITY_SERVICE
        // 联网权限验证，要不会报错  java.lang.SecurityException
        ConnectivityManager connectivityManager = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);

        //getNetworkInfo(int networkType) 过时
        NetworkInfo mobileInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
        NetworkInfo wifiInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);

        // Returns true if either network type reports connected. Mobile is checked first, but the
        // order does not change the result.
        if (mobileInfo != null && mobileInfo.isConnected()) {
            return true;
        }else if (wifiInfo != null && wifiInfo.isConnected()) {
            return true;
        }else {
            return false;
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        boolean isConnected = isNetworkConnected(context);
        if (isConnected && listener != null){
            listener.onConnectionChanged(isConnected);
        }

    }
}
