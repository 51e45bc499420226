package pool;

import android.graphics.Bitmap;

/**
 * Takes bitmaps that are no longer used so they can be reused.
 */
public interface BitmapPool {
    void put(Bitmap bitmap);
}
