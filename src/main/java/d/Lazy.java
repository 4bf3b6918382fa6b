/*
 * Contract for a deferred value read through getValue; SynchronizedLazyImpl implements it.
 */
package d;

/**
 * A value that is computed on first use.
 */
public interface Lazy<T> {
    T getValue();
}
