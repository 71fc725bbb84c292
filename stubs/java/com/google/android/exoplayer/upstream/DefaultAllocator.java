// Stand-in for ExoPlayer r1's DefaultAllocator: plain stand-in, allocates nothing.
package com.google.android.exoplayer.upstream;

public class DefaultAllocator {
    public DefaultAllocator(int segmentSize) {
    }
}
