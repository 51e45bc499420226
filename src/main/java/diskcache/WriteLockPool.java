package diskcache;

import java.util.ArrayDeque;
import java.util.Queue;

/**
 * Idle write locks kept for reuse. Callers synchronize on queue.
 */
public final class WriteLockPool {
    public final Queue<WriteLock> queue;

    public WriteLockPool(int initialCapacity) {
        this.queue = new ArrayDeque<>(initialCapacity);
    }
}
