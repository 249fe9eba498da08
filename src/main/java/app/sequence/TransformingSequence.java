/*
 * Maps a sequence lazily, calling the transformer on each element only when next() is called on an
 * iterator. Each call to iterator() starts a new pass over the underlying sequence and returns a
 * read-only iterator.
 */
package app.sequence;

import java.util.Iterator;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.markers.KMappedMarker;
import kotlin.sequences.Sequence;

/**
 * A sequence which returns the results of applying the given [transformer] function to the values
 * in the underlying [sequence].
 */
public final class TransformingSequence<T, R> implements Sequence<R> {

    private final Sequence<T> sequence;
    private final Function1<T, R> transformer;

    public TransformingSequence(Sequence<? extends T> sequence, Function1<? super T, ? extends R> transformer) {
        Intrinsics.checkNotNullParameter(sequence, "sequence");
        Intrinsics.checkNotNullParameter(transformer, "transformer");
        this.sequence = (Sequence<T>) sequence;
        this.transformer = (Function1<T, R>) transformer;
    }

    /**
     * Static accessors through which the inner iterator class reads the outer instance's fields.
     */
    public static final Sequence getSequence(final TransformingSequence $this) {
        return $this.sequence;
    }

    public static final Function1 getTransformer(final TransformingSequence $this) {
        return $this.transformer;
    }

    /**
     * Returns an iterator that wraps each element of the original sequence
     * using the [transformer] function when it is requested.
     */
    @Override
    public Iterator<R> iterator() {
        final class TransformingIterator implements Iterator<R>, KMappedMarker {
            private final Iterator<T> iterator;

            {
                // Taken once per TransformingIterator, so two iterators over this sequence each
                // walk their own pass of the source.
                iterator = TransformingSequence.getSequence(TransformingSequence.this).iterator();
            }

            @Override
            public boolean hasNext() {
                return iterator.hasNext();
            }

            @Override
            public R next() {
                // The transformer runs once per next(), so elements that are never requested are
                // never transformed.
                return (R) TransformingSequence.getTransformer(TransformingSequence.this).invoke(iterator.next());
            }

            @Override
            public void remove() {
                // Removal is refused because the mapped values do not map back to source elements.
                throw new UnsupportedOperationException("Operation is not supported for read-only collection");
            }
        }
        return new TransformingIterator();
    }

}
