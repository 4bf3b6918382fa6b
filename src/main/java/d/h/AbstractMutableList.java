/*
 * Base list for ArrayDeque whose remove(index) edits the deque's circular buffer directly. The two
 * ends go through removeFirst and removeLast; an inner element is closed up by shifting whichever
 * side of it is shorter, including the case where that side wraps past the array's end.
 */
package d.h;

import java.util.AbstractList;
import java.util.List;

import kotlin.collections.ArraysKt;
import kotlin.collections.CollectionsKt;
import kotlin.jvm.internal.markers.KMutableList;

public abstract class AbstractMutableList<E> extends AbstractList<E> implements List<E>, KMutableList {

    @Override
    public final E remove(int index) {
        // Works only when this is an ArrayDeque; any other subclass throws ClassCastException here.
        ArrayDeque deque = (ArrayDeque) this;
        int size = deque.size();
        // Valid indexes run from 0 to size - 1, so an empty list rejects every index.
        if (index < 0 || index >= size) {
            throw new IndexOutOfBoundsException("index: " + index + ", size: " + size);
        }
        Object removedElement;
        // The last index is tested first, so in a one-element list index 0 goes to removeLast;
        // both end removals lower size themselves.
        if (index == CollectionsKt.getLastIndex(deque)) {
            removedElement = deque.removeLast();
        } else if (index == 0) {
            removedElement = deque.removeFirst();
        } else {
            // Example: capacity 10, head 7 and six elements in slots 7, 8, 9, 0, 1, 2; index 4
            // lies in slot 1.
            int internalIndex = deque.wrapIndex(deque.head + index);
            removedElement = deque.elementData[internalIndex];
            // Shift the shorter side of the buffer over the removed slot.
            if (index < deque.size() >> 1) {
                int startIndex = deque.head;
                if (internalIndex >= startIndex) {
                    Object[] elements = deque.elementData;
                    // Moves the slots from head up to the gap one place right; for index 1 of the
                    // example, slot 7 moves into slot 8 and head becomes 8.
                    ArraysKt.copyInto(elements, elements, startIndex + 1, startIndex, internalIndex);
                } else {
                    Object[] elements = deque.elementData;
                    ArraysKt.copyInto(elements, elements, 1, 0, internalIndex);
                    Object[] wrapped = deque.elementData;
                    // Carries the last array slot over to slot 0 across the wrap-around.
                    wrapped[0] = wrapped[wrapped.length - 1];
                    int head = deque.head;
                    ArraysKt.copyInto(wrapped, wrapped, head + 1, head, wrapped.length - 1);
                }

                Object[] elements = deque.elementData;
                int oldHead = deque.head;
                // Clears the vacated front slot so the array keeps no stale reference.
                elements[oldHead] = null;
                deque.head = deque.nextIndex(oldHead);
            } else {
                int startIndex = deque.head;
                int lastIndex = deque.wrapIndex(CollectionsKt.getLastIndex(deque) + startIndex);
                Object[] elements = deque.elementData;
                if (internalIndex <= lastIndex) {
                    ArraysKt.copyInto(elements, elements, internalIndex, internalIndex + 1, lastIndex + 1);
                } else {
                    // The gap lies before the wrap and the last element after it: the rest of the
                    // array moves down first, then slots 1 up to lastIndex move down one.
                    ArraysKt.copyInto(elements, elements, internalIndex, internalIndex + 1, elements.length);
                    Object[] wrapped = deque.elementData;
                    // Carries slot 0 over to the last array slot across the wrap-around.
                    wrapped[wrapped.length - 1] = wrapped[0];
                    ArraysKt.copyInto(wrapped, wrapped, 0, 1, lastIndex + 1);
                }

                // Clears the vacated last slot so the array keeps no stale reference.
                deque.elementData[lastIndex] = null;
            }

            // Lowered here only for removals strictly inside the list.
            deque.size = deque.size() - 1;
        }
        return (E) removedElement;
    }

    @Override
    public final int size() {
        // Reads ArrayDeque's field directly, so like remove it works only on that subclass.
        return ((ArrayDeque) this).size;
    }
}
