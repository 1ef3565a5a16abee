/*
 * Returns a shortened CPU name from a native library, caching the raw name and the cleaned one in
 * static fields; the library is queried again on each call until it yields a non-empty name.
 */
package com.talrobex.gallara.util;

import android.text.TextUtils;

import app.log.Logger;

public class CpuInfo {
    public static final String TAG = "cpuinfo";
    public static String intelCpuName;
    public static String cpuName;

    public static String getCpuName() {
        if (TextUtils.isEmpty(cpuName)) {
            cpuName = loadIntelCpuName();
            if (!TextUtils.isEmpty(cpuName)) {
                // Example: "Foo(R) Bar(TM) CPU 123 @ 2.40GHz" becomes "Foo Bar 123 @ 2.40GHz"
                // after these two steps and "Foo Bar 123" after the next.
                cpuName = cpuName.replaceFirst("\\s*\\(R\\)\\s*", " ");
                cpuName = cpuName.replaceFirst("\\s*\\(TM\\)\\s*CPU\\s*", " ");
                cpuName = cpuName.replaceFirst("\\s*@.*$", "");
            }
        }

        return cpuName;
    }

    public static String loadIntelCpuName() {
        if (TextUtils.isEmpty(intelCpuName)) {
            try {
                System.loadLibrary("cpuinfo_x86");
                intelCpuName = getIntelCpuName();
            } catch (Throwable e) {
                Logger.error(TAG, e);
            }

            if (!TextUtils.isEmpty(intelCpuName)) {
                intelCpuName = intelCpuName.trim();
            } else {
                // A failed or empty lookup is stored as "", which isEmpty still treats as unset,
                // so the next call loads the library and asks again.
                intelCpuName = "";
            }
        }

        return intelCpuName;
    }

    public native static String getIntelCpuName();
}
