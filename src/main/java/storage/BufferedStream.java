package storage;

/**
 * A stream's read buffer and how many bytes a mark may cover.
 */
public final class BufferedStream {
   public byte[] buffer;
   public int markLimit;

   public BufferedStream(int size) {
      this.buffer = new byte[size];
   }
}
