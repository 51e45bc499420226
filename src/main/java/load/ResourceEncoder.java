package load;

import java.io.File;

/**
 * Writes a resource to a file. getEncodeStrategy tells which form of the resource is written.
 */
public interface ResourceEncoder {
    boolean encode(Object data, File file, TransformationOptions options);

    int getEncodeStrategy(TransformationOptions options);
}
