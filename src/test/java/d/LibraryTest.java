/*
 * Unit tests for small value and collection types in packages d and d.h. They check that Pair is
 * null-safe in equals, hashCode and toString, and how Result.Failure and exceptionOrNull behave.
 * They check that SynchronizedLazyImpl runs its initializer once, and that IterableSequence
 * restarts on each iteration. The index-based remove of d.h.ArrayDeque is tested at the front,
 * middle and back, and across the point where its elements wrap round the backing array.
 */
package d;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;


import d.h.ArrayDeque;
import d.h.IterableSequence;

import java.util.Arrays;
import java.util.Iterator;

import org.junit.Test;

/** The small library of packages d and d.h. */
public class LibraryTest {

    @Test
    public void pairComparesBothValuesNullSafely() {
        assertEquals(new Pair<>("a", 1), new Pair<>("a", 1));
        assertEquals(new Pair<>("a", 1).hashCode(), new Pair<>("a", 1).hashCode());
        assertNotEquals(new Pair<>("a", 1), new Pair<>("a", 2));
        assertNotEquals(new Pair<>("a", 1), new Pair<>(null, 1));
        assertEquals(new Pair<>(null, null), new Pair<>(null, null));
        // Two null values give a hash of 0, the same value for every such pair.
        assertEquals(0, new Pair<>(null, null).hashCode());
        assertEquals("(a, null)", new Pair<>("a", null).toString());
    }

    @Test
    public void failureHolderWrapsItsThrowable() {
        IllegalStateException problem = new IllegalStateException("x");
        // exceptionOrNull returns the throwable only when it is given a Failure; a plain value or
        // null gives null.
        assertSame(problem, Result.exceptionOrNull(new Result.Failure(problem)));
        assertNull(Result.exceptionOrNull("a value"));
        assertNull(Result.exceptionOrNull(null));
        assertEquals(new Result.Failure(problem), new Result.Failure(problem));
        assertEquals("Failure(" + problem + ")", new Result.Failure(problem).toString());
        try {
            // Constructing a Failure with null has to throw a NullPointerException whose message
            // contains "exception".
            new Result.Failure(null);
            fail("null accepted");
        } catch (NullPointerException expected) {
            assertTrue(expected.getMessage().contains("exception"));
        }
    }

    @Test
    public void lazyValueIsComputedOnce() {
        int[] calls = {0};
        SynchronizedLazyImpl<String> lazy =
                new SynchronizedLazyImpl<>(() -> "v" + ++calls[0], null, 0);
        assertEquals("Lazy value not initialized yet.", lazy.toString());
        assertEquals("v1", lazy.getValue());
        assertEquals("v1", lazy.getValue());
        assertEquals("v1", lazy.toString());
        assertEquals(1, calls[0]);
        // After the first getValue the initializer field is null, so its captured state can be
        // collected.
        assertNull(lazy.initializer);
        Object lock = new Object();
        // Given a lock object, the initializer runs while that lock is held, which
        // Thread.holdsLock confirms from inside it.
        assertTrue(new SynchronizedLazyImpl<Boolean>(() -> Thread.holdsLock(lock), lock, 0)
                .getValue());
    }

    private static ArrayDeque<Integer> deque(int size) {
        ArrayDeque<Integer> deque = new ArrayDeque<>();
        for (int i = 0; i < size; i++) {
            deque.add(i);
        }
        return deque;
    }

    @Test
    public void dequeRemovesFromFrontMiddleAndBack() {
        ArrayDeque<Integer> deque = deque(12);
        // Starting from 0..11: removing index 11 takes the last element and index 0 the first,
        // leaving 1..10.
        assertEquals(Integer.valueOf(11), deque.remove(11));
        assertEquals(Integer.valueOf(0), deque.remove(0));
        // At index 2 of 1,2,3,…,10 the value is 3; afterwards index 6 of 1,2,4,5,6,7,8,9,10 is 8.
        assertEquals(Integer.valueOf(3), deque.remove(2));
        assertEquals(Integer.valueOf(8), deque.remove(6));
        assertEquals(Arrays.asList(1, 2, 4, 5, 6, 7, 9, 10), deque);
    }

    /** A deque whose elements from..to-1 run from the end of its array of 10 round to its start. */
    private static ArrayDeque<Integer> wrapped(int from, int to) {
        ArrayDeque<Integer> deque = deque(10);
        for (int i = 0; i < from; i++) {
            deque.remove(0);
        }
        for (int i = 10; i < to; i++) {
            deque.add(i);
        }
        return deque;
    }

    @Test
    public void dequeRemovesAcrossTheWrapOfItsArray() {
        ArrayDeque<Integer> front = wrapped(7, 16);
        // wrapped(7, 16) holds 7..15, so index 3 is 10, which lies past the wrap point.
        assertEquals(Integer.valueOf(10), front.remove(3));
        assertEquals(Arrays.asList(7, 8, 9, 11, 12, 13, 14, 15), front);
        ArrayDeque<Integer> back = wrapped(2, 12);
        // wrapped(2, 12) holds 2..11, so index 6 is 8, which lies before the wrap point.
        assertEquals(Integer.valueOf(8), back.remove(6));
        assertEquals(Arrays.asList(2, 3, 4, 5, 6, 7, 9, 10, 11), back);
    }

    @Test
    public void dequeRejectsIndexesOutOfRange() {
        // -1 is below the range and 3 equals the size, so both must fail with the same message
        // format.
        for (int index : new int[] {-1, 3}) {
            try {
                deque(3).remove(index);
                fail("removed " + index);
            } catch (IndexOutOfBoundsException expected) {
                assertEquals("index: " + index + ", size: 3", expected.getMessage());
            }
        }
    }

    @Test
    public void iterableWrapperIteratesItsSourceEachTime() {
        IterableSequence wrapper = new IterableSequence(Arrays.asList("a", "b"));
        for (int pass = 0; pass < 2; pass++) {
            // Each pass asks for a new iterator, so the second pass starting again at "a" shows
            // the source is re-read each time.
            Iterator<?> it = wrapper.iterator();
            assertEquals("a", it.next());
            assertEquals("b", it.next());
            assertTrue(!it.hasNext());
        }
    }
}
