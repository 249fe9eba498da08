package app.sequence;

import java.util.Iterator;

import kotlin.jvm.internal.Intrinsics;
import kotlin.sequences.Sequence;

class IteratorSequences extends SequenceFactory {

    /**
     * Creates a sequence from the given [iterator].
     *
     * The resulting sequence can be iterated only once.
     */
    public static <T> Sequence<T> fromIterator(Iterator<? extends T> iterator) {
        Intrinsics.checkNotNullParameter(iterator, "<this>");
        return constrainOnce((Sequence<? extends T>) new Sequence<T>() {
            @Override
            public Iterator<T> iterator() {
                // Every call returns the same iterator, so a second pass would find it already
                // used up. constrainOnce makes such a pass throw instead.
                return (Iterator<T>) iterator;
            }
        });
    }

    /**
     * Returns this sequence if it's marked as constrained to be iterated once. Otherwise returns a
     * sequence that returns the same values, but is marked as constrained to be iterated once.
     */
    public static final <T> Sequence<T> constrainOnce(Sequence<? extends T> sequence) {
        Intrinsics.checkNotNullParameter(sequence, "<this>");
        // A sequence that is already a OnceSequence is returned unchanged, so the wrappers never
        // nest.
        return sequence instanceof OnceSequence ? (Sequence<T>) sequence : new OnceSequence((Sequence<T>) sequence);
    }

}
