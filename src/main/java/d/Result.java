/*
 * Results travel as plain Objects: a success is the value itself and a failure is wrapped in
 * Failure, so exceptionOrNull tells them apart by type alone. The outer class holds no state of
 * its own.
 */
package d;

import kotlin.jvm.internal.Intrinsics;

import java.io.Serializable;

/**
 * Outcome holder whose failures are wrapped in a nested failure type carrying a Throwable.
 */
public final class Result<T> implements Serializable {

    /**
     * Failure holder.
     */
    public static final class Failure implements Serializable {

        /**
         * Set once in the constructor and never null.
         */
        public final Throwable exception;

        @Override
        public boolean equals(Object other) {
            // Equality depends only on the wrapped Throwable; hashCode below must stay consistent
            // with it.
            return other instanceof Failure && Intrinsics.areEqual(exception, ((Failure) other).exception);
        }

        @Override
        public int hashCode() {
            // Never sees a null exception, since the constructor throws on one.
            return exception.hashCode();
        }

        @Override
        public String toString() {
            return "Failure(" + exception + ')';
        }

        /**
         * Creates an instance of the failure.
         * @param exception the exception thrown during unsuccessful operation.
         */
        public Failure(Throwable exception) {
            super();

            Intrinsics.checkNotNullParameter(exception, "exception");
            this.exception = exception;
        }
    }

    /**
     * Returns the wrapped exception if the value is a failure, or null otherwise.
     */
    public static final Throwable exceptionOrNull(Object value) {
        // Any value that is not a Failure, null included, yields null.
        return value instanceof Failure ? ((Failure)value).exception : null;
    }

}
