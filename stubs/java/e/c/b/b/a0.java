// Stand-in for ExoPlayer's TrackRenderer (minified): plain stand-in.
package e.c.b.b;

public abstract class a0 {
}
