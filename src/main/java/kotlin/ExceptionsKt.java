package kotlin;

import kotlin.internal.PlatformImplementations;
import kotlin.jvm.internal.Intrinsics;

class ExceptionsKt {
    /**
     * Forwards only when the two throwables are different objects, so a throwable is never paired
     * with itself.
     */
    public static void addSuppressed(Throwable $this$addSuppressed, Throwable exception) {
        Intrinsics.checkNotNullParameter($this$addSuppressed, "$this$addSuppressed");
        Intrinsics.checkNotNullParameter(exception, "exception");
        if ($this$addSuppressed != exception) {
            PlatformImplementations.addSuppressed($this$addSuppressed, exception);
        }
    }
}
