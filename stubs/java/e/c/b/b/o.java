// Stand-in for ExoPlayer's MediaCodecSelector (minified): plain stand-in, a is DEFAULT.
package e.c.b.b;

public class o {
    public static final o a = new o();

    private o() {
    }
}
