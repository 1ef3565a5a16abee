package app.storage;

import android.os.Environment;

public class SdCardUtils {

    public static boolean isAvailable() {
        // Only the fully mounted state counts; a read-only mount returns false.
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }
}
