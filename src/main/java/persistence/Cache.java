package persistence;

import common.RegistrationListener;
import providers.Provider;

/**
 * A store built from two clocks, its limits, a clock and a provider, kept as given.
 */
public final class Cache {
    public final RegistrationListener wallClock;
    public final RegistrationListener uptimeClock;
    public final Limit limit;
    public final Clock clock;
    public final Provider provider;

    public Cache(RegistrationListener wallClock, RegistrationListener uptimeClock, Limit limit, Clock clock,
                 Provider provider) {
        this.wallClock = wallClock;
        this.uptimeClock = uptimeClock;
        this.limit = limit;
        this.clock = clock;
        this.provider = provider;
    }
}
