package storage;

import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;

/**
 * The charset of the store's journal.
 */
public final class CacheUtil {
   public static final Charset CHARSET = StandardCharsets.US_ASCII;
}
