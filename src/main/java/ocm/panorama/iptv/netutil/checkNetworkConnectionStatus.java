/*
 * Asks ConnectivityManager for the active network and returns true only when one exists and is
 * connected. No active network gives null, and so false.
 */
package ocm.panorama.iptv.netutil;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Tells whether the device has a connected network.
 */
public class checkNetworkConnectionStatus {
    private final Context context;

    public checkNetworkConnectionStatus(Context context) {
        this.context = context;
    }

    public boolean isConnected() {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }
}
