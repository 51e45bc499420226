/*
 * Static helpers that set or null out the color-space and config fields of a BitmapFactory.Options
 * in place, changing the object passed in.
 */
package storage;

import android.graphics.BitmapFactory;
import android.graphics.ColorSpace;

public abstract class BitmapOptionsUtil {
   /**
    * The inPreferredColorSpace and outColorSpace fields exist only from API 26, so callers must
    * guard the API level.
    */
   public static void setPreferredColorSpace(BitmapFactory.Options options, ColorSpace inPreferredColorSpace) {
      options.inPreferredColorSpace = inPreferredColorSpace;
   }

   public static void clearPreferredColorSpace(BitmapFactory.Options options) {
      options.inPreferredColorSpace = null;
   }

   public static void clearOutColorSpace(BitmapFactory.Options options) {
      options.outColorSpace = null;
   }

   public static void clearOutConfig(BitmapFactory.Options options) {
      options.outConfig = null;
   }


}
