package pool;

/**
 * A pool lookup key that can be handed back to its pool for reuse.
 */
public interface Key {
    void offer();
}
