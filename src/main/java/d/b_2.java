package d;

import kotlin.jvm.internal.Intrinsics;

import java.io.Serializable;

/**
 * A generic pair of two values.
 */
public final class b_2<A, B> implements Serializable {
    /**
     * First value.
     */
    public final A d_4;
    /**
     * Second value.
     */
    public final B e;

    /**
     * Creates a new instance of the pair.
     */
    public b_2(A first, B second) {
        this.d_4  = first;
        this.e = second;
    }

    @Override
    public boolean equals(Object other) {
        if (this == other) return true;
        if (!(other instanceof b_2)) return false;

        b_2 that = (b_2) other;

        if (!Intrinsics.areEqual(this.d_4, that.d_4)) return false;
        if (!Intrinsics.areEqual(this.e, that.e)) return false;

        return true;
    }

    @Override
    public int hashCode() {
        int result = 0;
        // Null components hash as 0: (null, null) gives 0, and (x, null) gives 31 * x.hashCode().
        result = 31 * result + (d_4 != null ? d_4.hashCode() : 0);
        result = 31 * result + (e != null ? e.hashCode() : 0);
        return result;
    }

    /**
     * Returns string representation of the pair including both of its values.
     */
    @Override
    public String toString() {
        return "(" + d_4 + ", " + e + ')';
    }
}
