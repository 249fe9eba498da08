/*
 * Adapts a wrapped Provider that yields a Context into a Provider of SplitInstallInfoProvider
 * objects.
 */
package app.splitinstall;

import android.content.Context;

import splitsupport.Provider;

public final class SplitInstallInfoProviderFactory implements Provider {
    private final Provider provider;

    public SplitInstallInfoProviderFactory(Provider provider) {
        this.provider = provider;
    }

    @Override
    public final Object create() {
        // Each create() call asks the wrapped provider again and builds a fresh
        // SplitInstallInfoProvider; an object that is not a Context fails this cast with
        // ClassCastException.
        Context context = (Context) this.provider.create();
        return new SplitInstallInfoProvider(context);
    }
}
