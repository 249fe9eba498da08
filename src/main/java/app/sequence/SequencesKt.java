package app.sequence;

import java.util.Iterator;
import java.util.List;

import s9.l_2;

/**
 * Public entry points that delegate to the package-private implementations. A sequence from
 * asSequence can be iterated only once.
 */
public final class SequencesKt extends SequenceOps {

    public static <T> Sequence<T> asSequence(Iterator<? extends T> $this$asSequence) {
        return IteratorSequences.fromIterator($this$asSequence);
    }

    public static <T> Iterable<T> asIterable(Sequence<? extends T> $this$asIterable) {
        return SequenceOps.asIterable($this$asIterable);
    }

    public static <T, R> Sequence<R> mapSequence(Sequence<? extends T> $this$mapSequence, l_2<? super T, ? extends R> transformer) {
        return SequenceOps.mapSequence($this$mapSequence, transformer);
    }

    public static <T> List<T> toList(Sequence<? extends T> $this$toList) {
        return SequenceOps.toList($this$toList);
    }
}
