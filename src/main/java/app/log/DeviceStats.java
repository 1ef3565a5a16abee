/*
 * Reads device health figures from kernel files under /proc and /sys, and reads signal strength
 * from a SignalStrength object through reflection. Most readers catch their own errors and return
 * a fallback value such as 0, -1 or null instead of throwing. readLongFile parses single-number
 * sysfs files for the battery and CPU-count readers. getCpuLoad keeps the previous CPU counters in
 * static fields, so each result covers the time since the last successful call.
 */
package app.log;

import android.telephony.SignalStrength;

import app.util2.FileUtil;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FilenameFilter;
import java.io.InputStreamReader;
import java.lang.reflect.Method;

public class DeviceStats {
    public static final String TAG = DeviceStats.class.getSimpleName() + ":alger";
    
    public static final String PROC_STAT_PATH = "/proc/stat";
    public static final String THERMAL_ZONE_PREFIX = "thermal_zone";
    public static final String THERMAL_TYPE_FILE = "type";
    public static final String THERMAL_TEMP_FILE = "temp";
    public static final String CPU_TYPE_KEYWORD = "cpu";

    /**
     * Cumulative busy and idle ticks from the last successful getCpuLoad call, shared by every
     * caller; both start at 0, so the first call measures the whole time since boot.
     */
    public static long mCpuTotalHistory = 0;
    public static long mCpuIdleHistory = 0;

    /**
     * 从目录中获取CPU温度
     *
     * @param thermalDir 热区域目录
     * @return CPU温度
     */
    public static float getCpuTemperatureFromDir(File thermalDir) {
        // Only entries whose name contains thermal_zone are examined; an unreadable or empty
        // directory gives 0.
        File[] thermalFiles = thermalDir.listFiles(new FilenameFilter() {
            @Override
            public boolean accept(File dir, String filename) {
                return filename.contains(THERMAL_ZONE_PREFIX);
            }
        });
        if (null == thermalFiles || 0 == thermalFiles.length) {
            return 0.0f;
        }
        for (File f : thermalFiles) {
            File typeFile = new File(f, THERMAL_TYPE_FILE);
            if (typeFile.exists()) {
                String content = FileUtil.readFileToString(typeFile);
                // Only the first zone whose type text contains cpu, ignoring case, is read. Its
                // result is returned even when it is 0, so later CPU zones are never tried.
                if (content.toLowerCase().contains(CPU_TYPE_KEYWORD)) {
                    String tempString = FileUtil.readFirstLineOfFile(new File(f, THERMAL_TEMP_FILE));
                    // The reading must be all digits, so a negative or signed value gives 0.
                    if (tempString.matches("^\\d+$")) {
                        try {
                            int val = Integer.parseInt(tempString);
                            // Values from 2 to 99 are taken as whole degrees and values from 1001
                            // to 99999 as millidegrees, using integer division, so 45678 becomes
                            // 45. Anything else, such as 100 or 1000, falls through to 0.
                            if ((val > 1) && (val < 100)) {
                                return val;
                            }
                            if ((val > 1000) && (val < 100000)) {
                                return val / 1000;
                            }
                        } catch (Throwable e) {
                        }
                    }
                    return 0.0f;
                }
            }
        }
        return 0.0f;
    }

    /**
     * 获取CPU温度
     *
     * @return CPU温度
     */
    public static float getCpuTemperature() {
        final String[] thermalDirs = {
            "/sys/class/thermal/",
            "/sys/devices/virtual/thermal/",
        };
        // Only the first directory that exists is searched; a 0 result there does not fall back to
        // the next one.
        for (String dir : thermalDirs) {
            File thermalDir = new File(dir);
            if (thermalDir.exists() && thermalDir.isDirectory()) {
                return getCpuTemperatureFromDir(thermalDir);
            }
        }
        return 0.0f;
    }

    /**
     * 获取电池电流
     *
     * @return 电池电流值，如果获取失败则返回null
     */
    public static Long getBatteryCurrent() {
        final String[] batteryPaths = {
                "/sys/class/power_supply/battery/batt_current",
                "/sys/class/power_supply/battery/batt_current",
                "/sys/class/power_supply/battery/current_now",
                "/sys/class/power_supply/battery/batt_chg_current",
                "/sys/class/power_supply/battery/charger_current",
                "/sys/class/power_supply/max17042-0/current_now",
        };
        // The first path that exists decides the result, even when its content fails to parse and
        // readLongFile gives null. Null is also returned when none of the paths exist.
        for (String batteryPath : batteryPaths) {
            File currentFile = new File(batteryPath);
            if (currentFile.exists()) {
                Long result = readLongFile(currentFile);
                Logger.debug(TAG, batteryPath, result);
                return result;
            }
        }
        return null;
    }

    /**
     * 获取在线CPU数量和活动CPU数量
     *
     * @return 数组包含[在线CPU数量, 活动CPU数量]
     */
    public static int[] getOnlineCpuCounts() {
        int online_counts = 0;
        int active_counts = 0;
        // Probes cores 0 to 15 only. The second count is the number of core directories found; the
        // first counts those whose current-frequency file reads a positive number, so the first
        // never exceeds the second.
        for (int i = 0; i < 16; i++) {
            File dir = new File("/sys/devices/system/cpu/cpu" + i);
            if (dir.exists()) {
                active_counts++;
                File online = new File("sys/devices/system/cpu/cpu" + i + "/cpufreq/scaling_cur_freq");
                if (online.exists()) {
                    Long result = readLongFile(online);
                    if (result != null && result > 0) {
                        online_counts++;
                    }
                }
            }
        }
        return new int[]{online_counts, active_counts};
    }

    /**
     * Parses the first line of the file as a long without trimming it. An empty file, surrounding
     * spaces, a non-number or a read error is logged and gives null, while negative values parse
     * normally.
     */
    public static Long readLongFile(File file) {
        BufferedReader reader = null;
        Long value = null;
        try {
            reader = new BufferedReader(new InputStreamReader(new FileInputStream(file)));
            String line = reader.readLine();
            value = Long.parseLong(line);
        } catch (Throwable e) {
            Logger.debug(TAG, e.toString());
        } finally {
            try {
                if (reader != null) {
                    reader.close();
                }
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
        return value;
    }

    /**
     * 获取CPU负载
     *
     * @return CPU负载比例，如果获取失败则返回-1
     */
    public static float getCpuLoad() {
        float loadAvg = 0;
        BufferedReader reader = null;
        try {
            reader = new BufferedReader(new InputStreamReader(new FileInputStream(PROC_STAT_PATH)));
            String line = reader.readLine();
            // The first /proc/stat line is the aggregate cpu row: token 1 is user, 2 nice, 3
            // system, 4 idle, 5 iowait, 6 irq and 7 softirq. Busy time is the sum of these without
            // idle.
            String[] toks = line.split("\\s+");
            long idle = Long.parseLong(toks[4]);
            long total = Long.parseLong(toks[1]) + Long.parseLong(toks[2]) + Long.parseLong(toks[3]) + Long.parseLong(toks[5])
                    + Long.parseLong(toks[6]) + Long.parseLong(toks[7]);
            // Load is the busy share of the ticks since the previous call. For example, busy
            // moving from 1000 to 1100 and idle from 3000 to 3300 gives 100 / (300 + 100) = 0.25.
            loadAvg = (total - mCpuTotalHistory) * 1.0f / ((idle - mCpuIdleHistory) + (total - mCpuTotalHistory));
            Logger.debug(TAG, "loadAvg", loadAvg, total, mCpuTotalHistory, idle, mCpuIdleHistory);
            // History is stored only after a successful parse, so a failed read returning -1
            // leaves the next interval starting at the last good sample.
            mCpuTotalHistory = total;
            mCpuIdleHistory = idle;
        } catch (Throwable e) {
            Logger.error(TAG, e.getMessage());
            loadAvg = -1;
        } finally {
            try {
                if (reader != null) {
                    reader.close();
                }
            } catch (Throwable e) {
                Logger.error(TAG, e.getMessage());
            }
        }
        return loadAvg;
    }

    /**
     * 获取信号强度级别
     *
     * @param signalStrength SignalStrength 参数
     * @return 0 表示获取失败
     */
    public static int getSignalLevel(SignalStrength signalStrength) {
        int level = 0;
        try {
            // The method is looked up reflectively, so a missing method, a null signalStrength or
            // any invocation failure gives 0 instead of throwing.
            Method method = SignalStrength.class.getDeclaredMethod("getLevel");
            level = (Integer) method.invoke(signalStrength);
            Logger.debug(TAG, "level", level);
        } catch (Throwable e) {
            e.printStackTrace();
            return 0;
        }
        return level;
    }

    /**
     * 获取信号强度dbm
     *
     * @param signalStrength SignalStrength 参数
     * @return 0 表示获取失败
     */
    public static int getSignalDbm(SignalStrength signalStrength) {
        int dbm = 0;
        try {
            Method method = SignalStrength.class.getDeclaredMethod("getDbm");
            dbm = (Integer) method.invoke(signalStrength);
            Logger.debug(TAG, "dbm", dbm);
        } catch (Throwable e) {
            e.printStackTrace();
            return 0;
        }
        // Positive readings become 0, the same value used for failure, so callers only ever see 0
        // or a negative dBm.
        if (dbm > 0) {
            return 0;
        }
        return dbm;
    }
}
