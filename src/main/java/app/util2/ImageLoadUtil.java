/*
 * Wraps Glide requests that put images into views or fetch them ahead of use. The three view
 * loaders return at once for an empty URL and differ in animation, placeholder, corner rounding
 * and memory caching. The two fetch methods block on Glide's future: preloadImage on a background
 * thread from ThreadUtils, and loadBitmapSync on the caller's thread.
 */
package app.util2;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Build;
import android.text.TextUtils;
import android.widget.ImageView;

import app.ui.widget.RoundedCornersTransform;
import app.util.ThreadUtils;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.talrobex.gallara.R;

import java.util.concurrent.ExecutionException;

public final class ImageLoadUtil {

    /**
     * isFadeIn only controls memory caching: true uses the memory cache and false skips it.
     * dontAnimate means no fade is shown in either case.
     */
    public static void loadImage(ImageView imageView, String imgUrl, boolean isFadeIn) {
        if (TextUtils.isEmpty(imgUrl)) {
            return;
        }
        Glide.with(imageView.getContext())
                .load(imgUrl)
                // 只获取第一帧(只针对gif)
                .asBitmap()
                .dontAnimate()
                // 缓存原图
                .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                .skipMemoryCache(!isFadeIn)
                .into(imageView);
    }

    public static void loadBlurImage(ImageView imageView, String imgUrl, boolean isFadeIn) {
        if (TextUtils.isEmpty(imgUrl)) {
            return;
        }

        Context context = imageView.getContext();
        // isDestroyed exists only from API 17; on older versions, or for a context that is not an
        // Activity, the load goes ahead.
        if (context instanceof Activity && Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1 && ((Activity) context).isDestroyed()) {
            // Activity 已销毁时不再加载
            return;
        }
        Glide.with(imageView.getContext())
                .load(imgUrl)
                // 只获取第一帧(只针对gif)
                .asBitmap()
                .dontAnimate()
                // 缓存原图
                .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                .placeholder(R.drawable.ic_default)
                .skipMemoryCache(!isFadeIn)
                .transform(new RoundedCornersTransform(imageView.getContext(), 10))
                .into(imageView);
    }

    /**
     * Cross-fades the image in and always skips the memory cache, so repeat loads come from the
     * disk copy of the source.
     */
    public static void loadImage(ImageView imageView, String imgUrl) {
        if (TextUtils.isEmpty(imgUrl)) {
            return;
        }
        Glide.with(imageView.getContext())
                .load(imgUrl)
                .crossFade()
                // 缓存原图
                .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                .skipMemoryCache(true)
                .into(imageView);
    }

    public static void preloadImage(Context context, final String url) {
        ThreadUtils.execute(() -> {
            if (TextUtils.isEmpty(url)) {
                return;
            }
            try {
                // Uses the application context, so the request is not tied to an activity's
                // lifecycle.
                Glide.with(context.getApplicationContext())
                        .load(url)
                        .into(Integer.MIN_VALUE, Integer.MIN_VALUE)
                        .get();
            } catch (ExecutionException e) {
                e.printStackTrace();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        });
    }

    /**
     * Blocks until the bitmap is decoded, so it must run off the main thread; it returns null when
     * loading fails or the wait is interrupted.
     */
    public static Bitmap loadBitmapSync(Context context, String url) {
        try {
            return Glide.with(context)
                    .load(url)
                    .asBitmap()
                    .into(Integer.MIN_VALUE, Integer.MIN_VALUE)
                    .get();
        } catch (ExecutionException e) {
            e.printStackTrace();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        return null;
    }

}
