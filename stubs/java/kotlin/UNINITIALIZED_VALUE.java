// Stand-in for kotlin.UNINITIALIZED_VALUE: the marker a lazy value holds before its first use.
package kotlin;

public final class UNINITIALIZED_VALUE {
    public static final UNINITIALIZED_VALUE INSTANCE = new UNINITIALIZED_VALUE();

    private UNINITIALIZED_VALUE() {
    }
}
