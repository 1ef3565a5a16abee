package app.share.model;

import android.graphics.Bitmap;

/**
 * A non-empty path takes precedence over bitmap. The bitmap is recycled after sharing, so it must
 * not be drawn again.
 */
public class ImageContent extends ShareContent {
    public String path;
    public Bitmap bitmap;
    public String getPath() {
        return path;
    }
    public Bitmap getBitmap() {
        return bitmap;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    @Override
    public int getType() {
        return TYPE_IMAGE;
    }
}
