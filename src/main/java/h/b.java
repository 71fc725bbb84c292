package h;

class b {
    /**
     * Forwards only when the two throwables are different objects, so a throwable is never paired
     * with itself.
     */
    public static void a(Throwable $this$addSuppressed, Throwable exception) {
        h.s.b.f_2.b($this$addSuppressed, "$this$addSuppressed");
        h.s.b.f_2.b(exception, "exception");
        if ($this$addSuppressed != exception) {
            h.q.b.a.a($this$addSuppressed, exception);
        }
    }
}
