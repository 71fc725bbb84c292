// Stand-in for ExoPlayer's ExtractorSampleSource (minified): plain stand-in, reads nothing.
package e.c.b.b.h0;

import android.net.Uri;

import e.c.b.b.m0.i_2;
import e.c.b.b.m0.l;

public class h_2 {
    public h_2(Uri uri, l dataSource, i_2 allocator, int requestedBufferSize) {
    }
}
