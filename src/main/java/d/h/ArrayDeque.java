/*
 * Appends go to the slot after the last element, removeFirst advances head and removeLast only
 * shrinks size, so head, size and elementData must always change together;
 * AbstractMutableList.remove edits these same public fields.
 */
package d.h;

import kotlin.collections.ArraysKt;
import kotlin.collections.CollectionsKt;

/**
 * A deque kept in a circular array: the elements run from the head for size slots of elementData,
 * wrapping at the end of the array.
 */
public final class ArrayDeque<E> extends AbstractMutableList<E> {
    public int head;
    /**
     * Starts at 10 slots, so doubling never yields an empty array.
     */
    public Object[] elementData = new Object[10];
    public int size;

    @Override
    public boolean add(E element) {
        if (size == elementData.length) {
            Object[] grown = new Object[elementData.length * 2];
            // Growing unrolls the ring so head becomes 0: with 10 slots and head 7, slots 7 to 9
            // land in 0 to 2 and slots 0 to 6 in 3 to 9.
            ArraysKt.copyInto(elementData, grown, 0, head, elementData.length);
            ArraysKt.copyInto(elementData, grown, elementData.length - head, 0, head);
            elementData = grown;
            head = 0;
        }
        // A single wrap is enough because head + size stays below twice the array length.
        elementData[wrapIndex(head + size)] = element;
        size++;
        return true;
    }

    @Override
    @SuppressWarnings("unchecked")
    public E get(int index) {
        if (index < 0 || index >= size) {
            throw new IndexOutOfBoundsException("index: " + index + ", size: " + size);
        }
        return (E) elementData[wrapIndex(head + index)];
    }

    /**
     * Removes and returns the first element.
     */
    @SuppressWarnings("unchecked")
    public E removeFirst() {
        if (size == 0) {
            throw new java.util.NoSuchElementException("ArrayDeque is empty.");
        }
        E first = (E) elementData[head];
        // Clearing the slot drops the deque's reference to the removed element.
        elementData[head] = null;
        head = nextIndex(head);
        size--;
        return first;
    }

    /**
     * Removes and returns the last element.
     */
    @SuppressWarnings("unchecked")
    public E removeLast() {
        if (size == 0) {
            throw new java.util.NoSuchElementException("ArrayDeque is empty.");
        }
        int last = wrapIndex(head + CollectionsKt.getLastIndex(this));
        E element = (E) elementData[last];
        elementData[last] = null;
        size--;
        return element;
    }

    /**
     * Wraps an index past the end of the array back to its start.
     */
    public int wrapIndex(int index) {
        // Subtracts the length at most once, so it expects an index below twice the length.
        return index >= elementData.length ? index - elementData.length : index;
    }

    /**
     * The array index after the given one.
     */
    public int nextIndex(int index) {
        return index == elementData.length - 1 ? 0 : index + 1;
    }
}
