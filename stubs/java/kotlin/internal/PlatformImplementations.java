// Stand-in for kotlin.internal.PlatformImplementations: addSuppressed hands on to the JDK's.
package kotlin.internal;

public class PlatformImplementations {
    public static void addSuppressed(Throwable cause, Throwable exception) {
        cause.addSuppressed(exception);
    }
}
