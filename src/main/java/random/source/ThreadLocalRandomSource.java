/*
 * Supplies PlatformRandom with the calling thread's own ThreadLocalRandom instance.
 */
package random.source;

import java.util.Random;
import java.util.concurrent.ThreadLocalRandom;

import random.PlatformRandom;

public final class ThreadLocalRandomSource extends PlatformRandom {
    @Override
    public Random getRandom() {
        return ThreadLocalRandom.current();
    }
}
