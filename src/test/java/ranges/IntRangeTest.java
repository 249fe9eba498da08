/*
 * Tests IntRange for bounds, emptiness, equality, hashing and text, and IntProgressionIterator
 * stepping up, down and over an empty progression.
 */
package ranges;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.List;
import java.util.NoSuchElementException;

import org.junit.Test;

public class IntRangeTest {

    @Test
    public void rangeContainsItsBoundsAndAllEmptyRangesAreEqual() {
        IntRange range = new IntRange(2, 5);
        assertTrue(range.contains(2) && range.contains(5));
        assertFalse(range.contains(1) || range.contains(6));
        assertFalse(range.isEmpty());
        // A start above the end gives an empty range, which contains nothing.
        assertTrue(new IntRange(5, 2).isEmpty());
        assertFalse(new IntRange(5, 2).contains(3));
        // EMPTY is read both through Companion and through the static getEMPTY. Any empty range,
        // whatever its bounds, must equal it and share its hash.
        assertEquals(IntRange.Companion.getEMPTY(), new IntRange(9, 3));
        assertEquals(new IntRange(9, 3).hashCode(), IntRange.getEMPTY().hashCode());
        assertNotEquals(new IntRange(2, 5), new IntRange(2, 6));
        // A non-empty range hashes as 31 * first + last, so 2..3 gives 2 * 31 + 3 = 65.
        assertEquals(new IntRange(2, 3).hashCode(), 2 * 31 + 3);
        assertEquals("2..5", range.toString());
    }

    @Test
    public void iteratorStopsExactlyAtTheLastElement() {
        // From 1 to 7 by 2, 7 is reached exactly, so hasNext must turn false right after it rather
        // than overshoot to 9.
        IntProgressionIterator it = new IntProgressionIterator(1, 7, 2);
        List<Integer> seen = new ArrayList<>();
        while (it.hasNext()) seen.add(it.nextInt());
        assertEquals(List.of(1, 3, 5, 7), seen);
        IntProgressionIterator down = new IntProgressionIterator(3, 1, -1);
        assertEquals(3, down.nextInt());
        assertEquals(2, down.nextInt());
        assertEquals(1, down.nextInt());
        assertFalse(down.hasNext());
        // Start 5 and end 2 with a positive step is empty from the start, so nextInt must throw
        // NoSuchElementException.
        IntProgressionIterator empty = new IntProgressionIterator(5, 2, 1);
        assertFalse(empty.hasNext());
        try {
            empty.nextInt();
            throw new AssertionError("an empty progression has no element");
        } catch (NoSuchElementException expected) {
        }
    }
}
