package storage;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.util.LinkedHashMap;

/**
 * Files in a directory, valueCount per key, up to maxSize bytes in all. Entries are kept least
 * recently used first, and each change is appended to the journal file.
 */
public final class FavoritesStore {
   public final File directory;
   public final File journalFile;
   public final int valueCount;
   public final long maxSize;
   public final LinkedHashMap<String, Entry> entries = new LinkedHashMap<>(0, 0.75F, true);
   public long size;
   public Writer journalWriter;
   public int redundantOpCount;

   public FavoritesStore(File directory, int valueCount, long maxSize) {
      this.directory = directory;
      this.journalFile = new File(directory, "journal");
      this.valueCount = valueCount;
      this.maxSize = maxSize;
   }

   // Removes the least recently used entries and their files until size fits maxSize.
   public void trimToSize() throws IOException {
      while (size > maxSize) {
         Entry entry = entries.values().iterator().next();
         for (int i = 0; i < valueCount; ++i) {
            File file = entry.cleanFiles[i];
            if (file.exists() && !file.delete()) {
               throw new IOException("failed to delete " + file);
            }
            size -= entry.lengths[i];
            entry.lengths[i] = 0L;
         }
         ++redundantOpCount;
         journalWriter.append("REMOVE ").append(entry.key).append('\n');
         entries.remove(entry.key);
      }
   }

   // Worth rebuilding once the journal holds at least 2000 lines beyond one per entry.
   public boolean journalRebuildRequired() {
      return redundantOpCount >= 2000 && redundantOpCount >= entries.size();
   }

   /**
    * Writes one line per entry to journal.tmp and moves it over the journal: "DIRTY key" while an
    * edit is open, else "CLEAN key" with the lengths. Appending then continues on the new file.
    */
   public void rebuildJournal() throws IOException {
      if (journalWriter != null) {
         journalWriter.close();
      }
      File tmp = new File(directory, "journal.tmp");
      try (Writer writer = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(tmp), CacheUtil.CHARSET))) {
         for (Entry entry : entries.values()) {
            if (entry.editor != null) {
               writer.write("DIRTY " + entry.key + '\n');
            } else {
               writer.write("CLEAN " + entry.key + entry.joinLengths() + '\n');
            }
         }
      }
      if (!tmp.renameTo(journalFile)) {
         throw new IOException("failed to rename " + tmp + " to " + journalFile);
      }
      journalWriter = new BufferedWriter(
            new OutputStreamWriter(new FileOutputStream(journalFile, true), CacheUtil.CHARSET));
   }
}
