/*
 * Decides which file a logger writes to and when to switch files. getLogFilePath asks the subclass
 * whether a new file is needed, builds one through createLogFilePath, reports the switch through
 * onLogFileChanged and caches the path. currentFile is the shared state: createLogFilePath sets it
 * and needsNewFile inspects it. The subclasses keep one fixed file, one file per calendar day, or
 * size-capped files whose last name is remembered in SharedPrefs across restarts and whose
 * directory is pruned to a set number of entries.
 */
package app.log;

import android.os.Environment;
import android.text.TextUtils;

import app.prefs.SharedPrefs;
import app.util2.ProcessUtil;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

/**
 * 日志文件配置类
 * 支持单个文件日志、按天滚动日志和按大小滚动日志
 */
public abstract class LogFileConfig {
    public static final String DEFAULT_LOG_DIR = "/gallara/log";
    public static final String DEFAULT_PREFIX = "gallara";
    public static final String DEFAULT_SUFFIX = ".log";
    /**
     * 2 MB is 2097152 bytes, the default size limit used by RotatingLogConfig.
     */
    public static final int MAX_FILE_SIZE = 1024 * 1024 * 2; // 2MB
    public static final int MAX_FILE_COUNT = 5;
    
    public String currentPath = null;
    /**
     * Read once at construction, so logDir defaults to the external storage root plus
     * DEFAULT_LOG_DIR unless a constructor replaces it.
     */
    public String externalRoot = Environment.getExternalStorageDirectory().getPath();
    public String logDir = externalRoot + DEFAULT_LOG_DIR;
    public File currentFile = null;
    public String fileNamePrefix = DEFAULT_PREFIX;
    public String fileSuffix = DEFAULT_SUFFIX;

    public LogFileConfig() {
        
    }

    /**
     * Null or empty arguments keep the defaults, so callers can override only the parts they need.
     */
    public LogFileConfig(String prefix, String suffix) {
        if (!TextUtils.isEmpty(prefix)) {
            fileNamePrefix = prefix;
        }
        if (!TextUtils.isEmpty(suffix)) {
            fileSuffix = suffix;
        }
    }

    public LogFileConfig(String logDir, String prefix, String suffix) {
        if (!TextUtils.isEmpty(logDir)) {
            this.logDir = logDir;
        }
        if (!TextUtils.isEmpty(prefix)) {
            fileNamePrefix = prefix;
        }
        if (!TextUtils.isEmpty(suffix)) {
            fileSuffix = suffix;
        }
    }

    /**
     * 获取日志文件路径
     *
     * @return 日志文件路径
     */
    public final String getLogFilePath() {
        // On the first call currentFile is null, so each subclass's check is true and a file is
        // created; the old path passed to onLogFileChanged is then null. If createLogFilePath
        // returns null, that null is cached and returned.
        if (needsNewFile()) {
            String newPath = createLogFilePath();
            onLogFileChanged(newPath, currentPath);
            currentPath = newPath;
        }
        return currentPath;
    }

    /**
     * 当日志文件发生变化时调用
     *
     * @param newFilePath 新的日志文件路径
     * @param oldFilePath 旧的日志文件路径
     */
    public abstract void onLogFileChanged(String newFilePath, String oldFilePath);

    /**
     * 判断是否需要创建新的日志文件
     *
     * @return true 表示需要创建新的日志文件
     */
    public abstract Boolean needsNewFile();

    /**
     * 创建日志文件路径
     *
     * @return 日志文件完整路径
     */
    public abstract String createLogFilePath();

    /**
     * 获取当前进程标签
     *
     * @return 进程标签字符串
     */
    public final String getProcessTag() {
        // Takes the text after the last colon, or else after the last dot: a process named
        // pkg.name:push gives push, and pkg.name gives name. A name with neither, or an empty
        // name, gives null.
        String processName = ProcessUtil.getCurrentProcessName();
        if (TextUtils.isEmpty(processName)) {
            return null;
        }

        int startIndex = processName.lastIndexOf(":");
        if (startIndex == -1) {
            startIndex = processName.lastIndexOf(".");
        }
        if (startIndex == -1) {
            return null;
        }
        return processName.substring(startIndex + 1);
    }

    /**
     * 单个文件日志配置
     */
    public static class SingleLogConfig extends LogFileConfig {
        public SingleLogConfig() {
            super();
        }

        public SingleLogConfig(String prefix, String suffix) {
            super(prefix, suffix);
        }

        public SingleLogConfig(String logDir, String prefix, String suffix) {
            super(logDir, prefix, suffix);
        }

        @Override
        public void onLogFileChanged(String newFilePath, String oldFilePath) {
            
        }

        @Override
        public Boolean needsNewFile() {
            // True before the first path is built and whenever the file has been deleted, so a
            // removed log file is recreated on the next request.
            return currentFile == null || !currentFile.exists();
        }

        @Override
        public String createLogFilePath() {
            if (TextUtils.isEmpty(logDir)) {
                return null;
            }

            File fileDir = new File(logDir);
            if (!fileDir.exists()) {
                fileDir.mkdirs();
            }

            // The name is just prefix plus suffix, gallara.log with the defaults, so the same file
            // is used across restarts.
            currentFile = new File(fileDir, fileNamePrefix + fileSuffix);
            if (!currentFile.exists()) {
                try {
                    // A failed create is only printed and the path is still returned; needsNewFile
                    // stays true while the file is missing, so the next request tries again.
                    currentFile.createNewFile();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            return currentFile.getAbsolutePath();
        }
    }

    /**
     * 按天滚动日志配置
     */
    public static class DailyLogConfig extends LogFileConfig {
        public DailyLogConfig() {
            super();
        }

        public DailyLogConfig(String prefix, String suffix) {
            super(prefix, suffix);
        }

        public DailyLogConfig(String logDir, String prefix, String suffix) {
            super(logDir, prefix, suffix);
        }

        @Override
        public void onLogFileChanged(String newFilePath, String oldFilePath) {
            
        }

        /**
         * Today's date is formatted fresh on each call in the default time zone, so the first
         * request after midnight switches files.
         */
        @Override
        public Boolean needsNewFile() {
            // A new day needs a new file.
            return currentFile == null || !currentFile.exists()
                    || !currentFile.getName().endsWith(new SimpleDateFormat("yyyy-MM-dd").format(new Date()) + fileSuffix);
        }

        @Override
        public String createLogFilePath() {
            if (TextUtils.isEmpty(logDir)) {
                return null;
            }

            File fileDir = new File(logDir);
            if (!fileDir.exists()) {
                fileDir.mkdirs();
            }

            Date currentTime = new Date();
            SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
            String dateStr = dateFormat.format(currentTime);

            // Names take the form prefix-yyyy-MM-dd plus suffix, the same ending that needsNewFile
            // checks.
            StringBuffer filename = new StringBuffer();
            filename.append(fileNamePrefix);
            filename.append("-");
            filename.append(dateStr);
            filename.append(fileSuffix);

            currentFile = new File(fileDir, filename.toString());
            if (!currentFile.exists()) {
                try {
                    currentFile.createNewFile();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            return currentFile.getAbsolutePath();
        }
    }

    /**
     * 按大小滚动日志配置
     */
    public static class RotatingLogConfig extends LogFileConfig {
        /**
         * maxSize is in bytes, compared with File.length; a value of 0 or less makes needsNewFile
         * true on every call. maxCount has no constructor argument.
         */
        public int maxSize = MAX_FILE_SIZE;
        public int maxCount = MAX_FILE_COUNT;

        public RotatingLogConfig() {
            super();
        }

        public RotatingLogConfig(String prefix, String suffix, int maxSize) {
            super(prefix, suffix);
            this.maxSize = maxSize;
        }

        public RotatingLogConfig(String logDir, String prefix, String suffix, int maxSize) {
            super(logDir, prefix, suffix);
            this.maxSize = maxSize;
        }

        /**
         * Points currentFile at the name saved by the last rotation and accepts it only if it
         * still exists and is under maxSize. On false, currentFile is left at that file and
         * createLogFilePath replaces it. The saved name is resolved against the current logDir.
         */
        private boolean tryReuseLastFile(File fileDir) {
            String lastFileName = SharedPrefs.getString("shared_key_last_log_filename", "");
            if (TextUtils.isEmpty(lastFileName)) {
                return false;
            }
            currentFile = new File(fileDir, lastFileName);
            return !needsNewFile();
        }

        @Override
        public void onLogFileChanged(String newFilePath, String oldFilePath) {
            
        }

        @Override
        public Boolean needsNewFile() {
            return currentFile == null || !currentFile.exists() || currentFile.length() >= maxSize;
        }

        @Override
        public String createLogFilePath() {
            if (TextUtils.isEmpty(logDir)) {
                return null;
            }

            File fileDir = new File(logDir);
            if (!fileDir.exists()) {
                fileDir.mkdirs();
            }

            // Reuse lets a restarted process keep appending to a part-filled file instead of
            // starting a new one at each launch.
            if (tryReuseLastFile(fileDir)) {
                return currentFile.getAbsolutePath();
            }

            Date currentTime = new Date();
            // The timestamp has second precision, so two rotations within the same second land on
            // the same name and the existing file is kept.
            SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd-HH-mm-ss");
            String timeStr = dateFormat.format(currentTime);
            String processTag = getProcessTag();

            // Names take the form prefix-[processTag-]yyyy-MM-dd-HH-mm-ss plus suffix. The
            // timestamp is 19 characters, so with the default .log suffix every name ends in 23
            // fixed-width characters.
            StringBuffer filename = new StringBuffer();
            filename.append(fileNamePrefix);
            filename.append("-");
            if (!TextUtils.isEmpty(processTag)) {
                filename.append(processTag);
                filename.append("-");
            }
            filename.append(timeStr);
            filename.append(fileSuffix);

            currentFile = new File(fileDir, filename.toString());
            if (!currentFile.exists()) {
                try {
                    currentFile.createNewFile();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

            // Only the bare file name is saved. It is written before pruning, so the new file is
            // both remembered and counted.
            SharedPrefs.putString("shared_key_last_log_filename", filename.toString());
            deleteOldLogs(fileDir);
            return currentFile.getAbsolutePath();
        }

        private void deleteOldLogs(File fileDir) {
            // Counts every entry in the directory, whatever its prefix, and does nothing when
            // there are maxCount or fewer.
            if (fileDir == null || fileDir.list() == null) {
                return;
            }

            List<String> logFiles = Arrays.asList(fileDir.list());
            if (logFiles.size() <= maxCount) {
                return;
            }

            Collections.sort(logFiles, new Comparator<String>() {
                @Override
                public int compare(String lhs, String rhs) {
                    // Names shorter than 23 characters sort after all longer ones, placing them at
                    // the end, away from the deletion at the front of the list.
                    if (lhs.length() < 23 || rhs.length() < 23) {
                        return Boolean.compare(lhs.length() < 23, rhs.length() < 23);
                    }
                    // The last 23 characters are the sort key; with the default suffix they are
                    // the timestamp plus .log, so files sort oldest first across process tags.
                    String lTime = lhs.substring(lhs.length() - 23);
                    String rTime = rhs.substring(rhs.length() - 23);
                    return lTime.compareTo(rTime);
                }
            });

            // Deletes the first size - maxCount entries. With 7 entries and maxCount 5, iEnd is 1,
            // so indexes 0 and 1 are deleted, leaving 5.
            for (int i = 0, iEnd = logFiles.size() - 1 - maxCount; i <= iEnd; i++) {
                File file = new File(fileDir, logFiles.get(i));
                file.delete();
            }
        }
    }
}
