/*
 * Wraps a sequence so that its iterator can be obtained only once; the second and later calls
 * throw IllegalStateException.
 */
package app.sequence;

import java.util.Iterator;
import java.util.concurrent.atomic.AtomicReference;

import kotlin.jvm.internal.Intrinsics;
import kotlin.sequences.Sequence;

/**
 * A {@link Sequence} that returns the values from the underlying [sequence], constraining it
 * to one-shot iteration.
 */
public final class OnceSequence<T> implements Sequence<T> {

    private final AtomicReference<Sequence<T>> sequence;

    @SuppressWarnings("unchecked")
    public OnceSequence(Sequence<? extends T> sequence) {
        Intrinsics.checkNotNullParameter(sequence, "sequence");
        this.sequence = new AtomicReference(sequence);
    }

    @Override
    public Iterator<T> iterator() {
        // getAndSet clears the reference atomically, so even two concurrent callers cannot both
        // get the underlying sequence.
        Sequence<T> sequence = this.sequence.getAndSet(null);
        if (sequence == null) {
            throw new IllegalStateException("This sequence can be consumed only once.");
        }
        return sequence.iterator();
    }
}
