package storage;

/**
 * The open edit of one entry; while it is set, the entry is journaled as DIRTY.
 */
public final class Editor {
   public final Entry entry;

   public Editor(Entry entry) {
      this.entry = entry;
   }
}
