/*
 * Speed classes ordered from worst to best, plus UNKNOWN when there is no data.
 */
package com.ss.android.socialbase.downloader.network;

/** Download speed classes of NetworkSpeedMonitor, from its kbit/s bands. */
public enum NetworkQuality {
    POOR,
    MODERATE,
    GOOD,
    EXCELLENT,
    UNKNOWN
}
