package com.bumptech.glide.manager;

import storage.Entry;

/**
 * The open edit of one entry; while it is set, the entry is journaled as DIRTY.
 */
public final class o_2 {
   public final Entry entry;

   public o_2(Entry entry) {
      this.entry = entry;
   }
}
