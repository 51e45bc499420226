package engine;

import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.Key;
import com.bumptech.glide.load.data.DataFetcher;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

import model.Holder;

/**
 * The state of one source fetch: the load that is current, where results are reported, and data
 * waiting to be written to the cache.
 */
public final class ChildHolder {
    public final Helper helper;
    public final Callback callback;
    public Holder loadData;
    public Key originalKey;
    public Object dataToCache;

    public ChildHolder(Helper helper, Callback callback) {
        this.helper = helper;
        this.callback = callback;
    }

    /**
     * The settings of the request being fetched.
     */
    public static final class Helper {
        public final DiskCacheStrategy cacheStrategy;

        public Helper(DiskCacheStrategy cacheStrategy) {
            this.cacheStrategy = cacheStrategy;
        }
    }

    /**
     * Receives the outcome of a fetch.
     */
    public interface Callback {
        void onFetchFailed(Key key, Exception e, DataFetcher<?> fetcher, DataSource dataSource);

        void reschedule(int reason);

        void onFetchReady(Key sourceKey, Object data, DataFetcher<?> fetcher, DataSource dataSource, Key originalKey);
    }
}
