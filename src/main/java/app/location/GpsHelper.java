/*
 * Reports whether the GPS location provider is enabled, using the system LocationManager from the
 * application context; any failure is logged under TAG and reported as false.
 */
package app.location;

import android.content.Context;
import android.location.LocationManager;

import app.util.AppContext;
import app.log.Logger;

public class GpsHelper {
    public static final String TAG = "GPS";

    /**
     * 判断GPS是否开启
     *
     * @return true 表示开启
     */
    public static boolean isGpsEnabled() {
        try {
            LocationManager lm = (LocationManager) AppContext.getAppContext().getSystemService(Context.LOCATION_SERVICE);
            return lm.isProviderEnabled(LocationManager.GPS_PROVIDER);
        } catch (Throwable e) {
            Logger.exception(TAG, e);
        }
        return false;
    }
}
