// Stand-in for ExoPlayer's MediaCodecAudioTrackRenderer (minified): plain stand-in, renders nothing.
package e.c.b.b;

import android.os.Handler;

import e.c.b.b.c0.a;
import e.c.b.b.h0.h_2;

public class n extends a0 {
    public n(h_2 source, o selector, Object drmSessionManager, boolean playClearSamples, Handler handler,
            Object listener, a capabilities, int streamType) {
    }
}
