/*
 * Reports whether the device has a connected network, asking the system ConnectivityManager
 * through the application context that DataTransfer provides.
 */
package cn.zalronor.fl.common;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class LogicHelper {

    /**
     * True when the device has a connected network.
     */
    public static boolean isConnectedNetwork() {
        ConnectivityManager manager = (ConnectivityManager) DataTransfer.data().getApplicationContext()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager.getActiveNetworkInfo();
        // When there is no active network the info is null, and that counts as offline.
        return info != null && info.isConnected();
    }
}
