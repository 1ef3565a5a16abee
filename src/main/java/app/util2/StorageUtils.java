/*
 * Reads storage figures through StatFs: the free bytes under a given path and the total size of
 * the data partition.
 */
package app.util2;

import android.os.Environment;
import android.os.StatFs;

public class StorageUtils {

    public static long getAvailableSize(String path) {
        try {
            return new StatFs(path).getAvailableBytes();
        } catch (IllegalArgumentException e) {
            return 0;
        }
    }

    public static long getRomSize() {
        return new StatFs(Environment.getDataDirectory().getPath()).getTotalBytes();
    }
}
