package app.transform;

import engine.BitmapHolder;
import load.TransformationOptions;

/**
 * Turns one held resource into another.
 */
public interface BitmapTransformation {
    BitmapHolder transform(BitmapHolder bitmapHolder, TransformationOptions options);
}
