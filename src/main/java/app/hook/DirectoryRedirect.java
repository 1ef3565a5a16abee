package app.hook;

import com.elrozo.virtual.client.NativeEngine;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;

public class DirectoryRedirect {
    /**
     * Maps a package name to paths relative to each storage root. An entry ending in "/" is a
     * directory, anything else a single file.
     */
    public static HashMap<String, ArrayList<String>> redirectMap = new HashMap<>();

    static {
        ArrayList<String> arrayList = new ArrayList<>();
        arrayList.add("WhatsApp/");
        redirectMap.put("com.whatsapp", arrayList);
    }

    public static String getVirtualDirPrefix() {
        return "lvs/";
    }

    /**
     * Packages with no entry or an empty list do nothing. Example: root "/sdcard", user 0 and
     * "WhatsApp/" redirect "/sdcard/WhatsApp/" to "/sdcard/_va_0_WhatsApp/", so each user gets its
     * own copy.
     */
    public static void redirectForPackage(String packageName, int userId, HashSet<String> roots) {
        ArrayList<String> entries = redirectMap.get(packageName);
        if (entries != null && entries.size() > 0) {
            Iterator<String> it = roots.iterator();
            while (it.hasNext()) {
                String root = it.next();
                // The root is normalized to end in "/" so the joined paths are well formed.
                if (!root.endsWith("/")) {
                    root = root + "/";
                }
                Iterator<String> it2 = entries.iterator();
                while (it2.hasNext()) {
                    String entry = it2.next();
                    // entries ending with "/" are directories, the rest single files
                    if (entry.endsWith("/")) {
                        NativeEngine.redirectDirectory(root + entry, root + "_va_" + userId + "_" + entry);
                    } else {
                        NativeEngine.redirectFile(root + entry, root + "_va_" + userId + "_" + entry);
                    }
                }
            }
        }
    }
}
