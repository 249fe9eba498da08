package app.sequence;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

import s9.l_2;
import t9.j_2;
import u9.a_2;

class SequenceOps extends SequenceCore {

    /**
     * Creates an [Iterable] instance that wraps the original sequence returning its elements when being iterated.
     */
    public static <T> Iterable<T> asIterable(Sequence<? extends T> $this$asIterable) {
        j_2.f($this$asIterable, "<this>");
        // Each iterator() call asks the sequence for a new iterator, so a one-shot sequence can
        // back only one loop.
        final class IterableWrapper implements Iterable<T>, a_2 {
            @Override
            public Iterator<T> iterator() {
                return (Iterator<T>) $this$asIterable.iterator();
            }
        }
        return new IterableWrapper();
    }

    /**
     * Returns a sequence which returns the results of calling the given [transformer] function
     * on each element of the original sequence.
     */
    public static <T, R> Sequence<R> mapSequence(Sequence<? extends T> $this$mapSequence, l_2<? super T, ? extends R> transformer) {
        j_2.f($this$mapSequence, "<this>");
        j_2.f(transformer, "transform");
        // Lazy: the transformer is not called until the result is iterated.
        return new TransformingSequence($this$mapSequence, transformer);
    }

    /**
     * Appends all elements to the given [destination] collection.
     */
    public static final <T, C extends Collection<? super T>> C toCollection(Sequence<? extends T> $this$toCollection, C destination) {
        j_2.f($this$toCollection, "<this>");
        j_2.f(destination, "destination");
        // Consumes the sequence. A one-shot source cannot be read again after this loop.
        Iterator iterator = $this$toCollection.iterator();
        while (iterator.hasNext()) {
            T item = (T)iterator.next();
            destination.add(item);
        }
        return destination;
    }

    /**
     * Returns a list containing all elements of this sequence.
     */
    public static <T> List<T> toList(Sequence<? extends T> $this$toList) {
        j_2.f($this$toList, "<this>");
        return j9.j_2.i(toMutableList($this$toList));
    }

    /**
     * Returns a new mutable list filled with all elements of this sequence.
     */
    public static final <T> List<T> toMutableList(Sequence<? extends T> $this$toMutableList) {
        j_2.f($this$toMutableList, "<this>");
        // Elements are added in iteration order, and duplicates and nulls are kept. An empty
        // sequence gives an empty list.
        return toCollection($this$toMutableList, new ArrayList<T>());
    }
}
