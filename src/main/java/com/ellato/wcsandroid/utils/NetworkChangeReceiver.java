/*
 * Listens for connectivity broadcasts and decides whether any Wi-Fi or mobile network is both
 * connected and available. It passes that boolean to every observer of a shared
 * ConnectivityNotifier. The notifier is created the first time getNotifier is called and reused
 * after that. Screens that register on it get a Boolean with each broadcast.
 */
package com.ellato.wcsandroid.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

import java.util.Observable;

public class NetworkChangeReceiver extends BroadcastReceiver {

    /**
     * The notifier is created on the first call and the same instance is returned after that.
     */
    public static ConnectivityNotifier getNotifier() {
        if (ConnectivityNotifier.instance == null) {
            ConnectivityNotifier.instance = new ConnectivityNotifier();
        }

        return ConnectivityNotifier.instance;
    }

    @Override
    public void onReceive(final Context context, final Intent intent) {

        Log.d("NetworkChangeReceiver", "Connection status changed");
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService
                (Context.CONNECTIVITY_SERVICE);


        // Only TYPE_WIFI and TYPE_MOBILE entries count. Other network types, such as Ethernet,
        // leave connected false. A null array also gives false.
        NetworkInfo []networkInfos = connectivityManager.getAllNetworkInfo();
        boolean wifiIsConnected = false, mobileIsConnected = false;
        if(networkInfos!=null) {

            for (NetworkInfo info : networkInfos) {
                if (info.getType() == ConnectivityManager.TYPE_WIFI
                        && info.isConnected() && info.isAvailable()) {
                    wifiIsConnected = true;
                }

                if (info.getType() == ConnectivityManager.TYPE_MOBILE
                        && info.isConnected() && info.isAvailable()) {
                    mobileIsConnected = true;
                }
            }
        }

        // Both branches notify, so observers get a value on every broadcast, even when the state
        // has not changed.
        boolean connected = wifiIsConnected || mobileIsConnected;
        if(connected)
        {
            getNotifier().notifyConnectionChanged(connected);
            Log.i("NET", "connected == " + connected);
        }else if(!connected) {
            Log.i("NET", "not connected == " + connected);
            getNotifier().notifyConnectionChanged(connected);
        }
    }

    public static class ConnectivityNotifier extends Observable {
        public static ConnectivityNotifier instance;

        public void notifyConnectionChanged(Boolean connected) {
            // Observable.notifyObservers does nothing unless setChanged was called first. It
            // clears the flag again after notifying.
            setChanged();
            notifyObservers(connected);
        }
    }
}
