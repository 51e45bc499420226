/*
 * Callable that, under the FavoritesStore's monitor, trims the store to its size limit and
 * rebuilds the journal when the store asks for it, doing nothing while journalWriter is null.
 */
package storage;

import java.io.IOException;
import java.util.concurrent.Callable;

public final class CacheTrimTask implements Callable {
   public final FavoritesStore cache;

   public CacheTrimTask(FavoritesStore cache) {
      this.cache = cache;
   }

   @Override
   public final Object call() throws IOException {
      synchronized(this.cache) {
         FavoritesStore store = this.cache;
         if (store.journalWriter != null) {
            store.trimToSize();
            if (store.journalRebuildRequired()) {
               store.rebuildJournal();
               // Resetting the count after the rebuild makes journalRebuildRequired measure from
               // the fresh journal.
               store.redundantOpCount = 0;
            }
         }

         return null;
      }
   }
}
