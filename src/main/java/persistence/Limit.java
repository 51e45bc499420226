package persistence;

/**
 * The limits a Cache is built with; DEFAULT is the shared default.
 */
public final class Limit {
    public static final Limit DEFAULT = new Limit();
}
