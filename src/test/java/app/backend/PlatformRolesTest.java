/*
 * Robolectric tests that build each backend helper directly and check its role towards Glide or
 * the data-transport library: looking up a backend by name, routing fetch results, handing a
 * bitmap back on a failed decode, encoding and transcoding bitmaps, deferring recycling and
 * rejecting still images in animated decoding. Each test feeds hand-made fakes, such as a
 * call-logging ChildHolder callback, a fetcher that never loads and a BitmapHolder that counts
 * recycles, then asserts on what those fakes recorded. The only shared object is the static
 * FETCHER, which keeps no state.
 */
package app.backend;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.ImageDecoder;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import app.favorites.NotificationToggleCallback;
import app.favorites.SearchResponseCallback;
import com.bumptech.glide.Priority;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.Key;
import com.bumptech.glide.load.data.DataFetcher;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.signature.ObjectKey;
import com.google.android.datatransport.cct.CctBackendFactory;
import engine.BitmapHolder;
import engine.ChildHolder;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import load.TransformationOptions;
import model.Holder;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import storage.BufferedStream;
import storage.Encoder;
import util.ExceptionHolder;

@RunWith(RobolectricTestRunner.class)
public class PlatformRolesTest {
    /**
     * Gives each test a fresh directory, removed afterwards, for the encoder's output file.
     */
    @Rule public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Built with a null map, the registry reads its name-to-class table from the application's
     * manifest metadata, so "cct" must resolve to a new CctBackendFactory and an unlisted name
     * must give null rather than throw.
     */
    @Test public void backendLookupReadsManifestMetadata() {
        BackendRegistry r = new BackendRegistry(null, RuntimeEnvironment.getApplication());
        assertTrue(r.getBackend("cct") instanceof CctBackendFactory);
        assertNull(r.getBackend("unknown"));
    }

    /**
     * The wrapper counts every getPackageManager call and returns null, so reading metadata fails;
     * both lookups must still give null and the counter must stay at 1, which shows the failed
     * read is remembered rather than retried.
     */
    @Test public void backendLookupCachesMapAndTurnsFailuresIntoNull() {
        int[] asked = {0};
        Context noPm = new ContextWrapper(RuntimeEnvironment.getApplication()) {
            @Override public PackageManager getPackageManager() { asked[0]++; return null; }
        };
        BackendRegistry r = new BackendRegistry(null, noPm);
        assertNull(r.getBackend("cct"));
        assertNull(r.getBackend("cct"));
        assertEquals(1, asked[0]);

        // A registry given a ready map must never ask for the package manager, so the counter is
        // still 1 at the end; a class name that cannot be loaded gives null, and a loadable one
        // gives an instance.
        HashMap<String, String> known = new HashMap<>();
        known.put("gone", "no.such.Factory");
        known.put("own", CctBackendFactory.class.getName());
        BackendRegistry cached = new BackendRegistry(known, noPm);
        assertNull(cached.getBackend("gone"));
        assertTrue(cached.getBackend("own") instanceof CctBackendFactory);
        assertEquals(1, asked[0]);
    }

    /**
     * Records each ChildHolder callback in call order as an array whose first element names the
     * callback, so a whole call can be checked with one assertArrayEquals.
     */
    static final class Calls implements ChildHolder.Callback {
        final List<Object[]> log = new ArrayList<>();
        @Override public void onFetchFailed(Key key, Exception e, DataFetcher<?> f, DataSource s) {
            log.add(new Object[] {"failed", key, e, f, s});
        }
        @Override public void reschedule(int reason) { log.add(new Object[] {"reschedule", reason}); }
        @Override public void onFetchReady(Key k, Object d, DataFetcher<?> f, DataSource s, Key orig) {
            log.add(new Object[] {"ready", k, d, f, s, orig});
        }
    }

    /**
     * Never delivers data; it only supplies a data class and the REMOTE source, which the
     * callbacks must pass through unchanged.
     */
    static final DataFetcher<Object> FETCHER = new DataFetcher<Object>() {
        @Override public void loadData(Priority p, DataCallback<? super Object> c) {}
        @Override public void cleanup() {}
        @Override public void cancel() {}
        @Override public Class<Object> getDataClass() { return Object.class; }
        @Override public DataSource getDataSource() { return DataSource.REMOTE; }
    };

    /**
     * Builds a ChildHolder whose current load is the given Holder and whose original key is a
     * fixed ObjectKey, so the logged keys can be compared directly.
     */
    private static ChildHolder child(DiskCacheStrategy strategy, Calls calls, Holder current) {
        ChildHolder c = new ChildHolder(new ChildHolder.Helper(strategy), calls);
        c.loadData = current;
        c.originalKey = new ObjectKey("orig");
        return c;
    }

    /**
     * Under the DATA strategy, non-null data is kept in dataToCache and the callback is asked to
     * reschedule with reason 2 instead of being told the data is ready.
     */
    @Test public void fetchCallbackStoresCacheableData() {
        Calls calls = new Calls();
        Holder load = new Holder(new ObjectKey("src"), FETCHER);
        ChildHolder c = child(DiskCacheStrategy.DATA, calls, load);
        new ImageResourceLoader(load, c).onDataReady("data");
        assertEquals("data", c.dataToCache);
        assertArrayEquals(new Object[] {"reschedule", 2}, calls.log.get(0));
    }

    @Test public void fetchCallbacksReportOnlyCurrentLoad() {
        Calls calls = new Calls();
        Holder load = new Holder(new ObjectKey("src"), FETCHER);
        // The ChildHolder's current load is another Holder instance with the same source key, and
        // both the success and the failure from this loader must be dropped: the current load is
        // matched by instance, not by key.
        ChildHolder stale = child(DiskCacheStrategy.DATA, calls, new Holder(load.sourceKey, FETCHER));
        new ImageResourceLoader(load, stale).onDataReady("data");
        new ImageResourceLoader(load, stale).onLoadFailed(new Exception());
        assertTrue(calls.log.isEmpty());
        assertNull(stale.dataToCache);

        ChildHolder c = child(DiskCacheStrategy.DATA, calls, load);
        new ImageResourceLoader(load, c).onDataReady(null); // null is never cached
        // Data under the NONE strategy, like null data under DATA, is handed straight to
        // onFetchReady with the source key and the original key, while a failure reaches
        // onFetchFailed with the original key; none of these fills dataToCache, and the log shows
        // the three calls in order.
        ChildHolder none = child(DiskCacheStrategy.NONE, calls, load);
        new ImageResourceLoader(load, none).onDataReady("data");
        Exception e = new Exception();
        new ImageResourceLoader(load, c).onLoadFailed(e);
        assertNull(c.dataToCache);
        assertNull(none.dataToCache);
        assertArrayEquals(new Object[] {"ready", load.sourceKey, null, FETCHER, DataSource.REMOTE, c.originalKey},
                calls.log.get(0));
        assertArrayEquals(new Object[] {"ready", load.sourceKey, "data", FETCHER, DataSource.REMOTE, none.originalKey},
                calls.log.get(1));
        assertArrayEquals(new Object[] {"failed", c.originalKey, e, FETCHER, DataSource.REMOTE}, calls.log.get(2));
        assertEquals(3, calls.log.size());
    }

    @Test public void decodeCallbacksReturnBitmapBeforeRethrowing() throws IOException {
        BufferedStream stream = new BufferedStream(64);
        // onObtainBounds must raise the stream's mark limit to the stream's buffer size, 64 here.
        new FirebaseTokenManager(5, stream, null).onObtainBounds();
        assertEquals(64, stream.markLimit);

        // With no stored exception the decoded bitmap is kept; once the ExceptionHolder holds one,
        // the bitmap is first handed to the pool and then that same exception is rethrown, so a
        // failed decode does not lose the bitmap.
        List<Bitmap> pooled = new ArrayList<>();
        Bitmap bitmap = Bitmap.createBitmap(2, 2, Bitmap.Config.ARGB_8888);
        ExceptionHolder holder = new ExceptionHolder();
        FirebaseTokenManager callbacks = new FirebaseTokenManager(5, null, holder);
        callbacks.onDecodeComplete(bitmap, pooled::add);
        assertTrue(pooled.isEmpty());
        holder.exception = new IOException("read");
        try {
            callbacks.onDecodeComplete(bitmap, pooled::add);
            fail();
        } catch (IOException expected) {
            assertSame(holder.exception, expected);
        }
        assertEquals(List.of(bitmap), pooled);
    }

    /**
     * A BitmapHolder fake that returns the given object and counts recycle calls in recycled[0].
     */
    private static BitmapHolder holding(Object drawable, int[] recycled) {
        return new BitmapHolder() {
            @Override public Object get() { return drawable; }
            @Override public void recycle() { recycled[0]++; }
        };
    }

    @Test public void encodeWritesDrawableBitmapToFile() throws IOException {
        Bitmap bitmap = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888);
        // The encoder writes the bitmap of a BitmapDrawable as PNG at quality 100 and returns
        // true; any other drawable, here a ColorDrawable, makes it fail with ClassCastException.
        ImageResourceLoader encoder = new ImageResourceLoader(
                (pool.BitmapPool) b -> {}, new Encoder(Bitmap.CompressFormat.PNG, 100));
        File out = tmp.newFile();
        assertTrue(encoder.encode(holding(new BitmapDrawable(null, bitmap), new int[1]), out,
                new TransformationOptions()));
        assertTrue(out.length() > 0);
        try {
            encoder.encode(holding(new ColorDrawable(), new int[1]), out, new TransformationOptions());
            fail();
        } catch (ClassCastException expected) {
        }
    }

    /**
     * Transcoding must give a byte array that starts with 0xFF 0xD8, the JPEG start-of-image
     * marker, and recycle the source holder exactly once.
     */
    @Test public void transcodeGivesJpegBytesAndRecyclesSource() {
        int[] recycled = {0};
        Bitmap bitmap = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888);
        BitmapHolder result = new SearchResponseCallback().transform(holding(bitmap, recycled),
                new TransformationOptions());
        byte[] bytes = (byte[]) result.get();
        assertEquals((byte) 0xFF, bytes[0]);
        assertEquals((byte) 0xD8, bytes[1]);
        assertEquals(1, recycled[0]);
    }

    /**
     * A recycle runs at once unless another recycle is already running or the caller forces
     * posting; in both of those cases it is posted to the main looper, so inner and forced stay 0
     * until the looper is idled.
     */
    @Test public void recyclerRunsAtOnceOrOnMainLooper() {
        NotificationToggleCallback recycler = new NotificationToggleCallback();
        int[] inner = {0};
        int[] outer = {0};
        BitmapHolder nested = holding(null, inner);
        BitmapHolder reentrant = new BitmapHolder() {
            @Override public Object get() { return null; }
            @Override public void recycle() { outer[0]++; recycler.recycle(nested, false); }
        };
        recycler.recycle(reentrant, false);
        assertEquals(1, outer[0]);
        assertEquals(0, inner[0]); // a recycle was running: posted instead
        int[] forced = {0};
        recycler.recycle(holding(null, forced), true);
        assertEquals(0, forced[0]);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, inner[0]);
        assertEquals(1, forced[0]);
        // After the posted recycles have run, the recycler's enabled flag must read false.
        assertFalse(recycler.enabled);
    }

    /**
     * A still PNG does not decode to an animated drawable, so decodeAnimatedImage must throw an
     * IOException whose message names the unexpected drawable type.
     */
    @Test public void animatedDecodeRejectsStillImage() throws Exception {
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
        try {
            BackendRegistry.decodeAnimatedImage(
                    ImageDecoder.createSource(ByteBuffer.wrap(png.toByteArray())), 4, 4,
                    new TransformationOptions());
            fail();
        } catch (IOException expected) {
            assertTrue(expected.getMessage().startsWith("Received unexpected drawable type"));
        }
    }
}
