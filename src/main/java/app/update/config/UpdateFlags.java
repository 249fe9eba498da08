/*
 * Answers whether asset-only updates are on by reading a Boolean from an internal map, which
 * loadDefaults fills with false. The appId argument does not affect the answer.
 */
package app.update.config;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Holds the update flags; assetOnlyUpdates defaults to false.
 */
public final class UpdateFlags {
    private final Map flags = new HashMap();
    private final AtomicBoolean loaded = new AtomicBoolean(false);

    private synchronized void loadDefaults() {
        flags.put("assetOnlyUpdates", false);
    }

    public synchronized boolean isAssetOnlyUpdates(String appId) {
        if (!loaded.get()) {
            loadDefaults();
        }

        Object value = flags.get("assetOnlyUpdates");
        // A missing or non-Boolean value falls back to false.
        if (!(value instanceof Boolean)) {
            return false;
        }

        return (Boolean) value;
    }

}
