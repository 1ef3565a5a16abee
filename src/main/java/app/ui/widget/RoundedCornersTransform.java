/*
 * Glide bitmap transformation that redraws an image onto a same-sized ARGB_8888 bitmap, filling
 * only a rounded rectangle with a fixed corner radius; the requested output width and height are
 * ignored.
 */
package app.ui.widget;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.util.DisplayMetrics;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;

public class RoundedCornersTransform extends BitmapTransformation {
    public float radius = 0f;

    public RoundedCornersTransform(Context context, int px) {
        super(context);
        DisplayMetrics dm = Resources.getSystem().getDisplayMetrics();
        // The argument is scaled by the system display density, so 8 on a density-3 screen gives a
        // 24-pixel radius. The single-argument constructor passes 0, which leaves the corners
        // square.
        radius = px * dm.density;
    }

    public RoundedCornersTransform(Context context) {
        this(context, 0);
    }

    @Override
    public Bitmap transform(BitmapPool bitmapPool, Bitmap toTransform, int outWidth, int outHeight) {
        return roundCorners(bitmapPool, toTransform);
    }

    @Override
    public String getId() {
        // The rounded radius is part of the id, so cached results for different radii do not
        // collide; a radius of 22.4, for example, gives the suffix 22.
        return RoundedCornersTransform.class.getName() + Math.round(radius);
    }

    public Bitmap roundCorners(BitmapPool bitmapPool, Bitmap bitmap) {
        if (bitmap == null) return null;
        // A pooled bitmap is reused when one is available, and a new one is allocated otherwise.
        Bitmap output = bitmapPool.get(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        if (output == null) {
            output = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        }
        Canvas canvas = new Canvas(output);
        Paint paint = new Paint();
        paint.setShader(new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
        paint.setAntiAlias(true);
        RectF rect = new RectF(0, 0, bitmap.getWidth(), bitmap.getHeight());
        canvas.drawRoundRect(rect, radius, radius, paint);
        return output;
    }
}
