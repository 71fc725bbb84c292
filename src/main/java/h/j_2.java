package h;

import java.io.Serializable;

/**
 * c holds l.a until the first getValue call stores the initializer's result in its place.
 */
final class j_2<T> implements e_2<T>, Serializable {
    private h.s.a.a<? extends T> b;
    private final Object d;
    private volatile Object c;

    public j_2(h.s.a.a<? extends T> initializer, Object lock) {
        h.s.b.f_2.b(initializer, "initializer");
        this.b = initializer;
        this.c = l.a;
        // When no lock is given, the instance itself is the monitor.
        this.d = lock == null ? this : lock;
    }

    // Bit 2 of mask means the lock argument was left to its default.
    public j_2(h.s.a.a initializer, Object lock, int mask, h.s.b.d_2 marker) {
        this(initializer, (mask & 2) != 0 ? null : lock);
    }

    public boolean a() {
        return this.c != l.a;
    }

    @Override
    public T getValue() {
        T result;
        T current = (T) this.c;
        if (current != l.a) {
            // c is volatile, so once it is set this read returns the stored value without taking
            // the lock.
            return current;
        }
        // Checked again under the lock so the initializer runs only once.
        synchronized (this.d) {
            result = (T) this.c;
            if (result == l.a) {
                h.s.a.a<? extends T> initializer = this.b;
                h.s.b.f_2.a(initializer);
                result = initializer.a();
                this.c = result;
                // Dropping the initializer lets it, and anything it captures, be garbage
                // collected.
                this.b = null;
            }
        }
        return result;
    }

    @Override
    public String toString() {
        // Never forces initialization; before the first getValue call it returns the fixed
        // message.
        return a() ? String.valueOf(getValue()) : "Lazy value not initialized yet.";
    }
}
