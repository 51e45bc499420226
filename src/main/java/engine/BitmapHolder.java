package engine;

/**
 * Holds a decoded resource. recycle() releases it, after which get() must not be used.
 */
public interface BitmapHolder {
    Object get();

    void recycle();
}
