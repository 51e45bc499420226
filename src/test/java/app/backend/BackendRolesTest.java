/*
 * Pins down backend behavior through public fields and methods: a cleaner thread that ends on
 * interrupt, a grouped LRU pool map that hands keys back to their pool, per-key write-lock release
 * with pooling, a type registry lookup, a take-while-then-map flow pipeline, and failure
 * unwrapping. Each test builds fresh objects, so no state carries between tests.
 */
package app.backend;

import static org.junit.Assert.*;

import app.cache.ReferenceCleaner;
import app.favorites.BackgroundTask;
import diskcache.WriteLock;
import diskcache.WriteLockPool;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.locks.ReentrantLock;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.EmptyCoroutineContext;
import kotlin.jvm.functions.Function2;
import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.flow.Flow;
import kotlinx.coroutines.flow.FlowCollector;
import kotlinx.coroutines.flow.FlowKt;
import kotlinx.coroutines.flow.internal.AbortFlowException;
import org.junit.Test;
import pool.Key;
import registry.RegistryEntry;
import values.Failure;
import values.FailureKt;

public class BackendRolesTest {
    /**
     * Counts each time it is offered back, so tests can check how often the map returns a key.
     */
    static final class K implements Key {
        final String name;
        int offers;
        K(String name) { this.name = name; }
        @Override public void offer() { offers++; }
        @Override public String toString() { return name; }
    }

    @Test public void referenceCleanerLoopEndsWhenInterrupted() throws InterruptedException {
        Thread t = new Thread(new BackgroundTask(new ReferenceCleaner(), 2));
        // A daemon thread cannot keep the JVM alive if the loop ignores the interrupt. join caps
        // the wait at two seconds before isAlive is checked.
        t.setDaemon(true);
        t.start();
        t.interrupt();
        t.join(2000);
        assertFalse(t.isAlive());
    }

    @Test public void poolMapReturnsPutValues() {
        FirebaseTokenManager m = new FirebaseTokenManager(4);
        K a = new K("a");
        m.put(a, "x");
        // toString lists each key with the number of values pooled under it.
        assertEquals("GroupedLinkedMap( {a:1} )", m.toString());
        assertEquals("x", m.poll(a));
    }

    @Test public void poolMapKeepsLruOrderAndDropsEmptiedEntries() {
        FirebaseTokenManager m = new FirebaseTokenManager(4);
        K a = new K("a"), b = new K("b"), c = new K("c");
        m.put(a, 1);
        m.put(b, 2);
        m.put(a, 3); // known key: the duplicate key is offered back
        assertEquals("GroupedLinkedMap( {a:2}, {b:1} )", m.toString());
        // Entries print head first; new keys join after existing ones, and poll moves its key to
        // the head.
        assertEquals(2, m.poll(b)); // moves b to the head
        m.put(b, 5);
        assertNull(m.poll(c)); // unknown key: empty entry stays listed, key kept
        assertEquals("GroupedLinkedMap( {c:0}, {b:1}, {a:2} )", m.toString());
        assertEquals(3, m.pollAny()); // tail first, newest value first
        assertEquals(1, m.pollAny());
        assertEquals(5, m.pollAny()); // emptied a is dropped on the way
        assertNull(m.pollAny()); // b and c dropped too
        assertEquals("GroupedLinkedMap(  )", m.toString());
        // holder is the key-to-node map, and it must empty together with the list.
        assertTrue(((HashMap<?, ?>) m.holder).isEmpty());
        // a was offered once as a duplicate put and once when dropped. b was offered on its poll,
        // its second put and its drop. c was offered only when dropped.
        assertEquals(2, a.offers);
        assertEquals(3, b.offers);
        assertEquals(1, c.offers);
    }

    /**
     * Locks once per holder on this thread, so the reentrant hold count equals interestedThreads,
     * then maps the lock under key.
     */
    private static WriteLock held(BackendRegistry r, String key, int holders) {
        WriteLock l = new WriteLock();
        for (int i = 0; i < holders; i++) l.lock.lock();
        l.interestedThreads = holders;
        ((HashMap<String, WriteLock>) r.storage).put(key, l);
        return l;
    }

    @Test public void releaseLockReturnsLastHeldLockToPool() {
        BackendRegistry r = new BackendRegistry(0);
        WriteLock l = held(r, "k", 1);
        // When the sole holder releases, the key is removed, the lock is unlocked and the lock is
        // queued for reuse.
        r.releaseLock("k");
        assertFalse(((HashMap<?, ?>) r.storage).containsKey("k"));
        assertSame(l, ((WriteLockPool) r.context).queue.peek());
        assertFalse(((ReentrantLock) l.lock).isLocked());
    }

    @Test public void releaseLockCountsHoldersCapsPoolAndRejectsUnheld() {
        BackendRegistry r = new BackendRegistry(1);
        HashMap<?, ?> map = (HashMap<?, ?>) r.storage;
        WriteLockPool pool = (WriteLockPool) r.context;
        WriteLock l = held(r, "k", 2);
        // With two holders, one release only decrements the count and unlocks once, and the entry
        // stays mapped.
        r.releaseLock("k");
        assertSame(l, map.get("k"));
        assertEquals(1, l.interestedThreads);
        assertEquals(1, ((ReentrantLock) l.lock).getHoldCount());
        assertTrue(pool.queue.isEmpty());

        // With ten idle locks already queued, the freed lock is unlocked but not added to the
        // pool.
        for (int i = 0; i < 10; i++) pool.queue.offer(new WriteLock());
        r.releaseLock("k");
        assertFalse(map.containsKey("k"));
        assertEquals(10, pool.queue.size());
        assertFalse(pool.queue.contains(l));
        assertFalse(((ReentrantLock) l.lock).isLocked());

        // A lock with no holders must fail with IllegalStateException, leaving its count and
        // mapping untouched.
        WriteLock unheld = held(r, "u", 0);
        try {
            r.releaseLock("u");
            fail();
        } catch (IllegalStateException expected) {
        }
        assertEquals(0, unheld.interestedThreads);
        assertSame(unheld, map.get("u"));
    }

    @Test public void typeRegistryFindsRegisteredResourceClass() {
        BackendRegistry r = new BackendRegistry(7);
        // Matches when Integer is assignable to the entry's data class Object and the entry's
        // resource class String is assignable to Object.
        r.getOrCreateList("t").add(new RegistryEntry(Object.class, String.class));
        assertEquals(Arrays.asList(String.class), r.findRegisteredClasses(Integer.class, Object.class));
    }

    @Test public void typeRegistryOrdersMatchesAndDeduplicates() {
        BackendRegistry r = new BackendRegistry(7);
        ((List<Object>) r.storage).add("none"); // a type without a list is skipped
        List<Object> b = r.getOrCreateList("b");
        List<Object> a = r.getOrCreateList("a");
        // A known name returns the same list, and each new name is appended to storage in the
        // order first requested.
        assertSame(b, r.getOrCreateList("b"));
        assertEquals(Arrays.asList("none", "b", "a"), r.storage);
        b.add(new RegistryEntry(Number.class, Long.class));
        b.add(new RegistryEntry(String.class, Short.class)); // data class does not accept Integer
        a.add(new RegistryEntry(Object.class, Integer.class));
        a.add(new RegistryEntry(Integer.class, Long.class)); // already listed
        a.add(new RegistryEntry(Integer.class, String.class)); // not a Number
        // Results follow the order of names in storage, b before a, and Long appears once even
        // though it matches twice.
        assertEquals(Arrays.asList(Long.class, Integer.class),
                r.findRegisteredClasses(Integer.class, Number.class));
    }

    /**
     * start runs on the collector first. Then upstream values must pass lessThan5 and are
     * multiplied by ten, with runBlocking driving collection on the test thread.
     */
    private static List<Object> collect(Function2<Object, Object, Object> start, Flow<Object> upstream)
            throws Exception {
        List<Object> out = new ArrayList<>();
        Function2<Object, Object, Object> lessThan5 = (v, k) -> (Integer) v < 5;
        Function2<Object, Object, Object> times10 = (v, k) -> (Integer) v * 10;
        ImageResourceLoader loader = new ImageResourceLoader(
                new FirebaseTokenManager(0, new BackendRegistry(start, upstream), lessThan5), times10);
        FlowCollector<Object> sink = (v, k) -> { out.add(v); return Unit.INSTANCE; };
        BuildersKt.runBlocking(EmptyCoroutineContext.INSTANCE, (scope, k) -> loader.collect(sink, k));
        return out;
    }

    @Test public void flowCollectionStopsQuietlyAtFirstRejectedValue() throws Exception {
        Function2<Object, Object, Object> emit0 = (c, k) -> ((FlowCollector<Object>) c).emit(0, (Continuation<? super Unit>) k);
        // Upstream 1 and 2 become 10 and 20. 7 fails the test and ends collection without an
        // error, so 3 is never seen. The leading 0 comes from start.
        assertEquals(Arrays.asList(0, 10, 20), collect(emit0, FlowKt.flowOf(1, 2, 7, 3)));
    }

    @Test public void flowCollectionRethrowsForeignAbortAndStartFailure() throws Exception {
        // An AbortFlowException owned by another object is not the pipeline's own stop signal, so
        // it must reach the caller.
        Flow<Object> foreign = (c, k) -> { throw new AbortFlowException(new Object()); };
        try {
            collect((c, k) -> Unit.INSTANCE, foreign);
            fail();
        } catch (AbortFlowException expected) {
        }
        boolean[] upstreamRan = {false};
        Flow<Object> upstream = (c, k) -> { upstreamRan[0] = true; return Unit.INSTANCE; };
        try {
            // A failure in start propagates unchanged, and upstream is never collected.
            collect((c, k) -> { throw new IllegalStateException("start"); }, upstream);
            fail();
        } catch (IllegalStateException expected) {
            assertEquals("start", expected.getMessage());
        }
        assertFalse(upstreamRan[0]);
    }

    @Test public void failureOfUnwrapsOnlyFailures() {
        Exception e = new Exception();
        // failureOf returns the carried exception for a Failure, and null for a bare exception or
        // null.
        assertSame(e, FailureKt.failureOf(new Failure(e)));
        assertNull(FailureKt.failureOf(e));
        assertNull(FailureKt.failureOf(null));
    }
}
