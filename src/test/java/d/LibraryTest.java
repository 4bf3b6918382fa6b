package d;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;


import d.h.g;

import java.util.Arrays;
import java.util.Iterator;

import org.junit.Test;

/** J12: the small library of packages d and d.h. */
public class LibraryTest {

    @Test
    public void pairComparesBothValuesNullSafely() {
        assertEquals(new b_2<>("a", 1), new b_2<>("a", 1));
        assertEquals(new b_2<>("a", 1).hashCode(), new b_2<>("a", 1).hashCode());
        assertNotEquals(new b_2<>("a", 1), new b_2<>("a", 2));
        assertNotEquals(new b_2<>("a", 1), new b_2<>(null, 1));
        assertEquals(new b_2<>(null, null), new b_2<>(null, null));
        assertEquals(0, new b_2<>(null, null).hashCode());
        assertEquals("(a, null)", new b_2<>("a", null).toString());
    }

    @Test
    public void failureHolderWrapsItsThrowable() {
        IllegalStateException problem = new IllegalStateException("x");
        assertSame(problem, c_2.a(new c_2.a(problem)));
        assertNull(c_2.a("a value"));
        assertNull(c_2.a(null));
        assertEquals(new c_2.a(problem), new c_2.a(problem));
        assertEquals("Failure(" + problem + ")", new c_2.a(problem).toString());
        try {
            new c_2.a(null);
            fail("null accepted");
        } catch (NullPointerException expected) {
            assertTrue(expected.getMessage().contains("exception"));
        }
    }

    @Test
    public void lazyValueIsComputedOnce() {
        int[] calls = {0};
        d_2<String> lazy = new d_2<>(() -> "v" + ++calls[0], null, 0);
        assertEquals("Lazy value not initialized yet.", lazy.toString());
        assertEquals("v1", lazy.getValue());
        assertEquals("v1", lazy.getValue());
        assertEquals("v1", lazy.toString());
        assertEquals(1, calls[0]);
        assertNull(lazy.d_4);
        Object lock = new Object();
        assertTrue(new d_2<Boolean>(() -> Thread.holdsLock(lock), lock, 0).getValue());
    }

    private static d.h.c_2<Integer> deque(int size) {
        d.h.c_2<Integer> deque = new d.h.c_2<>();
        for (int i = 0; i < size; i++) {
            deque.add(i);
        }
        return deque;
    }

    @Test
    public void dequeRemovesFromFrontMiddleAndBack() {
        d.h.c_2<Integer> deque = deque(12);
        assertEquals(Integer.valueOf(11), deque.remove(11));
        assertEquals(Integer.valueOf(0), deque.remove(0));
        assertEquals(Integer.valueOf(3), deque.remove(2));
        assertEquals(Integer.valueOf(8), deque.remove(6));
        assertEquals(Arrays.asList(1, 2, 4, 5, 6, 7, 9, 10), deque);
    }

    /** A deque whose elements from..to-1 run from the end of its array of 10 round to its start. */
    private static d.h.c_2<Integer> wrapped(int from, int to) {
        d.h.c_2<Integer> deque = deque(10);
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
        d.h.c_2<Integer> front = wrapped(7, 16);
        assertEquals(Integer.valueOf(10), front.remove(3));
        assertEquals(Arrays.asList(7, 8, 9, 11, 12, 13, 14, 15), front);
        d.h.c_2<Integer> back = wrapped(2, 12);
        assertEquals(Integer.valueOf(8), back.remove(6));
        assertEquals(Arrays.asList(2, 3, 4, 5, 6, 7, 9, 10, 11), back);
    }

    @Test
    public void dequeRejectsIndexesOutOfRange() {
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
        g wrapper = new g(Arrays.asList("a", "b"));
        for (int pass = 0; pass < 2; pass++) {
            Iterator<?> it = wrapper.iterator();
            assertEquals("a", it.next());
            assertEquals("b", it.next());
            assertTrue(!it.hasNext());
        }
    }
}
