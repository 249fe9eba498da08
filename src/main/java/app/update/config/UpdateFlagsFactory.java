/*
 * Hands out one UpdateFlagsProvider, built when the class loads; every getInstance call returns
 * that same object.
 */
package app.update.config;

/**
 * Holds the one shared UpdateFlagsProvider.
 */
public final class UpdateFlagsFactory {
    private static final UpdateFlagsProvider INSTANCE = new UpdateFlagsProvider();

    public static UpdateFlagsProvider getInstance() {
        return INSTANCE;
    }
}
