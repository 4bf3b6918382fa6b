package d;

/**
 * Marks a lazy value that has not been computed yet.
 */
public final class e_2 {
    public static final e_2 a = new e_2();

    private e_2() {
    }
}
