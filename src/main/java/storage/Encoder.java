package storage;

import android.graphics.Bitmap;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

import engine.BitmapHolder;
import load.TransformationOptions;

/**
 * Writes the held bitmap to a file in the given format and quality.
 */
public final class Encoder {
   public final Bitmap.CompressFormat format;
   public final int quality;

   public Encoder(Bitmap.CompressFormat format, int quality) {
      this.format = format;
      this.quality = quality;
   }

   // False when the bitmap cannot be compressed or the file cannot be written.
   public boolean encode(BitmapHolder input, File file, TransformationOptions options) {
      try (OutputStream out = new FileOutputStream(file)) {
         return ((Bitmap) input.get()).compress(format, quality, out);
      } catch (IOException e) {
         Log.d("Encoder", "Failed to encode bitmap to " + file, e);
         return false;
      }
   }
}
