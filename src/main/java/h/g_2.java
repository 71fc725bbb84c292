package h;

class g_2 {
    public static <T> e_2<T> a(h.s.a.a<? extends T> initializer) {
        h.s.b.f_2.b(initializer, "initializer");
        // Passing mask 2 leaves the lock null, so the returned object synchronizes on itself.
        return new j_2<>(initializer, null, 2, null);
    }
}
