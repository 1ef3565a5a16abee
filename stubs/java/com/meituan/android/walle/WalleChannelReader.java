// Stand-in for Walle's WalleChannelReader, the channel reader: reads the channel a packaging step
// wrote into the APK Signing Block of the app's own APK (the file at
// context.getApplicationInfo().sourceDir): the block entry with id 0x71777777 holds UTF-8 JSON
// such as {"channel":"gallara__yyb"}. getChannelInfo(context) answers null when the APK has no
// signing block, no such entry, no "channel" in it, or cannot be read.
package com.meituan.android.walle;

import android.content.Context;
import android.content.pm.ApplicationInfo;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;

public final class WalleChannelReader {
    /** Id of the channel entry in the APK Signing Block. */
    public static final int CHANNEL_BLOCK_ID = 0x71777777;

    private static final int EOCD_SIGNATURE = 0x06054b50;
    private static final int EOCD_MIN_SIZE = 22;
    private static final long SIG_BLOCK_MAGIC_LO = 0x20676953204b5041L; // "APK Sig "
    private static final long SIG_BLOCK_MAGIC_HI = 0x3234206b636f6c42L; // "Block 42"
    private static final int MAX_VALUE_SIZE = 1024 * 1024;

    private WalleChannelReader() {
    }

    /** The channel of this app's APK, or null when it carries none. */
    public static ChannelInfo getChannelInfo(Context context) {
        if (context == null) {
            return null;
        }
        ApplicationInfo info = context.getApplicationInfo();
        if (info == null || info.sourceDir == null) {
            return null;
        }
        return read(new File(info.sourceDir));
    }

    /** The channel written in that APK file, or null when it carries none or cannot be read. */
    public static ChannelInfo read(File apk) {
        if (apk == null || !apk.isFile()) {
            return null;
        }
        try (RandomAccessFile f = new RandomAccessFile(apk, "r")) {
            String json = readChannelEntry(f);
            if (json == null) {
                return null;
            }
            JSONObject o = new JSONObject(json);
            String channel = o.optString("channel", null);
            return channel == null || channel.isEmpty() ? null : new ChannelInfo(channel);
        } catch (IOException | JSONException | RuntimeException e) {
            return null;
        }
    }

    private static String readChannelEntry(RandomAccessFile f) throws IOException {
        long length = f.length();
        long eocd = findEocd(f, length);
        if (eocd < 0) {
            return null;
        }
        long cdOffset = readInt(f, eocd + 16) & 0xFFFFFFFFL;
        if (cdOffset < 32 || cdOffset > eocd) {
            return null;
        }
        // Footer right before the central directory: block size (u64), magic (16 bytes).
        ByteBuffer footer = read(f, cdOffset - 24, 24);
        long blockSize = footer.getLong(0);
        if (footer.getLong(8) != SIG_BLOCK_MAGIC_LO || footer.getLong(16) != SIG_BLOCK_MAGIC_HI) {
            return null;
        }
        if (blockSize < 24 || blockSize > cdOffset - 8) {
            return null;
        }
        long blockStart = cdOffset - blockSize - 8;
        if (read(f, blockStart, 8).getLong(0) != blockSize) {
            return null;
        }
        // id-value pairs: length (u64, counting the id), id (u32), value.
        long pos = blockStart + 8;
        long end = cdOffset - 24;
        while (pos + 12 <= end) {
            ByteBuffer head = read(f, pos, 12);
            long len = head.getLong(0);
            int id = head.getInt(8);
            if (len < 4 || pos + 8 + len > end) {
                return null;
            }
            if (id == CHANNEL_BLOCK_ID) {
                long valueSize = len - 4;
                if (valueSize > MAX_VALUE_SIZE) {
                    return null;
                }
                ByteBuffer value = read(f, pos + 12, (int) valueSize);
                return new String(value.array(), StandardCharsets.UTF_8);
            }
            pos += 8 + len;
        }
        return null;
    }

    /** Offset of the End of Central Directory record, or -1. */
    private static long findEocd(RandomAccessFile f, long length) throws IOException {
        if (length < EOCD_MIN_SIZE) {
            return -1;
        }
        int maxComment = (int) Math.min(0xFFFF, length - EOCD_MIN_SIZE);
        ByteBuffer tail = read(f, length - EOCD_MIN_SIZE - maxComment, EOCD_MIN_SIZE + maxComment);
        for (int comment = 0; comment <= maxComment; comment++) {
            int at = maxComment - comment;
            if (tail.getInt(at) == EOCD_SIGNATURE && (tail.getShort(at + 20) & 0xFFFF) == comment) {
                return length - EOCD_MIN_SIZE - comment;
            }
        }
        return -1;
    }

    private static int readInt(RandomAccessFile f, long at) throws IOException {
        return read(f, at, 4).getInt(0);
    }

    private static ByteBuffer read(RandomAccessFile f, long at, int size) throws IOException {
        byte[] b = new byte[size];
        f.seek(at);
        f.readFully(b);
        return ByteBuffer.wrap(b).order(ByteOrder.LITTLE_ENDIAN);
    }
}
