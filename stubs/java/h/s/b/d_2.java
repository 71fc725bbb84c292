// Stand-in for kotlin.jvm.internal.DefaultConstructorMarker: never instantiated.
package h.s.b;

public final class d_2 {
    private d_2() {
    }
}
