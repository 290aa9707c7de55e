/*
 * Registers a callback for the device's default network with the connectivity service and forwards
 * each gain or loss of that network to one listener. The listener gets the active network's info,
 * read when the callback fires.
 */
package com.cynovio.android.network;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;

/**
 * Tells a listener of every change of the device's default network.
 */
public final class NetworkMonitor {
    private NetworkMonitor() {
    }

    public static void register(Context context, final NetworkChangeListener listener) {
        final ConnectivityManager manager =
                (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        manager.registerDefaultNetworkCallback(new ConnectivityManager.NetworkCallback() {
            @Override
            public void onAvailable(Network network) {
                listener.onNetworkChanged(manager.getActiveNetworkInfo());
            }

            @Override
            public void onLost(Network network) {
                // After a loss there may be no active network left, so the listener can get null
                // here.
                listener.onNetworkChanged(manager.getActiveNetworkInfo());
            }
        });
    }
}
