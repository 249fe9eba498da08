package app.sequence;

import java.util.Iterator;

import t9.j_2;

class IteratorSequences extends SequenceFactory {

    /**
     * Creates a sequence from the given [iterator].
     *
     * The resulting sequence can be iterated only once.
     */
    public static <T> Sequence<T> fromIterator(Iterator<? extends T> iterator) {
        j_2.f(iterator, "<this>");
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
        j_2.f(sequence, "<this>");
        // A sequence that is already a OnceSequence is returned unchanged, so the wrappers never
        // nest.
        return sequence instanceof OnceSequence ? (Sequence<T>) sequence : new OnceSequence((Sequence<T>) sequence);
    }

}
