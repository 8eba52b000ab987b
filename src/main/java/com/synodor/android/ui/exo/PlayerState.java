/*
 * Holds a snapshot of one video's playback: its fragment, URI, seek position and whether it was
 * playing.
 */
package com.synodor.android.ui.exo;

class PlayerState {
    public VideoViewFragmentExo videoViewFragmentExo;
    public boolean isPlaying;
    public String uri;
    public long currentSeek;
    public long totalSeek;
    public String durationString;

    public PlayerState(VideoViewFragmentExo videoViewFragmentExo, String uri, Long seek, boolean isPlaying) {
        this.videoViewFragmentExo = videoViewFragmentExo;
        this.isPlaying = isPlaying;
        this.uri = uri;
        // seek is unboxed, so a null seek throws; totalSeek and durationString keep their defaults
        // of 0 and null.
        this.currentSeek = seek;
    }
}
