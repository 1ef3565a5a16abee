/*
 * Reports battery level, scale, temperature, voltage, current, power and charge capacity from
 * three sources: the ACTION_BATTERY_CHANGED broadcast, BatteryManager properties on Lollipop and
 * later, and a sysfs uevent file found under POWER_SUPPLY_DIR. The latest broadcast and the chosen
 * uevent file are cached in static fields that all getters share. Raw readings are divided by 1000
 * until small, so micro-unit values come out in milli-units, and getPower multiplies current by
 * voltage on that scale.
 */
package app.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;
import android.os.Build;
import android.text.TextUtils;

import app.log.Logger;
import app.util2.FileUtil;

import java.io.File;
import java.io.FilenameFilter;

public class BatteryUtils {

    public static final String TAG = "BatteryUtil";
    public static final IntentFilter BATTERY_FILTER = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
    /**
     * Filled only by batteryReceiver's onReceive. getBatteryIntent returns the registration result
     * without storing it, so until a broadcast arrives every call registers again.
     */
    public static Intent batteryIntent;

    public static final String POWER_SUPPLY_DIR = "/sys/class/power_supply";
    /**
     * Chosen once by getUeventFile and never checked again.
     */
    public static File ueventFile;
    public static String[] CURRENT_KEYS = new String[]{
            "POWER_SUPPLY_CURRENT_AVG=",
            "POWER_SUPPLY_BATTERYAVERAGECURRENT="
    };

    /**
     * Cleared when POWER_SUPPLY_DIR lists nothing or cannot be read; after that getUeventFile
     * returns null and readProperty gives "".
     */
    public static boolean batteryFileSearchable = true;

    public static File getUeventFile() {
        if (ueventFile == null) {
            if(batteryFileSearchable == false)
                return null;
            File batteryDir = new File(POWER_SUPPLY_DIR);
            // Prefers the first entry whose name contains "battery" in any letter case; when
            // several match, the listing order decides which one is used.
            File[] batteryDirFiles = batteryDir.listFiles(new FilenameFilter() {
                @Override
                public boolean accept(File dir, String name) {
                    return !TextUtils.isEmpty(name) && name.toLowerCase().contains("battery");
                }
            });
            if (batteryDirFiles != null && batteryDirFiles.length > 0) {
                ueventFile = new File(batteryDirFiles[0], "uevent");
            } else {
                // 某些ROM没有battery关键字
                batteryDirFiles = batteryDir.listFiles();
                if (batteryDirFiles != null && batteryDirFiles.length > 0) {
                    ueventFile = new File(batteryDirFiles[0], "uevent");
                } else {
                    // 目录不可读或为空，标记不再查找
                    batteryFileSearchable = false;
                }
            }
        }
        return ueventFile;
    }

    public static BroadcastReceiver batteryReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            setBatteryIntent(intent);
        }
    };

    public static Intent setBatteryIntent(Intent intent) {
        batteryIntent = intent;
        return intent;
    }

    public static Intent getBatteryIntent() {
        if (batteryIntent != null) {
            return batteryIntent;

        } else {
            Context context = AppContext.getAppContext();
            // registerReceiver hands back the current sticky battery intent, or null if there is
            // none.
            return context.registerReceiver(batteryReceiver, BATTERY_FILTER);
        }
    }

    public static int getLevel() {
        Intent batteryIntent = getBatteryIntent();
        if (batteryIntent != null) {
            return batteryIntent.getIntExtra(BatteryManager.EXTRA_LEVEL, 0);
        }

        return 0;
    }

    public static int getScale() {
        Intent batteryIntent = getBatteryIntent();
        if (batteryIntent != null) {
            return batteryIntent.getIntExtra(BatteryManager.EXTRA_SCALE, 0);
        }

        return 0;
    }

    public static int getTemperature() {
        Intent batteryIntent = getBatteryIntent();
        if (batteryIntent != null) {
            return batteryIntent.getIntExtra(BatteryManager.EXTRA_TEMPERATURE, 0);
        }

        return 0;
    }

    public static float getTemperatureCelsius() {
        // The extra is in tenths of a degree Celsius, so 312 becomes 31.2.
        return getTemperature() / 10f;
    }


    public static int getVoltage() {
        Intent batteryIntent = getBatteryIntent();
        if (batteryIntent != null) {
            int voltage = batteryIntent.getIntExtra(BatteryManager.EXTRA_VOLTAGE, 0);
            // normalizeInt divides by 1000 while the value is above 5500, so 3800000 becomes 3800
            // and 3800 stays as it is.
            return normalizeInt(voltage);
        }

        return 0;
    }

    public static int getBatteryPercent() {
        Intent batteryIntent = getBatteryIntent();
        if (batteryIntent != null) {
            int scale = batteryIntent.getIntExtra(BatteryManager.EXTRA_SCALE, 0);
            int level = batteryIntent.getIntExtra(BatteryManager.EXTRA_LEVEL, 0);
            if (scale > 0) {
                // Integer percent: level 37 of scale 50 gives 74, and a scale of 0 or a missing
                // intent gives 0.
                return level * 100 / scale;
            }
        }

        return 0;
    }

    public static int getCurrent() {
        int current = 0;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Context appContext = AppContext.getAppContext();
            final BatteryManager bm = (BatteryManager) appContext.getSystemService(Context.BATTERY_SERVICE);
            current = bm.getIntProperty(BatteryManager.BATTERY_PROPERTY_CURRENT_NOW);

            // Integer.MIN_VALUE is taken as no reading and becomes 0; any other value is scaled
            // down by normalizeLong.
            current = current == Integer.MIN_VALUE ? 0 : normalizeLong(current);
        } else {
            // Before Lollipop, reads the CURRENT_NOW line of the uevent file; a missing line or an
            // unparsable value gives 0.
            String value = readProperty("POWER_SUPPLY_CURRENT_NOW=");
            current = normalizeLong(parseLongValue(value));
        }

        return current;
    }

    public static float getPower() {
        int currentAvg = getAverageCurrent();
        Logger.info(TAG, "avg output current", currentAvg);

        // A 0 from the average reading falls back to the instantaneous current.
        if (currentAvg == 0) {
            currentAvg = getCurrent();
            Logger.info(TAG, "output current", currentAvg);
        }

        // Current times voltage over 1000, both already normalized: 500 and 3800 give 1900.0.
        // Their sizes are at most 9999 and 5500, so the int product cannot overflow. abs drops the
        // sign of the current.
        float power = currentAvg * getVoltage() / 1000f;
        power = Math.abs(power);
        return power;
    }

    public static int getChargeFullDesign() {
        String value = readProperty("POWER_SUPPLY_CHARGE_FULL_DESIGN=");
        int chargeFullDesign = 0;
        if (!TextUtils.isEmpty(value)) {
            // parseIntValue also divides by 1000 while the value is above 9999.
            chargeFullDesign = parseIntValue(value);
        }

        return chargeFullDesign;
    }

    public static int getChargeFull() {
        String value = readProperty("POWER_SUPPLY_CHARGE_FULL=");
        int chargeFull = 0;
        if (!TextUtils.isEmpty(value)) {
            chargeFull = parseIntValue(value);
        }

        return chargeFull;
    }

    public static boolean isPlugged() {
        Intent batteryIntent = getBatteryIntent();
        if (batteryIntent != null) {
            // The default is -1 when the extra is absent, and 0 means unplugged; any positive plug
            // type counts as plugged.
            int pluggedType = batteryIntent.getIntExtra(BatteryManager.EXTRA_PLUGGED, -1);
            if (pluggedType > 0) {
                return true;
            }
        }

        return false;
    }

    public static int getAverageCurrent() {
        int current = 0;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Context appContext = AppContext.getAppContext();
            final BatteryManager bm = (BatteryManager) appContext.getSystemService(Context.BATTERY_SERVICE);
            current = bm.getIntProperty(BatteryManager.BATTERY_PROPERTY_CURRENT_AVERAGE);

            current = current == Integer.MIN_VALUE ? 0 : normalizeLong(current);
            // A 0 or Integer.MIN_VALUE from BatteryManager is treated as unsupported. The sysfs keys
            // are then tried in CURRENT_KEYS order, and the first non-empty one wins.
            if(current != 0){
                return current;
            }
        }

        for (String key : CURRENT_KEYS) {
                String value = readProperty(key);
                if (!TextUtils.isEmpty(value)) {
                    current = normalizeLong(parseLongValue(value));
                    return current;
                }

        }
        // Returns 0 when BatteryManager gave nothing and no sysfs key had a value.
        return current;
    }

    public static long getDefaultValue() {
        return 0L;
    }

    public static int normalizeLong(long value) {
        // Divides by 1000 until the value lies within ±9999: 350000 gives 350, and 2500000 gives
        // 2500.
        while (Math.abs(value) > 9999) {
            value = value / 1000l;
        }
        return (int) value;
    }

    /**
     * Uses a lower cut-off than normalizeLong, so 6000 becomes 6 here but stays 6000 there.
     */
    public static int normalizeInt(int value) {
        while (Math.abs(value) > 5500) {
            value = value / 1000;
        }
        return value;
    }

    public static int parseIntValue(String value) {
        if (!TextUtils.isEmpty(value)) {
            try {
                // Non-numeric text or a value outside the int range throws and falls through to 0;
                // "4000000" gives 4000.
                int intValue = Integer.valueOf(value).intValue();

                while (Math.abs(intValue) > 9999) {
                    intValue = intValue / 1000;
                }
                return intValue;
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }

        return 0;
    }

    public static long parseLongValue(String value) {
        if (!TextUtils.isEmpty(value)) {
            try {
                return Long.valueOf(value).longValue();
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }

        return 0L;
    }

    public static String readProperty(String property) {
        File file = getUeventFile();
        if(file == null)
            return "";
        String line = FileUtil.readLineWithPrefix(file, property);
        if (!TextUtils.isEmpty(line)) {
            // Returns the text after the first "=", e.g. "-350000" from
            // "POWER_SUPPLY_CURRENT_NOW=-350000"; a line with nothing after "=" gives "".
            String[] parts = line.split("=");
            if (parts.length > 1) {
                return parts[1];
            }
        }

        return "";
    }

}
