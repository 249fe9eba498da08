/*
 * Public static entry points that forward each call unchanged to the sequence helpers; asSequence
 * yields a one-shot sequence because it wraps a single iterator.
 */
package app.sequence;

import java.util.Iterator;
import java.util.List;

import kotlin.jvm.functions.Function1;
import kotlin.sequences.Sequence;

public final class SequencesKt extends SequenceOps {

    /**
     * The same iterator backs every pass, so this is marked iterable once.
     */
    public static <T> Sequence<T> asSequence(Iterator<? extends T> iterator) {
        return IteratorSequences.fromIterator(iterator);
    }

    public static <T> Iterable<T> asIterable(Sequence<? extends T> sequence) {
        return SequenceOps.asIterable(sequence);
    }

    public static <T, R> Sequence<R> mapSequence(Sequence<? extends T> sequence, Function1<? super T, ? extends R> transformer) {
        return SequenceOps.mapSequence(sequence, transformer);
    }

    public static <T> List<T> toList(Sequence<? extends T> sequence) {
        return SequenceOps.toList(sequence);
    }
}
