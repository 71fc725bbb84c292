// Stand-in for kotlin.jvm.internal.DefaultConstructorMarker: never instantiated.
package kotlin.jvm.internal;

public final class DefaultConstructorMarker {
    private DefaultConstructorMarker() {
    }
}
