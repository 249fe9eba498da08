package app.sequence;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

import kotlin.collections.CollectionsKt;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.markers.KMappedMarker;
import kotlin.sequences.Sequence;

class SequenceOps extends SequenceCore {

    /**
     * Creates an [Iterable] instance that wraps the original sequence returning its elements when being iterated.
     */
    public static <T> Iterable<T> asIterable(Sequence<? extends T> sequence) {
        Intrinsics.checkNotNullParameter(sequence, "<this>");
        // Each iterator() call asks the sequence for a new iterator, so a one-shot sequence can
        // back only one loop.
        final class IterableWrapper implements Iterable<T>, KMappedMarker {
            @Override
            public Iterator<T> iterator() {
                return (Iterator<T>) sequence.iterator();
            }
        }
        return new IterableWrapper();
    }

    /**
     * Returns a sequence which returns the results of calling the given [transformer] function
     * on each element of the original sequence.
     */
    public static <T, R> Sequence<R> mapSequence(Sequence<? extends T> sequence, Function1<? super T, ? extends R> transformer) {
        Intrinsics.checkNotNullParameter(sequence, "<this>");
        Intrinsics.checkNotNullParameter(transformer, "transform");
        // Lazy: the transformer is not called until the result is iterated.
        return new TransformingSequence(sequence, transformer);
    }

    /**
     * Appends all elements to the given [destination] collection.
     */
    public static final <T, C extends Collection<? super T>> C toCollection(Sequence<? extends T> sequence, C destination) {
        Intrinsics.checkNotNullParameter(sequence, "<this>");
        Intrinsics.checkNotNullParameter(destination, "destination");
        // Consumes the sequence. A one-shot source cannot be read again after this loop.
        Iterator iterator = sequence.iterator();
        while (iterator.hasNext()) {
            T item = (T)iterator.next();
            destination.add(item);
        }
        return destination;
    }

    /**
     * Returns a list containing all elements of this sequence.
     */
    public static <T> List<T> toList(Sequence<? extends T> sequence) {
        Intrinsics.checkNotNullParameter(sequence, "<this>");
        return CollectionsKt.optimizeReadOnlyList(toMutableList(sequence));
    }

    /**
     * Returns a new mutable list filled with all elements of this sequence.
     */
    public static final <T> List<T> toMutableList(Sequence<? extends T> sequence) {
        Intrinsics.checkNotNullParameter(sequence, "<this>");
        // Elements are added in iteration order, and duplicates and nulls are kept. An empty
        // sequence gives an empty list.
        return toCollection(sequence, new ArrayList<T>());
    }
}
