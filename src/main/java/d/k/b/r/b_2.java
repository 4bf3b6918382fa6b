package d.k.b.r;

/**
 * Marks a list type of this library.
 */
public interface b_2 {
}
