package storage;

import android.graphics.Bitmap;

import engine.BitmapHolder;
import pool.BitmapPool;

/**
 * A bitmap taken from a drawable for encoding. recycle() returns it to the pool.
 */
public final class BitmapDrawableEncoderInput implements BitmapHolder {
   public final Bitmap bitmap;
   public final BitmapPool bitmapPool;

   public BitmapDrawableEncoderInput(Bitmap bitmap, BitmapPool bitmapPool) {
      this.bitmap = bitmap;
      this.bitmapPool = bitmapPool;
   }

   @Override
   public Object get() {
      return bitmap;
   }

   @Override
   public void recycle() {
      bitmapPool.put(bitmap);
   }
}
