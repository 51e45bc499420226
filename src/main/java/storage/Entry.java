/*
 * Per-key record of a FavoritesStore: one length plus a clean and a temporary file per value
 * index, with the readable flag and the current Editor tracking its state.
 */
package storage;

import java.io.File;

public final class Entry {
   public final FavoritesStore cache;
   public final String key;
   public final long[] lengths;
   public final File[] cleanFiles;
   public final File[] dirtyFiles;
   public boolean readable;
   public Editor editor;

   public Entry(FavoritesStore cache, String key) {

      this.cache = cache;
      this.key = key;
      int valueCount = cache.valueCount;
      File directory = cache.directory;
      this.lengths = new long[valueCount];
      this.cleanFiles = new File[valueCount];
      this.dirtyFiles = new File[valueCount];
      StringBuilder builder = new StringBuilder(key);
      builder.append('.');
      int baseLength = builder.length();

      // For key "abc" and index 0 this builds "abc.0" and "abc.0.tmp" in the store's directory;
      // setLength trims back to "abc." before the next index.
      for(int i = 0; i < valueCount; ++i) {
         builder.append(i);
         this.cleanFiles[i] = new File(directory, builder.toString());
         builder.append(".tmp");
         this.dirtyFiles[i] = new File(directory, builder.toString());
         builder.setLength(baseLength);
      }

   }

   /**
    * Prefixes every length with a space, so {3, 10} gives " 3 10" and zero values give an empty
    * string.
    */
   public final String joinLengths() {
      StringBuilder builder = new StringBuilder();
      long[] values = this.lengths;
      int count = values.length;

      for(int i = 0; i < count; ++i) {
         long length = values[i];
         builder.append(' ');
         builder.append(length);
      }

      return builder.toString();
   }
}
