package d;

/**
 * A value that is computed on first use.
 */
public interface a<T> {
    T getValue();
}
