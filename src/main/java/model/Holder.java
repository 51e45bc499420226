package model;

import com.bumptech.glide.load.Key;
import com.bumptech.glide.load.data.DataFetcher;

/**
 * One load: the key of its source and the fetcher that reads it.
 */
public final class Holder {
    public final Key sourceKey;
    public final DataFetcher<?> fetcher;

    public Holder(Key sourceKey, DataFetcher<?> fetcher) {
        this.sourceKey = sourceKey;
        this.fetcher = fetcher;
    }
}
