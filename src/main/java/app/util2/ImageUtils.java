/*
 * Shrinks, encodes, converts and stores bitmaps. compress halves the dimensions until the
 * in-memory size drops below MAX_BITMAP_BYTES. compressToBytes lowers JPEG quality until the
 * encoded bytes fit MAX_THUMB_BYTES. toBitmap turns any Drawable into a Bitmap, and the two save
 * methods write full-quality PNG to a file or to the shared image collection. All methods are
 * static and keep no state between calls.
 */
package app.util2;

import android.content.ContentValues;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public class ImageUtils {

    /** Bitmaps at or above this many bytes are scaled down. */
    public static final int MAX_BITMAP_BYTES = 1024 * 1024;
    /** WeChat refuses a share thumbnail above 32 KB. */
    public static final int MAX_THUMB_BYTES = 32 * 1024;

    public static Bitmap compress(Bitmap bitmap) {
        // Each pass roughly quarters the byte count. For example, a 2048x1024 ARGB_8888 bitmap (8
        // MB) becomes 1024x512 (2 MB), then 512x256 (512 KB), and the loop stops there. The width
        // check ends the loop once the width can no longer be halved.
        while (bitmap.getByteCount() >= MAX_BITMAP_BYTES && bitmap.getWidth() > 1) {
            bitmap = Bitmap.createScaledBitmap(bitmap, bitmap.getWidth() / 2, bitmap.getHeight() / 2, true);
        }
        return bitmap;
    }

    public static byte[] compressToBytes(Bitmap bitmap) {
        int quality = 100;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
        // Quality steps through 100, 90, and so on down to 10. If even quality 10 is over the
        // limit, those bytes are returned anyway, so the result can exceed MAX_THUMB_BYTES. The
        // reset keeps only the latest attempt in the buffer.
        while (out.size() > MAX_THUMB_BYTES && quality > 10) {
            quality -= 10;
            out.reset();
            bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
        }
        return out.toByteArray();
    }

    public static Bitmap toBitmap(Drawable drawable) {
        if (drawable instanceof BitmapDrawable) {
            // The drawable's own bitmap is returned, not a copy, so the caller shares it with the
            // drawable.
            return ((BitmapDrawable) drawable).getBitmap();
        }
        // Drawables without an intrinsic size, such as plain colors, report -1. Math.max turns
        // that into at least a 1x1 bitmap, because createBitmap rejects sizes of zero or less.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, drawable.getIntrinsicWidth()), Math.max(1, drawable.getIntrinsicHeight()), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
        drawable.draw(canvas);
        return bitmap;
    }

    public static boolean saveToFile(File file, Bitmap bitmap) {
        // The parent folders are created first so that FileOutputStream does not fail on a missing
        // directory. Both an encoding failure and an IOException give false.
        FileUtil.makeDirs(file.getParentFile());
        try (OutputStream out = new FileOutputStream(file)) {
            return bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (IOException e) {
            return false;
        }
    }

    public static boolean saveToGallery(Context context, Bitmap bitmap, String name) {
        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.Media.DISPLAY_NAME, name);
        values.put(MediaStore.Images.Media.MIME_TYPE, "image/png");
        // The resolver creates the gallery row and returns its uri. A null uri means no row was
        // made, and the method returns false without encoding anything.
        Uri uri = context.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        if (uri == null) {
            return false;
        }
        try (OutputStream out = context.getContentResolver().openOutputStream(uri)) {
            return out != null && bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (IOException e) {
            return false;
        }
    }
}
