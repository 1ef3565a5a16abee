/*
 * Static helpers to copy, read, write, hash, delete and unzip files. Most methods catch their own
 * exceptions and signal failure by returning false, null, an empty string or an empty list.
 * copyFile, moveFile and copyStream throw IOException instead. The line readers lead into two
 * workers: readLineAt(InputStream, int) for numbered lines and readLineWithPrefix(Reader, String)
 * for prefix matches, and each closes the stream it is given. copyStream moves the bytes for both
 * copyFile and unzipFile.
 */
package app.util2;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import app.log.Logger;

import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public class FileUtil {
    /**
     * Chunk size, in bytes (8 KiB), that copyStream uses for each read.
     */
    public static final int BUFFER_SIZE = 1024 * 8;
    public static final String TAG = "FileUtil";

    /**
     * The input is opened before the try, so a missing source throws before the destination is
     * created or truncated. Both streams are closed in finally, even when the copy fails.
     */
    public static void copyFile(File from, File to) throws IOException {
        InputStream in = new FileInputStream(from);
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(to);
            FileUtil.copyStream(in, out, -1);
        } finally {
            FileUtil.closeQuietly(in);
            FileUtil.closeQuietly(out);
        }
    }

    /**
     * A null array counts as success and leaves the file untouched; any exception is printed and
     * becomes false. An existing file is overwritten, not appended to.
     */
    public static boolean writeBytesToFile(byte[] bytes, File f) {
        if (null == bytes) {
            return true;
        }
        try {
            FileOutputStream fos = new FileOutputStream(f);
            fos.write(bytes);
            fos.flush();
            fos.close();
            return true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }



    
   /**
     * 把字符串写入文件，字符串为 null 时视为成功
     */
    public static boolean writeStringToFile(String str, File file) {
        if (null == str) {
            return true;
        }
         // Encodes with the platform default charset, so the bytes written depend on that setting.
         return writeBytesToFile(str.getBytes(), file);
    }
    /**
     * Swallows close failures, so it can sit in finally blocks without hiding an earlier
     * exception; null is ignored.
     */
    public static void closeQuietly(Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Streams the file in 1 KiB chunks through an MD5 digest and returns the 16-byte result as 32
     * lowercase hex characters via bytesToHex. A null path, a directory, a missing file or any
     * read error gives null.
     */
    public static String getFileMd5(File file) {
        if (file == null || !file.isFile()) {
            return null;
        }
        MessageDigest digest;
        FileInputStream in;
        byte buffer[] = new byte[1024];
        int len;
        try {

            digest = MessageDigest.getInstance("MD5");
            in = new FileInputStream(file);
            while ((len = in.read(buffer, 0, 1024)) != -1) {
                digest.update(buffer, 0, len);
            }
            in.close();

        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
        return bytesToHex(digest.digest());
    }

    /**
     * 字节转十六进制字符串
     *
     * @param bytes 字节数组
     * @return 结果
     */
    public static String bytesToHex(byte[] bytes) {
        StringBuilder sb = new StringBuilder("");
        // Null or empty input gives null rather than an empty string.
        if (bytes == null || bytes.length <= 0) {
            return null;
        }
        for (byte aByte : bytes) {
            // Masking with 0xFF maps a negative byte into 0..255: byte -1 becomes 255 and is
            // written "ff", while 10 gives "a" and is padded below to "0a".
            int v = aByte & 0xFF;
            String hv = Integer.toHexString(v);
            if (hv.length() < 2) {
                sb.append(0);
            }
            sb.append(hv);
        }
        return sb.toString();
    }

    /**
     * Returns the same File whether or not mkdirs succeeded, and null passes through unchanged.
     */
    public static File makeDirs(File dir) {
        if (dir != null && !dir.exists()) {
            dir.mkdirs();
        }
        return dir;
    }

    public static File ensureDir(String fileDirPath) {
        if (!TextUtils.isEmpty(fileDirPath)) {
            return makeDirs(new File(fileDirPath));
        }
        return null;
    }


    /**
     * A negative length copies until the end of the stream; otherwise it copies at most length
     * bytes. Output is flushed, but neither stream is closed, so the caller still owns both.
     */
    public static void copyStream(InputStream in, OutputStream out, long length) throws IOException {
        if (length < 0) {
            byte bytes[] = new byte[BUFFER_SIZE];
            int count;
            while ((count = in.read(bytes)) != -1) {
                out.write(bytes, 0, count);
            }
        } else {
            byte bytes[] = new byte[BUFFER_SIZE];
            int count;
            // remain is computed once from the starting length, so every read asks for up to that
            // many bytes, not for what is left.
            int remain = Math.min((int) length, BUFFER_SIZE);
            while ((count = in.read(bytes, 0, remain)) != -1) {
                // Example with length 10000: the first read asks for 8192 and gets 8192, which is
                // written, and length drops to 1808. The second read may take up to 8192 more
                // bytes, but only 1808 are written before the loop breaks.
                if (length > count) {
                    out.write(bytes, 0, count);
                } else {
                    out.write(bytes, 0, (int) length);
                    break;
                }
                length -= count;
            }
        }
        out.flush();
    }

    /**
     * 删除文件
     */
    public static boolean deleteFile(File file) {
        if (null == file) {
            return true;
        }
        if (file.exists()) {
            return file.delete();
        }
        return true;
    }

    /**
     * Creates any missing parent directories first; a file that already exists counts as success.
     * An IOException gives false.
     */
    public static boolean createFile(File file) {
        try {
            makeDirs(file.getParentFile());
            return file.exists() || file.createNewFile();
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Tries a rename first; when that fails, for example across file systems, it falls back to
     * copyFile, which leaves the source file in place.
     */
    public static void moveFile(File from, File to) throws IOException {
        if (!from.renameTo(to)) {
            copyFile(from, to);
        }
    }

    /**
     * 在res asset 目录下 读取 文件内容
     */
    public static String readAssetFile(Context context, String fileName) {
        String content = null;
        try {
            InputStream inputStream = context.getAssets().open(fileName);
            content = readStream(inputStream);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return content;
    }

    /**
     * 读取内部文件内容
     */
    public static String readInternalFile(Context context, String fileName) {

        String content = null;
        FileInputStream inputStream;
        try {
            inputStream = context.openFileInput(fileName);
            content = readStream(inputStream);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
        return content;
    }

    /**
     * Each line gets a trailing newline, so "a\r\nb" comes back as "a\nb\n", and an empty stream
     * gives "". A null stream also gives "". Decoding uses the platform default charset, and a
     * read error returns whatever was gathered so far.
     */
    public static String readStream(InputStream inputStream) {

        if (null == inputStream) {

            return "";
        }


        BufferedReader br = new BufferedReader(new InputStreamReader(inputStream));
        String line = null;
        StringBuilder stringBuilder = new StringBuilder();
        try {
            while ((line = br.readLine()) != null) {
                stringBuilder.append(line);
                stringBuilder.append("\n");
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            closeQuietly(br);
        }

        return stringBuilder.toString();
    }

    /**
     * 写文件内容到内部
     */
    public static boolean writeInternalFile(Context context, String fileName, String content) {
        BufferedOutputStream bufferedOutputStream = null;
        boolean write = false;
        try {
            FileOutputStream outputStream = context.openFileOutput(fileName, Context.MODE_PRIVATE);
            bufferedOutputStream = new BufferedOutputStream(outputStream);
            byte[] bytes = content.getBytes();
            bufferedOutputStream.write(bytes);
            bufferedOutputStream.flush();
            write = true;
        } catch (Exception e) {
            // 写入失败时返回 false
        } finally {
            if (null != bufferedOutputStream) {

                try {
                    bufferedOutputStream.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return write;
    }

    /**
     * Returns matching lines in file order. A blank path or prefix, or a missing file, gives an
     * empty list, and a read error keeps the lines collected before it.
     */
    public static List<String> readLinesWithPrefix(String path, String prefix) {
        List<String> lines = new ArrayList<>();
        if (!TextUtils.isEmpty(path) && !TextUtils.isEmpty(prefix)) {
            File file = new File(path);
            if (file.exists()) {
                BufferedReader br = null;
                try {
                    br = new BufferedReader(new FileReader(file));
                    String line;
                    while ((line = br.readLine()) != null) {
                        if (line.startsWith(prefix)) {
                            lines.add(line);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    closeQuietly(br);
                }
            }
        }
        return lines;
    }

    public static String readFirstLineOfFile(String file) {
        if (!TextUtils.isEmpty(file)) {
            return readLineAt(new File(file), 1);
        }
        return "";
    }


    /**
     * Returns the first line that starts with prefix, or "" when none matches, the path is blank
     * or the file is missing.
     */
    public static String readLineStartingWith(String file, String prefix) {
        if (!TextUtils.isEmpty(file) && new File(file).exists()) {
            try {
                return readLineWithPrefix(new FileReader(new File(file)), prefix);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return "";
    }


    /**
     * Line numbers start at 1: each line read decrements line, and the one that brings it to 0 is
     * returned, so 3 yields the third line. A number below 1, a number past the end or an error
     * gives "". Once the reader is built, it is closed on every path.
     */
    public static String readLineAt(InputStream inputStream, int line) {
        if (inputStream == null || line < 1) {
            return "";
        }
        BufferedReader lineReader = null;

        try {
            lineReader = new BufferedReader(new InputStreamReader(inputStream));
            String lineString;
            while ((lineString = lineReader.readLine()) != null) {
                if (--line == 0) {
                    return lineString;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            closeQuietly(lineReader);
        }
        return "";
    }

    public static String readFirstLine(InputStream inputStream) {
        return readLineAt(inputStream, 1);
    }


    public static String readFirstLineOfFile(File file) {
        return readLineAt(file, 1);
    }

    /**
     * Any failure, including failing to open the file, is ignored and gives "".
     */
    public static String readLineAt(File file, int line) {
        if (file != null && file.exists()) {
            try {
                return readLineAt(new FileInputStream(file), line);
            } catch (Throwable ignore) {
            }
        }
        return "";
    }


    public static String readLineWithPrefix(File file, String prefix) {
        if (file != null && file.exists()) {
            try {
                return readLineWithPrefix(new FileReader(file), prefix);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return "";
    }


    /**
     * The match is case-sensitive, and an empty prefix matches the first line. The reader is
     * closed before this returns.
     */
    public static String readLineWithPrefix(Reader reader, String prefix) {
        if (reader == null || prefix == null) {
            return "";
        }
        BufferedReader lineReader = null;
        try {
            lineReader = new BufferedReader(reader);
            String lineString;
            while ((lineString = lineReader.readLine()) != null) {
                if (lineString.startsWith(prefix)) {
                    return lineString;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            closeQuietly(lineReader);
        }
        return "";
    }

    /**
     * 读取文件内容
     */
    public static String readFileToString(File file) {

        String content = "";
        if (null != file) {
            if (file.exists()) {
                try {
                    content = readStream(new FileInputStream(file));
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                }
            }
        }


        return content;
    }

    public static String readFileToString(String file) {
        String content = "";
        if (!TextUtils.isEmpty(file)) {
            content = readFileToString(new File(file));
        }
        return content;
    }

    /**
     * 删除目录下的所有内容（不删除目录本身）
     */
    public static void deleteRecursively(File directory) {

        File[] files = directory.listFiles();
        if (null != files) {
            for (File file : files) {
                if (file.isDirectory()) {
                    deleteRecursively(file);
                }
                deleteFile(file);
            }
        }

    }

    /**
     * Returns false for a null or missing source, a null destination, a destination that is an
     * existing regular file, or any error while extracting; entries written before the error stay
     * on disk. Files already at entry paths are overwritten.
     */
    public static boolean unzipFile(File src, File dest) {
        if (null != src && src.exists() && null != dest) {
            if (dest.exists() && dest.isFile()) {
                return false;
            }
            makeDirs(dest);
            ZipFile zip = null;
            try {
                zip = new ZipFile(src);
                Enumeration en = zip.entries();
                while (en.hasMoreElements()) {
                    ZipEntry zipEntry = (ZipEntry) en.nextElement();
                    Log.d("decompressZipFile", zipEntry.getName());
                    // 跳过会解压到目标目录之外的条目
                    if (!new File(dest, zipEntry.getName()).getCanonicalPath().startsWith(dest.getCanonicalPath() + File.separator)) {
                        continue;
                    }
                    if (zipEntry.isDirectory()) {
                        makeDirs(new File(dest, zipEntry.getName()));
                    } else {
                        File file = new File(dest, zipEntry.getName());
                        String parent = file.getParent();
                        // Parents are created for each file, because a zip need not list directory
                        // entries before the files inside them.
                        ensureDir(parent);
                        InputStream in = zip.getInputStream(zipEntry);
                        FileOutputStream out = null;
                        try {
                            out = new FileOutputStream(file);
                            FileUtil.copyStream(in, out, -1);
                        } finally {
                            FileUtil.closeQuietly(in);
                            FileUtil.closeQuietly(out);
                        }
                    }
                }

                return true;
            } catch (Throwable e) {
                e.printStackTrace();
            } finally {
                FileUtil.closeQuietly(zip);
            }
        }
        return false;
    }

    /**
     * 把数据以追加的方法写入文件
     */
    public static void appendToFile(String filePath, String buffer) {
        try {
            FileWriter writer = new FileWriter(filePath, true);
            writer.write(buffer);
            writer.close();
        } catch (IOException e) {
            Logger.error(TAG, e);
        }
    }

}
