/*
 * Routes every logging call, whatever its name, to one synchronized write method. write always
 * prints to logcat first, then asks the filter whether the entry may reach the file, formats it
 * and appends it to the path the file config gives. The many entry points differ only in level, in
 * whether the default tag is used and in whether a Throwable's stack trace is attached; varargs
 * messages are joined with spaces.
 */
package app.log;

import android.util.Log;

import java.io.FileWriter;
import java.io.IOException;
import java.io.Writer;

/**
 * The app's log: every line to logcat; INFO and above also to the day's log file, through
 * LogFileConfig, LogFilter and LogFormatter.
 */
public class Logger {

    public enum LogLevel {
        /**
         * Each constant carries the android.util.Log priority passed to Log.println and its
         * one-letter code.
         */
        VERBOSE(Log.VERBOSE, "V"), DEBUG(Log.DEBUG, "D"), INFO(Log.INFO, "I"), WARN(Log.WARN, "W"), ERROR(Log.ERROR, "E");

        private final int level;
        private final String levelString;

        LogLevel(int level, String levelString) {
            this.level = level;
            this.levelString = levelString;
        }

        public int getLevel() {
            return level;
        }

        public String getLevelString() {
            return levelString;
        }
    }

    public static final String DEFAULT_TAG = "Gallara";

    /**
     * The three file helpers are created once, at class load, and are shared by every call through
     * the lock on write.
     */
    private static final LogFileConfig FILE_CONFIG = new LogFileConfig.DailyLogConfig();
    /** Filters out the levels below INFO. */
    private static final LogFilter FILE_FILTER = new LogFilter.LevelFilter(LogLevel.INFO);
    private static final LogFormatter FILE_FORMATTER = new LogFormatter.PrefixedLogFormatter();

    public static void d(String tag, Object... msg) {
        write(LogLevel.DEBUG, tag, join(msg), null);
    }

    public static void debug(String tag, Object... msg) {
        write(LogLevel.DEBUG, tag, join(msg), null);
    }

    public static void info(String msg) {
        write(LogLevel.INFO, DEFAULT_TAG, msg, null);
    }

    public static void info(String tag, Object... msg) {
        write(LogLevel.INFO, tag, join(msg), null);
    }

    public static void log(String tag, Object... msg) {
        write(LogLevel.INFO, tag, join(msg), null);
    }

    public static void log(String tag, Throwable e) {
        // For the Throwable overloads the message is String.valueOf(e), the class name and
        // message; write also appends the stack trace for logcat and hands e to the formatter.
        write(LogLevel.ERROR, tag, String.valueOf(e), e);
    }

    public static void print(String msg) {
        write(LogLevel.DEBUG, DEFAULT_TAG, msg, null);
    }

    public static void warn(String msg) {
        write(LogLevel.WARN, DEFAULT_TAG, msg, null);
    }

    public static void warn(String tag, Object... msg) {
        write(LogLevel.WARN, tag, join(msg), null);
    }

    public static void e(String msg) {
        write(LogLevel.ERROR, DEFAULT_TAG, msg, null);
    }

    public static void e(String tag, Throwable e) {
        write(LogLevel.ERROR, tag, String.valueOf(e), e);
    }

    public static void e(String tag, String msg, Throwable e) {
        write(LogLevel.ERROR, tag, msg, e);
    }

    public static void error(String tag, Object... msg) {
        write(LogLevel.ERROR, tag, join(msg), null);
    }

    public static void error(String tag, Throwable e) {
        write(LogLevel.ERROR, tag, String.valueOf(e), e);
    }

    public static void exception(String tag, Throwable e) {
        write(LogLevel.ERROR, tag, String.valueOf(e), e);
    }

    public static void logException(Throwable e) {
        write(LogLevel.ERROR, DEFAULT_TAG, String.valueOf(e), e);
    }

    private static String join(Object... msg) {
        StringBuilder sb = new StringBuilder();
        // Items are separated by one space and each goes through StringBuilder.append(Object), so
        // null prints as "null": join("id", 3, null) gives "id 3 null". An item that appends
        // nothing adds no separator before the next one, so join("", "x") gives "x".
        for (Object o : msg) {
            if (sb.length() > 0) {
                sb.append(' ');
            }
            sb.append(o);
        }
        return sb.toString();
    }

    /**
     * Synchronized so that lines written from several threads do not interleave in the file or
     * race on opening it.
     */
    private static synchronized void write(LogLevel level, String tag, String content, Throwable e) {
        // A null tag is replaced only for logcat; the filter and formatter receive the tag as it
        // was given.
        Log.println(level.getLevel(), tag == null ? DEFAULT_TAG : tag, e == null ? content : content + '\n' + Log.getStackTraceString(e));
        // Logcat gets every level, but only entries that pass the filter reach the file; a DEBUG
        // line, for example, goes to logcat only.
        if (FILE_FILTER.isFilteredOut(level, tag, content)) {
            return;
        }
        String line = FILE_FORMATTER.format(level, tag, content, e);
        String path = FILE_CONFIG.getLogFilePath();
        // An empty formatted line or a null path leaves nothing to write or nowhere to write it,
        // so the file step is skipped.
        if (line.isEmpty() || path == null) {
            return;
        }
        // The file is opened in append mode and closed after each line by try-with-resources, so
        // no handle is kept between calls.
        try (Writer writer = new FileWriter(path, true)) {
            writer.write(line);
            writer.write('\n');
        } catch (IOException ignored) {
            // No log file (no storage): logcat has the line.
        }
    }
}
