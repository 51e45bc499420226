package storage;

import android.graphics.drawable.Animatable;

import engine.BitmapHolder;

/**
 * Holds encoded bytes, or with kind 2 an animated drawable, which recycle() stops.
 */
public final class ByteArrayResource implements BitmapHolder {
   public final Object data;
   public final int kind;

   public ByteArrayResource(Object drawable, int kind) {
      this.data = drawable;
      this.kind = kind;
   }

   public ByteArrayResource(byte[] bytes) {
      this(bytes, 0);
   }

   @Override
   public Object get() {
      return data;
   }

   // Bytes need no release.
   @Override
   public void recycle() {
      if (kind == 2) {
         ((Animatable) data).stop();
      }
   }
}
