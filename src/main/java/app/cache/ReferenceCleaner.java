package app.cache;

import java.lang.ref.ReferenceQueue;
import java.util.HashMap;
import java.util.Map;

import app.refs.ResourceReference;

/**
 * Tracks resources by key through weak references registered with referenceQueue, and drops them
 * once they are collected.
 */
public final class ReferenceCleaner {
    public final ReferenceQueue<Object> referenceQueue = new ReferenceQueue<>();
    public final Map<Object, ResourceReference> references = new HashMap<>();

    // A key already tracked by a newer reference keeps it.
    public synchronized void cleanupReference(ResourceReference reference) {
        references.remove(reference.key, reference);
    }
}
