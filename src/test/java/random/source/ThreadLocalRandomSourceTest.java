/*
 * Checks that ThreadLocalRandomSource hands out the calling thread's ThreadLocalRandom and that
 * nextInt(10) stays within 0 to 9.
 */
package random.source;

import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.util.Random;
import java.util.concurrent.ThreadLocalRandom;

import org.junit.Test;

public class ThreadLocalRandomSourceTest {

    @Test
    public void givesTheCallingThreadsGenerator() {
        Random random = new ThreadLocalRandomSource().getRandom();
        assertSame(ThreadLocalRandom.current(), random);
        int value = random.nextInt(10);
        assertTrue(value >= 0 && value < 10);
    }
}
