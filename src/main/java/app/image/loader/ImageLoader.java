/*
 * Collects a file and an optional target size on a fresh builder, then hands both to Glide in
 * into(), which starts the load; nothing is loaded before into() is called.
 */
package app.image.loader;

import android.content.Context;
import android.widget.ImageView;

import com.bumptech.glide.DrawableTypeRequest;
import com.bumptech.glide.Glide;

import java.io.File;

/**
 * Small fluent front for loading an image file into an ImageView, done by Glide:
 * {@code ImageLoader.with(ctx).load(file).resize(w, h).into(view)}.
 */
public class ImageLoader {

    private final Context context;
    private File file;
    private int width;
    private int height;

    private ImageLoader(Context context) {
        this.context = context;
    }

    public static ImageLoader with(Context context) {
        return new ImageLoader(context);
    }

    public ImageLoader load(File file) {
        this.file = file;
        return this;
    }

    public ImageLoader resize(int width, int height) {
        this.width = width;
        this.height = height;
        return this;
    }

    public void into(ImageView view) {
        DrawableTypeRequest<File> request = Glide.with(context).load(file);
        // Width and height start at 0, so without resize, or with any value not above 0, no
        // override is set and Glide picks the size itself; resize(300, 0) has no effect.
        if (width > 0 && height > 0) {
            request.override(width, height);
        }
        request.into(view);
    }
}
