/*
 * Provider whose get builds a new UpdateFlags on every call, so callers share no flag state.
 * getInstance delegates to UpdateFlagsFactory.
 */
package app.update.config;

import javax.inject.Provider;

public final class UpdateFlagsProvider implements Provider {

    public static UpdateFlagsProvider getInstance() {
        return UpdateFlagsFactory.getInstance();
    }

    @Override
    public final Object get() {
        return new UpdateFlags();
    }
}
