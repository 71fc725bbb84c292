// Stand-in for kotlin.UNINITIALIZED_VALUE: the marker a lazy value holds before its first use.
package h;

public final class l {
    public static final l a = new l();

    private l() {
    }
}
