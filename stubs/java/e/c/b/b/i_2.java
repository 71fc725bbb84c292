// Stand-in for ExoPlayer r1 (+ Factory b): plain stand-in, keeps the prepared and play/pause state and plays no sound.
package e.c.b.b;

public class i_2 {
    private volatile boolean playWhenReady;
    private volatile a0[] renderers;

    private i_2() {
    }

    public static class b {
        public static i_2 a(int rendererCount) {
            return new i_2();
        }
    }

    public void a(boolean playWhenReady) {
        this.playWhenReady = playWhenReady;
    }

    public boolean N() {
        return playWhenReady;
    }

    public void stop() {
        playWhenReady = false;
    }

    public void a(long positionMs) {
    }

    public void a() {
        renderers = null;
    }

    public void a(a0... renderers) {
        this.renderers = renderers;
    }
}
