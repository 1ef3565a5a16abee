/*
 * Answers connectivity questions from the active network's NetworkInfo; the methods without a
 * context use the application context, and several names are plain aliases of isConnected.
 */
package app.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class NetworkUtils {

    private static NetworkInfo activeNetwork(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing ConnectivityManager and no active network both give null, which every check
        // below treats as not connected.
        return cm == null ? null : cm.getActiveNetworkInfo();
    }

    public static boolean isAvailable(Context context) {
        NetworkInfo info = activeNetwork(context);
        return info != null && info.isConnected();
    }

    public static boolean isConnected() {
        return isAvailable(AppContext.getAppContext());
    }

    public static boolean isNetworkAvailable() {
        return isConnected();
    }

    public static boolean isNetworkReady() {
        return isConnected();
    }

    public static boolean isWifiConnected() {
        NetworkInfo info = activeNetwork(AppContext.getAppContext());
        // Only an active, connected Wi-Fi network counts; if mobile data is the active network,
        // this returns false.
        return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI;
    }
}
