/*
 * Lazy value computed once by the stored initializer under double-checked locking: once the value
 * is set, readers take the volatile field without locking, and only a caller that still finds the
 * UNINITIALIZED_VALUE marker enters the lock, checks again and runs the initializer. The
 * constructor must set the marker, because getValue treats any other content as the computed
 * value.
 */
package d;

import kotlin.UNINITIALIZED_VALUE;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Intrinsics;

import java.io.Serializable;

public final class SynchronizedLazyImpl<T> implements Lazy<T>, Serializable {

    /**
     * Non-null until the value is stored; getValue clears it afterwards.
     */
    public Function0<? extends T> initializer;

    /**
     * Volatile, so the unlocked first read in getValue sees a fully published value.
     */
    public volatile Object value;

    /**
     * Either the caller's lock or this instance, chosen by the constructor's bitMask; instances
     * given the same lock object also wait on each other's initialization.
     */
    public final Object lock;

    @Override
    public T getValue() {
        Object value = this.value;
        // UNINITIALIZED_VALUE marks a value not yet computed; the constructor sets it.
        if (value != UNINITIALIZED_VALUE.INSTANCE) {
            @SuppressWarnings("unchecked")
             T result = (T) value;
            return result;
        } else {
            synchronized(lock) {
                // Read again under the lock, since another thread may have stored the value
                // between the two checks.
                Object current = this.value;
                if (current != UNINITIALIZED_VALUE.INSTANCE) {
                    @SuppressWarnings("unchecked")
                     T result = (T) current;
                    return result;
                } else {
                    Function0<? extends T> initializer = this.initializer;
                    Intrinsics.checkNotNull(initializer);
                    // If the initializer throws, neither field changes, so a later call runs it
                    // again.
                    Object typedValue = initializer.invoke();
                    this.value = typedValue;
                    // Dropped after the value is stored, so the initializer runs at most once and
                    // can be collected.
                    this.initializer = null;
                    return (T) typedValue;
                }
            }
        }
    }

    @Override
    public String toString() {
        // Never triggers initialization; before first use it returns this text instead.
        return value != UNINITIALIZED_VALUE.INSTANCE ? String.valueOf(getValue()) : "Lazy value not initialized yet.";
    }

    /**
     * @param initializer    the block that is used to initialize the value.
     */
    public SynchronizedLazyImpl(Function0 initializer, Object lock, int bitMask) {
        super();

        Intrinsics.checkNotNullParameter(initializer, "initializer");
        // Example: bitMask 2 ignores a given lock and locks on this; bitMask 0 with a null lock
        // does the same.
        int lockFlag = bitMask & 2;
        this.initializer = initializer;
        this.value = UNINITIALIZED_VALUE.INSTANCE;
        // A lock given without the default flag (2) is used; otherwise the instance itself
        // serves as the lock.
        this.lock = (lockFlag == 0 && lock != null) ? lock : this;
    }
}
