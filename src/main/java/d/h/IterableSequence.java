/*
 * Wraps any Iterable as a Kotlin Sequence without copying, handing out the source's own iterator
 * each time iterator is called.
 */
package d.h;

import java.util.Iterator;

import kotlin.sequences.Sequence;

public final class IterableSequence implements Sequence {

    public final Iterable iterable;

    @Override
    public Iterator iterator() {
        // Delegates each call, so repeated iteration works only if the source allows it.
        return iterable.iterator();
    }

    /**
     * @param source Iterable to wrap.
     */
    public IterableSequence(Iterable source) {
        iterable = source;
    }
}
