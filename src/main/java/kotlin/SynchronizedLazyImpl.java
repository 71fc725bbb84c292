package kotlin;

import java.io.Serializable;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Intrinsics;

/**
 * _value holds UNINITIALIZED_VALUE.INSTANCE until the first getValue call stores the initializer's
 * result in its place.
 */
final class SynchronizedLazyImpl<T> implements Lazy<T>, Serializable {
    private Function0<? extends T> initializer;
    private final Object lock;
    private volatile Object _value;

    public SynchronizedLazyImpl(Function0<? extends T> initializer, Object lock) {
        Intrinsics.checkNotNullParameter(initializer, "initializer");
        this.initializer = initializer;
        this._value = UNINITIALIZED_VALUE.INSTANCE;
        // When no lock is given, the instance itself is the monitor.
        this.lock = lock == null ? this : lock;
    }

    public boolean isInitialized() {
        return this._value != UNINITIALIZED_VALUE.INSTANCE;
    }

    @Override
    public T getValue() {
        T result;
        T current = (T) this._value;
        if (current != UNINITIALIZED_VALUE.INSTANCE) {
            // _value is volatile, so once it is set this read returns the stored value without taking
            // the lock.
            return current;
        }
        // Checked again under the lock so the initializer runs only once.
        synchronized (this.lock) {
            result = (T) this._value;
            if (result == UNINITIALIZED_VALUE.INSTANCE) {
                Function0<? extends T> initializer = this.initializer;
                Intrinsics.checkNotNull(initializer);
                result = initializer.invoke();
                this._value = result;
                // Dropping the initializer lets it, and anything it captures, be garbage
                // collected.
                this.initializer = null;
            }
        }
        return result;
    }

    @Override
    public String toString() {
        // Never forces initialization; before the first getValue call it returns the fixed
        // message.
        return isInitialized() ? String.valueOf(getValue()) : "Lazy value not initialized yet.";
    }
}
