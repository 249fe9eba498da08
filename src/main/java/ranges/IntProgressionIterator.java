/*
 * Walks ints from first toward last by step, stopping after it yields the value equal to last.
 */
package ranges;

import kotlin.collections.IntIterator;

import java.util.NoSuchElementException;

public final class IntProgressionIterator extends IntIterator {
   private final int finalElement;
   private boolean hasNext;
   private final int step;
   private int next;

   public IntProgressionIterator(int first, int last, int step) {
      this.step = step;
      this.finalElement = last;
      // Empty when step points away from last, e.g. first 5, last 1, step 1; next is then set to
      // last, so nextInt throws at once.
      boolean hasElements = this.step > 0 ? first <= last : first >= last;

      this.hasNext = hasElements;
      this.next = hasElements ? first : last;
   }

   @Override
   public int nextInt() {
      int value = this.next;
      // The run ends only on exact equality, so last must be first plus whole steps: first 1, last
      // 7, step 3 yields 1, 4, 7.
      if (value == this.finalElement) {
         if (!this.hasNext) {
            throw new NoSuchElementException();
         }

         this.hasNext = false;
      } else {
         this.next += this.step;
      }

      return value;
   }

   @Override
   public boolean hasNext() {
      return this.hasNext;
   }
}
