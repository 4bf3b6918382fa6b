package d;

import kotlin.UNINITIALIZED_VALUE;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Intrinsics;

import java.io.Serializable;

public final class d_2<T> implements a<T>, Serializable {

    public Function0<? extends T> d_4;

    /**
     * Volatile, so the unlocked first read in getValue sees a fully published value.
     */
    public volatile Object e;

    public final Object f;

    @Override
    public T getValue() {
        Object value = e;
        // UNINITIALIZED_VALUE marks a value not yet computed; the constructor sets it.
        if (value != UNINITIALIZED_VALUE.INSTANCE) {
            @SuppressWarnings("unchecked")
             T result = (T) value;
            return result;
        } else {
            synchronized(f) {
                // Read again under the lock, since another thread may have stored the value
                // between the two checks.
                Object current = e;
                if (current != UNINITIALIZED_VALUE.INSTANCE) {
                    @SuppressWarnings("unchecked")
                     T result = (T) current;
                    return result;
                } else {
                    Function0<? extends T> initializer = d_4;
                    Intrinsics.checkNotNull(initializer);
                    Object typedValue = initializer.invoke();
                    e = typedValue;
                    // Dropped after the value is stored, so the initializer runs at most once and
                    // can be collected.
                    d_4 = null;
                    return (T) typedValue;
                }
            }
        }
    }

    @Override
    public String toString() {
        // Never triggers initialization; before first use it returns this text instead.
        return e != UNINITIALIZED_VALUE.INSTANCE ? String.valueOf(getValue()) : "Lazy value not initialized yet.";
    }

    /**
     * @param initializer    the block that is used to initialize the value.
     */
    public d_2(Function0 initializer, Object lock, int bitMask) {
        super();

        Intrinsics.checkNotNullParameter(initializer, "initializer");
        int lockFlag = bitMask & 2;
        this.d_4 = initializer;
        this.e = UNINITIALIZED_VALUE.INSTANCE;
        // A lock given without the default flag (2) is used; otherwise the instance itself
        // serves as the lock.
        this.f = (lockFlag == 0 && lock != null) ? lock : this;
    }
}
