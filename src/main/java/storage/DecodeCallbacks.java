package storage;

import android.graphics.Bitmap;

import java.io.IOException;

import pool.BitmapPool;

/**
 * Hooks around a bitmap decode: before the bounds are read, and once the bitmap is decoded.
 */
public interface DecodeCallbacks {
   void onObtainBounds();

   void onDecodeComplete(Bitmap bitmap, BitmapPool bitmapPool) throws IOException;
}
