// Stand-in for ExoPlayer r1's TrackRenderer: plain stand-in.
package com.google.android.exoplayer;

public abstract class TrackRenderer {
}
