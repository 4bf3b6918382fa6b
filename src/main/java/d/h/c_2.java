package d.h;

import kotlin.collections.ArraysKt;
import kotlin.collections.CollectionsKt;

/**
 * A deque kept in a circular array: the elements run from the head e for g slots of f, wrapping
 * at the end of the array.
 */
public final class c_2<E> extends a<E> {
    public int e;
    public Object[] f = new Object[10];
    public int g;

    @Override
    public boolean add(E element) {
        if (g == f.length) {
            Object[] grown = new Object[f.length * 2];
            ArraysKt.copyInto(f, grown, 0, e, f.length);
            ArraysKt.copyInto(f, grown, f.length - e, 0, e);
            f = grown;
            e = 0;
        }
        f[l(e + g)] = element;
        g++;
        return true;
    }

    @Override
    @SuppressWarnings("unchecked")
    public E get(int index) {
        if (index < 0 || index >= g) {
            throw new IndexOutOfBoundsException("index: " + index + ", size: " + g);
        }
        return (E) f[l(e + index)];
    }

    /**
     * Removes and returns the first element.
     */
    @SuppressWarnings("unchecked")
    public E m() {
        if (g == 0) {
            throw new java.util.NoSuchElementException("ArrayDeque is empty.");
        }
        E first = (E) f[e];
        f[e] = null;
        e = h(e);
        g--;
        return first;
    }

    /**
     * Removes and returns the last element.
     */
    @SuppressWarnings("unchecked")
    public E n() {
        if (g == 0) {
            throw new java.util.NoSuchElementException("ArrayDeque is empty.");
        }
        int last = l(e + CollectionsKt.getLastIndex(this));
        E element = (E) f[last];
        f[last] = null;
        g--;
        return element;
    }

    /**
     * Wraps an index past the end of the array back to its start.
     */
    public int l(int index) {
        return index >= f.length ? index - f.length : index;
    }

    /**
     * The array index after the given one.
     */
    public int h(int index) {
        return index == f.length - 1 ? 0 : index + 1;
    }
}
