/*
 * Growable byte buffer that collects a line spanning several LineReader refills and decodes it
 * with the reader's charset.
 */
package storage;

import java.io.ByteArrayOutputStream;
import java.io.UnsupportedEncodingException;

public final class LineBuffer extends ByteArrayOutputStream {
   public final LineReader reader;

   public LineBuffer(LineReader reader, int size) {
      super(size);
      this.reader = reader;
   }

   // Drops a trailing '\r' so that "\r\n" line endings are handled
   public String toString() {
      // For the bytes "ab\r" the count is 3 and two bytes are decoded, which also covers a '\r'
      // and '\n' split across two refills.
      int length = super.count > 0 && super.buf[super.count - 1] == '\r' ? super.count - 1 : super.count;

      try {
         return new String(super.buf, 0, length, reader.charset.name());
      } catch (UnsupportedEncodingException e) {
         // The reader's constructor accepts only one charset, so its name is one the platform
         // decodes.
         throw new AssertionError(e);
      }
   }
}
