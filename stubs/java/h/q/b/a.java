// Stand-in for kotlin.internal.PlatformImplementations: a is addSuppressed.
package h.q.b;

public class a {
    public static void a(Throwable cause, Throwable exception) {
        cause.addSuppressed(exception);
    }
}
