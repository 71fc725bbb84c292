// Stand-in for ExoPlayer's DefaultAllocator (minified): plain stand-in, allocates nothing.
package e.c.b.b.m0;

public class i_2 {
    public i_2(int segmentSize) {
    }
}
