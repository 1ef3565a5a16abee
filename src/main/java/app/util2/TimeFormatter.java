/*
 * Turns durations into clock-style text: a fixed HH:mm:ss form through a UTC date formatter, or a
 * variable form that drops zero hours and collapses long spans into whole days.
 */
package app.util2;

import java.text.SimpleDateFormat;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

public class TimeFormatter {

	public static String formatDuration(long duration, TimeUnit from) {
        long durationMs = from.toMillis(duration);
        SimpleDateFormat sdf = new SimpleDateFormat("HH:mm:ss");
        sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
        // Formatting in UTC makes the epoch offset read as the duration; 24 hours or more wraps
        // back to 00.
        return sdf.format(durationMs);
	}

	public static String formatDurationHms(long durationMs) {
		
		
		StringBuffer sb = new StringBuffer();
		long durationSeconds = durationMs / 1000;
		// Strictly more than 86400 seconds returns whole days followed by "天"; hours appear only
		// from 3600 seconds on, e.g. 3725000 ms gives "01:02:05" and 65000 ms gives "01:05".
		if(durationSeconds > 86400){
			return durationSeconds/86400 + "天";
		}
		if (durationSeconds >= 60 * 60) {
			long hour = durationSeconds / 60 / 60;
			sb.append((hour < 10 ? "0" + (int) hour : (int) hour) + ":");
        }
        int minutes = (int) ((durationSeconds % 3600) / 60);
		appendMinutesSeconds(durationSeconds, minutes, sb);
		return sb.toString();
	}

	public static void appendMinutesSeconds(long durationSeconds, int minutes,
                                             StringBuffer sb) {
		sb.append((minutes < 10 ? "0" + minutes : "" + minutes)
				+ ":");
		int seconds = (int) ((durationSeconds % 3600) % 60);
		sb.append((seconds < 10 ? "0" + seconds : "" + seconds));
    }
	
}
