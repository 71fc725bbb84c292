// Stand-in for ExoPlayer r1's ExoPlayer (+ Factory): plain stand-in, keeps the play/pause state and plays no sound.
package com.google.android.exoplayer;

public class ExoPlayer {
    private volatile boolean playWhenReady;

    private ExoPlayer() {
    }

    public static class Factory {
        public static ExoPlayer newInstance(int rendererCount) {
            return new ExoPlayer();
        }
    }

    public void setPlayWhenReady(boolean playWhenReady) {
        this.playWhenReady = playWhenReady;
    }

    public boolean getPlayWhenReady() {
        return playWhenReady;
    }

    public void stop() {
        playWhenReady = false;
    }

    public void seekTo(long positionMs) {
    }

    public void release() {
    }

    public void prepare(TrackRenderer... renderers) {
    }
}
