/*
 * Static helpers for MD5 hashing, DES encryption and keyed byte scrambling; each catches its own
 * failures and returns a fallback instead of throwing. The MD5 entry points funnel into md5Digest
 * or fileMd5Hex, and both hex-encode through bytesToHex. The DES methods share CryptoConstants'
 * transformation and default key, so desEncryptDefault and decryptDefault round-trip.
 * scrambleString encodes text as UTF-8, runs scrambleBytes in place and maps each resulting byte
 * to one char. No state is shared between calls.
 */
package app.util;

import android.text.TextUtils;
import android.util.Base64;

import java.io.File;
import java.io.FileInputStream;
import java.security.MessageDigest;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;

import app.log.Logger;
import app.util2.FileUtil;

/**
 * MD5 信息摘要、DES 加解密、字节扰乱及 Base64 编码工具。
 */
public class CryptoUtils {

    public static final String TAG = "f";

    /**
     * UTF-8 字符编码
     */
    public static final String ENCODING_UTF8 = "UTF-8";

    /**
     * MD5 加密算法
     */
    public static final String MD5_ALGORITHM = "MD5";

    public static String scrambleString(final String buffer, final int key) {
        // 如果所给字符串根本不用进行加密，则直接返回
        if (buffer == null || TextUtils.isEmpty(buffer)) {
            // TextUtils.isEmpty also covers null, so null and "" come back unchanged.
            return buffer;
        }

        try {
            byte[] realBuffer = buffer.getBytes(ENCODING_UTF8);
            scrambleBytes(realBuffer, key);
            // One char per scrambled byte, so no byte is lost.
            return new String(realBuffer, "ISO-8859-1");
        } catch (Throwable e) {
            Logger.e(TAG, "", e);
        }
        // Reached only when encoding or scrambling threw; the caller gets null.
        return null;
    }

    /**
     * 对指定字符串进行MD5 128 bits的信息摘要，编码采用UTF-8，结果为小写十六进制形式。
     *
     * @param originalText 字符文本
     * @return String 原文对应的信息摘要
     */
    public static String md5(final String originalText) {
        return md5String(originalText, false);
    }

    public static String md5Bytes(byte[] bytes) {
        return md5Digest(bytes, false);
    }

    public static String bytesToHex(final byte[] bytes) {
        final StringBuilder sb = new StringBuilder();
        for (final byte i : bytes) {
            // Masking turns the signed byte into 0..255, e.g. -1 becomes 255 and prints "ff".
            final String hv = Integer.toHexString(i & 0xFF);
            // Single-digit values are padded, e.g. 10 gives "0a", so every byte yields exactly two
            // chars.
            if (hv.length() == 1) {
                sb.append("0");
                sb.append(hv);
            } else {
                sb.append(hv);
            }
        }
        return sb.toString();
    }

    /**
     * DES algorithem.
     *
     * @param dataSource 数据源
     * @param password   密码
     * @return byte[] 加密后内容
     */
    public static byte[] desEncrypt(byte[] dataSource, String password) {
        try {
            // 创建一个DESKeySpec对象
            DESKeySpec desKey = new DESKeySpec(password.getBytes());
            // 创建一个密匙工厂
            SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DES");
            // 将DESKeySpec对象转换成SecretKey对象
            SecretKey securekey = keyFactory.generateSecret(desKey);

            // Cipher对象实际完成加密操作
            Cipher cipher = Cipher.getInstance(CryptoConstants.TRANSFORMATION);

            // 用密匙初始化Cipher对象
            cipher.init(Cipher.ENCRYPT_MODE, securekey);

            // 现在，获取数据并加密
            // 正式执行加密操作
            return cipher.doFinal(dataSource);
        } catch (Throwable t) {
            // Any failure, including a null password or data, is logged and yields null.
            Logger.log(TAG, t.getMessage());
        }
        return null;
    }

    /**
     * 以key为种子的线性反馈移位寄存器生成字节流，并与数据逐字节异或（加解密为同一操作）
     *
     * @param buffer 将被扰乱处理的字节数据（原地修改）
     * @param key    整形数字
     */
    public static void scrambleBytes(final byte[] buffer, int key) {
        // Empty or null input is a no-op.
        if (buffer == null || buffer.length == 0) {
            return;
        }
        int len = buffer.length;
        // scramble the key
        for (int i = 0; i < 64; i++) {
            key <<= 1;
            if (1 == (((key >> 3) & 1) ^ ((key >> 15) & 1) ^ ((key >> 23) & 1) ^ ((key >> 7) & 1))) {
                key |= 1;
            }
        }

        for (int j = 0; j < len; j++) {
            byte bTmp = 0;
            for (int i = 0; i < 8; i++) {
                // Each of the 8 rounds takes bit 31 of the register into bTmp, shifts bTmp, then
                // clocks the register once more.
                if (1 == (key >> 31 & 1)) {
                    bTmp |= 1;
                }
                bTmp <<= 1;
                key <<= 1;
                if (1 == ((key >> 3 & 1) ^ (key >> 15 & 1) ^ (key >> 23 & 1) ^ (key >> 7 & 1))) {
                    key |= 1;
                }
            }
            // 将bTmp和buffer[j]异或，即对buffer[j]进行加解密
            buffer[j] = (byte) (bTmp ^ buffer[j]);
        }
    }

    public static String md5String(final String originalText, final boolean upperCase) {
        String signature = "";
        try {
            // A null originalText throws here and is caught, so the result is "".
            signature = md5Digest(originalText.getBytes(ENCODING_UTF8), upperCase);
        } catch (final Throwable e) {
            Logger.log(TAG, e);
        }
        return signature;
    }

    /**
     * Inverse of desEncryptDefault: it decrypts under the same DEFAULT_KEY and returns null on a
     * wrong key or bad padding.
     */
    public static byte[] decryptDefault(byte[] dataSource) {
        return desDecrypt(dataSource, CryptoConstants.DEFAULT_KEY);
    }

    public static String md5Digest(final byte[] bytes, final boolean upperCase) {
        String signature = "";
        try {
            // md5Digest is the common core for md5, md5Bytes and md5String.
            final MessageDigest alg = MessageDigest.getInstance(MD5_ALGORITHM);
            alg.update(bytes);
            signature = bytesToHex(alg.digest());
        } catch (final Throwable e) {
            Logger.log(TAG, e);
        }
        // On failure signature stays "", so upperCase still returns "".
        return upperCase ? signature.toUpperCase() : signature;
    }

    /**
     * 计算文件的MD5值
     *
     * @param file file文件
     * @return String 文件的MD5值
     */
    public static String fileMd5(File file) {
        return fileMd5Hex(file, false);
    }

    public static String fileMd5Hex(File file, boolean upperCase) {
        String digest = "";
        // The file is hashed in 1 KB chunks, so it is never loaded whole.
        final byte[] buffer = new byte[1024];
        FileInputStream fis = null;
        try {
            final MessageDigest alg = MessageDigest.getInstance(MD5_ALGORITHM);
            fis = new FileInputStream(file);
            // 度变量，记录当前读取的实际字节数
            int len;
            // read returns -1 at end of file, which ends the loop.
            while ((len = fis.read(buffer)) > 0) {
                alg.update(buffer, 0, len);
            }
            digest = bytesToHex(alg.digest());
        } catch (final Exception e) {
            Logger.log(TAG, e);
        } finally {
            // Runs on both success and failure, so the stream is always handed to closeQuietly.
            FileUtil.closeQuietly(fis);
        }
        return upperCase ? digest.toUpperCase() : digest;
    }

    public static byte[] desEncryptWithKey(String password, String key) {
        // Encrypts the default-charset bytes of password under key.
        byte[] buf = password.getBytes();
        return CryptoUtils.desEncrypt(buf, key);
    }

    public static byte[] desEncryptDefault(String password) {
        byte[] buf = password.getBytes();
        return CryptoUtils.desEncrypt(buf, CryptoConstants.DEFAULT_KEY);
    }

    /**
     * Mirrors desEncrypt; it must use the same key and TRANSFORMATION that produced src.
     */
    public static byte[] desDecrypt(byte[] src, String key) {// DES algorithem
        try {

            // 创建一个DESKeySpec对象
            DESKeySpec desKey = new DESKeySpec(key.getBytes());

            // 创建一个密匙工厂
            SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DES");
            // 将DESKeySpec对象转换成SecretKey对象
            SecretKey securekey = keyFactory.generateSecret(desKey);
            // Cipher对象实际完成解密操作
            Cipher cipher = Cipher.getInstance(CryptoConstants.TRANSFORMATION);
            // 用密匙初始化Cipher对象
            cipher.init(Cipher.DECRYPT_MODE, securekey);
            // 正式执行解密操作
            return cipher.doFinal(src);
        } catch (Exception t) {
            // A wrong key or corrupt padding throws at doFinal; it is logged and yields null.
            Logger.log(TAG, t.getMessage());
        }
        return null;
    }

    /**
     * DES算法常量参数
     */
    public interface CryptoConstants {
        /**
         * 转换模式 DES/ECB/PKCS5Padding
         */
        String TRANSFORMATION = "DES/ECB/PKCS5Padding";

        /**
         * 加密算法 DES
         */
        String ALGORITHM = "DES";

        /**
         * 加解密默认key
         */
        String DEFAULT_KEY = "YOUR_DES_KEY_PLACEHOLDER";
    }

    public static String base64Encode(byte[] data) {
        String cryptValue = "";
        try {
            // NO_WRAP emits one line with no line breaks; every 3 input bytes give 4 chars.
            cryptValue = Base64.encodeToString(data, Base64.NO_WRAP);
        } catch (final Throwable e) {
            Logger.log(TAG, e);
        }
        // Returns "" when encoding failed.
        return cryptValue;
    }
}
