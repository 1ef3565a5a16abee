/*
 * Turns one log record (level, tag, content and an optional throwable) into a single text entry.
 * Each subclass builds a SimpleDateFormat once from a pattern and stamps entries with the current
 * time, process id and thread id; the two differ only in field order and separators. Both return
 * an empty string when level, tag or content is missing, and both add the throwable's stack trace
 * after a line separator.
 */
package app.log;

import android.os.Process;
import android.text.TextUtils;
import android.util.Log;

import java.text.SimpleDateFormat;

/**
 * 日志格式化器抽象类
 * 用于定义日志输出的格式，将日志信息格式化为字符串
 */
public abstract class LogFormatter {
    // 日志时间默认格式字符串
    public final static String DEFAULT_PATTERN = "yyyy-MM-dd HH:mm:ss.SSSZ";

    /**
     * 将日志信息格式化为字符串
     *
     * @param logLevel      日志级别
     * @param logTag        日志标签
     * @param logContent    日志内容
     * @param throwableInfo 异常信息
     * @return 格式化后的日志字符串
     */
    public abstract String format(Logger.LogLevel logLevel, String logTag, String logContent, Throwable throwableInfo);

    /**
     * 前缀日志格式化器
     * 日志格式：时间 进程ID-线程ID/? 日志级别/标签: 内容
     */
    public static class PrefixedLogFormatter extends LogFormatter {
        /**
         * Built once per formatter and reused for every entry; DEFAULT_PATTERN ends in a numeric
         * time zone offset.
         */
        public final SimpleDateFormat dateFormat;

        public PrefixedLogFormatter() {
            dateFormat = new SimpleDateFormat(DEFAULT_PATTERN);
        }

        /**
         * A null or empty pattern falls back to DEFAULT_PATTERN; a malformed pattern makes
         * SimpleDateFormat throw IllegalArgumentException.
         */
        public PrefixedLogFormatter(String pattern) {
            if (TextUtils.isEmpty(pattern)) {
                pattern = DEFAULT_PATTERN;
            }
            dateFormat = new SimpleDateFormat(pattern);
        }

        @Override
        public String format(Logger.LogLevel logLevel, String logTag, String logContent, Throwable throwableInfo) {
            if (logLevel == null || TextUtils.isEmpty(logTag) || TextUtils.isEmpty(logContent)) {
                return "";
            }
            StringBuffer buffer = new StringBuffer();
            // The millisecond count is passed as a Long, which DateFormat accepts as a Number of
            // epoch milliseconds.
            buffer.append(dateFormat.format(System.currentTimeMillis()));
            buffer.append("\t");
            // With pid 1234 and thread 1240, this field reads 1234-1240/? in the finished entry.
            buffer.append(Process.myPid());
            buffer.append("-");
            buffer.append(Process.myTid());
            buffer.append("/?");
            buffer.append("\t");
            buffer.append(logLevel.getLevelString());
            buffer.append("/");
            buffer.append(logTag);
            buffer.append(":");
            buffer.append("\t");
            buffer.append(logContent);
            if (throwableInfo != null) {
                buffer.append(System.getProperty("line.separator"));
                buffer.append(Log.getStackTraceString(throwableInfo));
            }
            return buffer.toString();
        }
    }

    /**
     * 制表符日志格式化器
     * 日志格式：日志级别 时间 PID TID 标签 内容（以制表符分隔）
     */
    public static class TabLogFormatter extends LogFormatter {
        public final SimpleDateFormat dateFormat;

        /**
         * The same fallback applies here: without a pattern, times use DEFAULT_PATTERN.
         */
        public TabLogFormatter() {
            dateFormat = new SimpleDateFormat(DEFAULT_PATTERN);
        }

        public TabLogFormatter(String pattern) {
            if (TextUtils.isEmpty(pattern)) {
                pattern = DEFAULT_PATTERN;
            }
            dateFormat = new SimpleDateFormat(pattern);
        }

        @Override
        public String format(Logger.LogLevel logLevel, String logTag, String logContent, Throwable throwableInfo) {
            if (logLevel == null || TextUtils.isEmpty(logTag) || TextUtils.isEmpty(logContent)) {
                return "";
            }
            StringBuffer buffer = new StringBuffer();
            buffer.append(logLevel.getLevelString());
            buffer.append("\t");
            buffer.append(dateFormat.format(System.currentTimeMillis()));
            buffer.append("\t");
            buffer.append(Process.myPid());
            buffer.append("\t");
            buffer.append(Process.myTid());
            buffer.append("\t");
            buffer.append(logTag);
            buffer.append("\t");
            buffer.append(logContent);
            // The stack trace follows on new lines, so one entry can span several lines.
            if (throwableInfo != null) {
                buffer.append(System.getProperty("line.separator"));
                buffer.append(Log.getStackTraceString(throwableInfo));
            }

            return buffer.toString();
        }
    }
}
