// Stand-in for the PDF SDK's com.pspdfkit.framework.MediaContentState (not rebuilt; members the project's files call).
package com.pspdfkit.framework;

/** The saved state of a media player on a page: which annotation, whether it plays, and where. */
public class MediaContentState {
    private final int pageIndex;
    private final int objectNumber;
    private final boolean playing;
    private final int position;

    public MediaContentState(int pageIndex, int objectNumber, boolean playing, int position) {
        this.pageIndex = pageIndex;
        this.objectNumber = objectNumber;
        this.playing = playing;
        this.position = position;
    }

    public int getPageIndex() { return pageIndex; }
    public int getObjectNumber() { return objectNumber; }
    public boolean isPlaying() { return playing; }
    public int getPosition() { return position; }
}
