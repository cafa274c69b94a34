/*
 * Sorts the active network, read through the deprecated NetworkInfo API, into a small integer
 * code.
 */
package com.data.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class NetworkUtil {

    /** 0 without a network, 1 on Wi-Fi, 2 on Ethernet, 3 on any other network. */
    @SuppressWarnings("deprecation")
    public static int getConnectionType(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager.getActiveNetworkInfo();
        // A missing active network and one that is not yet connected both give 0.
        if (info == null || !info.isConnected()) {
            return 0;
        }
        switch (info.getType()) {
            case ConnectivityManager.TYPE_WIFI:
                return 1;
            case ConnectivityManager.TYPE_ETHERNET:
                return 2;
            default:
                // Mobile data and every other network type end up here.
                return 3;
        }
    }
}
