package random;

import java.util.Random;

/**
 * A random source backed by a java.util.Random that subclasses supply.
 */
public abstract class PlatformRandom {
    public abstract Random getRandom();
}
