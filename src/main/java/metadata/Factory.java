package metadata;

import android.content.Context;

import creation.ContextFactory;

/**
 * Built from the application context and the factory of creation contexts.
 */
public final class Factory {
    public final Context context;
    public final ContextFactory contextFactory;

    public Factory(Context context, ContextFactory contextFactory) {
        this.context = context;
        this.contextFactory = contextFactory;
    }
}
