package d;

import kotlin.jvm.internal.Intrinsics;

import java.io.Serializable;

/**
 * Outcome holder whose failures are wrapped in a nested failure type carrying a Throwable.
 */
public final class c_2<T> implements Serializable {

    /**
     * Failure holder.
     */
    public static final class a implements Serializable {

        public final Throwable d_4;

        @Override
        public boolean equals(Object other) {
            // Equality depends only on the wrapped Throwable; hashCode below must stay consistent
            // with it.
            return other instanceof a && Intrinsics.areEqual(d_4, ((a)other).d_4);
        }

        @Override
        public int hashCode() {
            return d_4.hashCode();
        }

        @Override
        public String toString() {
            return "Failure(" + d_4 + ')';
        }

        /**
         * Creates an instance of the failure.
         * @param exception the exception thrown during unsuccessful operation.
         */
        public a(Throwable exception) {
            super();

            Intrinsics.checkNotNullParameter(exception, "exception");
            this.d_4 = exception;
        }
    }

    /**
     * Returns the wrapped exception if the value is a failure, or null otherwise.
     */
    public static final Throwable a(Object value) {
        // Any value that is not a c_2.a, null included, yields null.
        return value instanceof c_2.a ? ((c_2.a)value).d_4 : null;
    }

}
