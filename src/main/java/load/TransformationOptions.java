package load;

/**
 * Options handed through decoding, transforming and encoding.
 */
public final class TransformationOptions {
}
