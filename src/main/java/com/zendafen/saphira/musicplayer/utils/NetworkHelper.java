/*
 * Reports whether the device has a connected active network, and answers true when the
 * connectivity service is not available.
 */
package com.zendafen.saphira.musicplayer.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class NetworkHelper {

    public static boolean isOnline(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivityManager != null) {
            NetworkInfo netInfo = connectivityManager.getActiveNetworkInfo();
            // False when there is no active network at all.
            return netInfo != null && netInfo.isConnected();
        } else {
            return true;
        }
    }
}
