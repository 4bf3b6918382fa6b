package d.h;

import java.util.Iterator;

import kotlin.sequences.Sequence;

public final class g implements Sequence {

    public final Iterable a;

    @Override
    public Iterator iterator() {
        // Delegates each call, so repeated iteration works only if the source allows it.
        return a.iterator();
    }

    /**
     * @param source Iterable to wrap.
     */
    public g(Iterable source) {
        a = source;
    }
}
