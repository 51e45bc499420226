/*
 * Reads lines from a FileInputStream through an 8192-byte buffer, stripping "\n" or "\r\n"
 * endings. Lines found inside the buffer are decoded directly; longer ones are gathered into a
 * LineBuffer across refills. End of input throws EOFException, dropping any unterminated final
 * line. readLine and close both lock on the stream, and close nulls the buffer so later reads
 * fail.
 */
package storage;

import java.io.Closeable;
import java.io.EOFException;
import java.io.FileInputStream;
import java.io.IOException;
import java.nio.charset.Charset;

public final class LineReader implements Closeable {
   public byte[] buf;
   public int pos;
   public int end;
   public final FileInputStream in;
   public final Charset charset;

   public LineReader(FileInputStream in, Charset charset) {
      if (charset == null) {
         throw new NullPointerException();
      }
      if (!charset.equals(CacheUtil.CHARSET)) {
         throw new IllegalArgumentException("Unsupported encoding");
      }
      this.in = in;
      this.charset = charset;
      this.buf = new byte[8192];
   }

   public String readLine() throws IOException {
      synchronized(this.in) {
         byte[] buffer = this.buf;
         if (buffer == null) {
            throw new IOException("LineReader is closed");
         } else {
            // Refills only when every buffered byte has been consumed.
            if (this.pos >= this.end) {
               int read = this.in.read(buffer, 0, buffer.length);
               if (read == -1) {
                  throw new EOFException();
               }
               this.pos = 0;
               this.end = read;
            }

            for(int i = this.pos; i != this.end; i++) {
               if (this.buf[i] == '\n') {
                  int pos = this.pos;
                  int lineEnd = i;
                  // The i != pos check keeps a '\n' at the start of the line from looking back at
                  // a byte of the previous line.
                  if (i != pos && this.buf[i - 1] == '\r') {
                     lineEnd = i - 1;
                  }

                  String line = new String(this.buf, pos, lineEnd - pos, charset.name());
                  this.pos = i + 1;
                  return line;
               }
            }

            // The line continues past the buffered data
            LineBuffer out = new LineBuffer(this, this.end - this.pos + 80);

            while(true) {
               out.write(this.buf, this.pos, this.end - this.pos);
               // Marks the buffer empty, so if the read below throws, the next call refills
               // instead of re-reading bytes already copied into out.
               this.end = -1;
               int read = this.in.read(this.buf, 0, this.buf.length);
               // A partial line already copied into out is discarded, so a file whose last line
               // lacks '\n' cannot be read to the end.
               if (read == -1) {
                  throw new EOFException();
               }

               this.pos = 0;
               this.end = read;

               for(int i = 0; i != this.end; i++) {
                  if (this.buf[i] == '\n') {
                     int pos = this.pos;
                     if (i != pos) {
                        out.write(this.buf, pos, i - pos);
                     }

                     this.pos = i + 1;
                     return out.toString();
                  }
               }
            }
         }
      }

   }

   /**
    * Nulling the buffer makes a second close a no-op and sends later readLine calls to the
    * closed-reader IOException.
    */
   public void close() throws IOException {
      synchronized(this.in) {
         if (this.buf != null) {
            this.buf = null;
            this.in.close();
         }

      }
   }
}
