// Stand-in for okhttp3.CacheControl (minified): plain stand-in, n is FORCE_NETWORK.
package i;

public final class d_2 {
    public static final d_2 n = new d_2();

    private d_2() {
    }
}
