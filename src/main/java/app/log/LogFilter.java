package app.log;

import android.text.TextUtils;

import java.security.InvalidParameterException;

/**
 * 日志过滤器抽象类
 * 用于定义日志过滤规则
 */
public abstract class LogFilter {

    /**
     * 按过滤规则判断一条日志
     *
     * @param logLevel    日志级别
     * @param logTag      日志标签
     * @param logContent  日志内容
     * @return 过滤规则的判断结果
     */
    public abstract boolean isFilteredOut(Logger.LogLevel logLevel, String logTag, String logContent);

    /**
     * 关键词过滤器
     * 日志标签和内容都不包含指定关键词时返回true，关键词为空时返回false
     */
    public static class KeywordFilter extends LogFilter {
        public String keyword = null;

        public KeywordFilter(String keyword) {
            this.keyword = keyword;
        }

        @Override
        public boolean isFilteredOut(Logger.LogLevel logLevel, String logTag, String logContent) {
            // A log with no level, tag or content is filtered out without checking the keyword.
            if (logLevel == null || TextUtils.isEmpty(logTag) || TextUtils.isEmpty(logContent)) {
                return true;
            }

            // An empty keyword keeps every complete log.
            if (TextUtils.isEmpty(keyword)) {
                return false;
            }
            return !logTag.contains(keyword) && !logContent.contains(keyword);
        }
    }

    /**
     * 日志级别过滤器
     * 日志级别低于指定级别时返回true
     */
    public static class LevelFilter extends LogFilter {
        public Logger.LogLevel level = null;

        public LevelFilter(Logger.LogLevel level) {
            // A null level is refused here, so isFilteredOut never compares against null.
            if (level == null) {
                throw new InvalidParameterException("level is null or not valid.");
            }
            this.level = level;
        }

        @Override
        public boolean isFilteredOut(Logger.LogLevel logLevel, String logTag, String logContent) {
            // logLevel must not be null. Returns true only for levels strictly below the
            // configured one.
            return logLevel.getLevel() < level.getLevel();
        }
    }

    /**
     * 日志标签过滤器
     * 日志标签与指定标签不同时返回true，指定标签为空时返回false
     */
    public static class TagFilter extends LogFilter {
        public String tag = null;

        public TagFilter(String tag) {
            this.tag = tag;
        }

        @Override
        public boolean isFilteredOut(Logger.LogLevel logLevel, String logTag, String logContent) {
            // The tag match is exact and case-sensitive. An empty configured tag keeps
            // everything, and a null logTag is filtered out.
            if (TextUtils.isEmpty(tag)) {
                return false;
            }

            return !tag.equals(logTag);
        }
    }
}
