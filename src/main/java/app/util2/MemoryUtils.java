/*
 * Reads total RAM from the MemTotal line of /proc/meminfo via FileUtil and formats it as a size
 * label.
 */
package app.util2;

import android.text.TextUtils;

/**
 * 内存相关信息
 */
public class MemoryUtils {
    public static final String MEM_TOTAL_KEY = "MemTotal:";
    public static final String MEM_FREE_KEY = "MemFree:";
    public static final String MEMINFO_PATH = "/proc/meminfo";

    /**
     * 从 /proc/meminfo 读取总内存，单位 MB
     */
    public static int getTotalMemoryMb() {
        long mem = 0l;
        try {
            String memString = FileUtil.readLineStartingWith(MEMINFO_PATH, MEM_TOTAL_KEY);
            if (!TextUtils.isEmpty(memString)) {
                // Takes the text between the colon and "kB"; for "MemTotal: 2048000 kB" that is
                // 2048000, returned as 2000 MB. A missing line or a parse failure leaves mem at 0.
                String unit = memString.substring(memString.indexOf(':') + 1, memString.indexOf("kB")).trim();
                mem = Long.parseLong(unit);
            }
        } catch (Throwable ignore) {
        }

        return (int) (mem / 1024);
    }

    /**
     * 获取总内存的文本
     *
     * @return 例：512MB、1GB、2.00GB
     */
    public static String getTotalMemoryText() {
        String total;
        int totalInt = getTotalMemoryMb();
        // Values from 768 to 1023 MB show as "1GB"; larger values are divided by 1024, so 2000
        // becomes "1.95GB", and a failed read shows "0MB".
        if (totalInt < 768) {
            total = totalInt + "MB";
        } else if (totalInt < 1024) {
            total = "1GB";
        } else {
            total = String.format("%.2fGB", totalInt / 1024f);
        }
        return total;
    }
}
