package di;

import providers.Provider;

/**
 * Provides one instance given up front.
 */
public final class InstanceProvider implements Provider {
    public final Object value;

    public InstanceProvider(Object value) {
        this.value = value;
    }

    @Override
    public Object get() {
        return value;
    }
}
