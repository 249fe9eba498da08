/*
 * Closed int range with step 1, where any range whose first exceeds last is empty and all empty
 * ranges compare equal.
 */
package ranges;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.ranges.IntProgression;

public final class IntRange extends IntProgression {
   public static final IntRange.Companion Companion = new IntRange.Companion(null);
   /**
    * 1..0 has first above last, so it is empty.
    */
   private static final IntRange EMPTY = new IntRange(1, 0);

   public IntRange(int start, int endInclusive) {
      super(start, endInclusive, 1);
   }

   public static final IntRange getEMPTY() {
      return EMPTY;
   }

   @Override
   public boolean equals(Object other) {
      if (other instanceof IntRange) {
         // Two empty ranges are equal whatever their bounds, e.g. 5..2 equals 1..0; otherwise both
         // ends must match.
         if (this.isEmpty() && ((IntRange)other).isEmpty() || this.getFirst() == ((IntRange)other).getFirst() && this.getLast() == ((IntRange)other).getLast()) {
            return true;
         }

         return false;
      } else {
         return false;
      }
   }

   @Override
   public int hashCode() {
      // All empty ranges hash to -1 to agree with equals; 3..5 hashes to 3*31+5 = 98.
      return this.isEmpty() ? -1 : this.getFirst() * 31 + this.getLast();
   }

   @Override
   public boolean isEmpty() {
      return this.getFirst() > this.getLast();
   }

   public boolean contains(int value) {
      // Both ends are inclusive: 3..5 contains 3 and 5, and an empty range contains nothing.
      return this.getFirst() <= value && value <= this.getLast();
   }

   public Integer getEndInclusive() {
      return this.getLast();
   }

   public Integer getStart() {
      return this.getFirst();
   }

   @Override
   public String toString() {
      return this.getFirst() + ".." + this.getLast();
   }

   public static final class Companion {
      private Companion() {
      }

      public Companion(DefaultConstructorMarker marker) {
         this();
      }

      public final IntRange getEMPTY() {
         return IntRange.getEMPTY();
      }
   }
}
