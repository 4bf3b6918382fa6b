package d.k.a;

/**
 * A function with no arguments.
 */
public interface a<R> {
    R a();
}
