// Stand-in for kotlin.jvm.internal.Intrinsics: the null checks, throwing as Kotlin does.
package h.s.b;

public final class f_2 {
    private f_2() {
    }

    // checkNotNull
    public static void a(Object value) {
        if (value == null) {
            throw new NullPointerException();
        }
    }

    // checkNotNullParameter
    public static void b(Object value, String name) {
        if (value == null) {
            StackTraceElement caller = new Throwable().getStackTrace()[1];
            throw new NullPointerException("Parameter specified as non-null is null: method "
                    + caller.getClassName() + "." + caller.getMethodName() + ", parameter " + name);
        }
    }
}
