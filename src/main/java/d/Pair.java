/*
 * Immutable, serializable pair whose equality and hash depend only on the two components, compared
 * null-safely through Kotlin's Intrinsics.areEqual.
 */
package d;

import kotlin.jvm.internal.Intrinsics;

import java.io.Serializable;

/**
 * A generic pair of two values.
 */
public final class Pair<A, B> implements Serializable {
    /**
     * First value.
     */
    public final A first;
    /**
     * Second value.
     */
    public final B second;

    /**
     * Creates a new instance of the pair.
     */
    public Pair(A first, B second) {
        this.first  = first;
        this.second = second;
    }

    @Override
    public boolean equals(Object other) {
        if (this == other) return true;
        // The raw instanceof check ignores type arguments, so pairs with equal components are
        // equal whatever their declared types.
        if (!(other instanceof Pair)) return false;

        Pair that = (Pair) other;

        // areEqual treats two nulls as equal and otherwise calls equals on this side's component.
        if (!Intrinsics.areEqual(this.first, that.first)) return false;
        if (!Intrinsics.areEqual(this.second, that.second)) return false;

        return true;
    }

    @Override
    public int hashCode() {
        int result = 0;
        // Null components hash as 0: (null, null) gives 0, and (x, null) gives 31 * x.hashCode().
        result = 31 * result + (first != null ? first.hashCode() : 0);
        result = 31 * result + (second != null ? second.hashCode() : 0);
        return result;
    }

    /**
     * Returns string representation of the pair including both of its values.
     */
    @Override
    public String toString() {
        // Components print through string concatenation, so Pair("a", null) reads "(a, null)".
        return "(" + first + ", " + second + ')';
    }
}
