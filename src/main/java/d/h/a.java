package d.h;

import java.util.AbstractList;
import java.util.List;

import kotlin.collections.ArraysKt;
import kotlin.collections.CollectionsKt;
import kotlin.jvm.internal.markers.KMutableList;

public abstract class a<E> extends AbstractList<E> implements List<E>, KMutableList {

    @Override
    public final E remove(int index) {
        // Works only when this is a c_2; any other subclass throws ClassCastException here.
        c_2 deque = (c_2) this;
        int size = deque.size();
        // Valid indexes run from 0 to size - 1, so an empty list rejects every index.
        if (index < 0 || index >= size) {
            throw new IndexOutOfBoundsException("index: " + index + ", size: " + size);
        }
        Object removedElement;
        if (index == CollectionsKt.getLastIndex(deque)) {
            removedElement = deque.n();
        } else if (index == 0) {
            removedElement = deque.m();
        } else {
            int internalIndex = deque.l(deque.e + index);
            removedElement = deque.f[internalIndex];
            // Shift the shorter side of the buffer over the removed slot.
            if (index < deque.size() >> 1) {
                int startIndex = deque.e;
                if (internalIndex >= startIndex) {
                    Object[] elements = deque.f;
                    ArraysKt.copyInto(elements, elements, startIndex + 1, startIndex, internalIndex);
                } else {
                    Object[] elements = deque.f;
                    ArraysKt.copyInto(elements, elements, 1, 0, internalIndex);
                    Object[] wrapped = deque.f;
                    // Carries the last array slot over to slot 0 across the wrap-around.
                    wrapped[0] = wrapped[wrapped.length - 1];
                    int head = deque.e;
                    ArraysKt.copyInto(wrapped, wrapped, head + 1, head, wrapped.length - 1);
                }

                Object[] elements = deque.f;
                int oldHead = deque.e;
                // Clears the vacated front slot so the array keeps no stale reference.
                elements[oldHead] = null;
                deque.e = deque.h(oldHead);
            } else {
                int startIndex = deque.e;
                int lastIndex = deque.l(CollectionsKt.getLastIndex(deque) + startIndex);
                Object[] elements = deque.f;
                if (internalIndex <= lastIndex) {
                    ArraysKt.copyInto(elements, elements, internalIndex, internalIndex + 1, lastIndex + 1);
                } else {
                    ArraysKt.copyInto(elements, elements, internalIndex, internalIndex + 1, elements.length);
                    Object[] wrapped = deque.f;
                    // Carries slot 0 over to the last array slot across the wrap-around.
                    wrapped[wrapped.length - 1] = wrapped[0];
                    ArraysKt.copyInto(wrapped, wrapped, 0, 1, lastIndex + 1);
                }

                // Clears the vacated last slot so the array keeps no stale reference.
                deque.f[lastIndex] = null;
            }

            // Lowered here only for removals strictly inside the list.
            deque.g = deque.size() - 1;
        }
        return (E) removedElement;
    }

    @Override
    public final int size() {
        return ((c_2) this).g;
    }
}
