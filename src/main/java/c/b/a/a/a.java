package c.b.a.a;

/**
 * Array helpers.
 */
public final class a {
    private a() {
    }

    /**
     * Copies src[start, end) into dst from dstOffset on.
     */
    public static void h(Object[] src, Object[] dst, int dstOffset, int start, int end) {
        System.arraycopy(src, start, dst, dstOffset, end - start);
    }
}
