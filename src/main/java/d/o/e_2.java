package d.o;

import java.util.Iterator;

/**
 * A sequence of values that can be iterated.
 */
public interface e_2<T> {
    Iterator<T> iterator();
}
