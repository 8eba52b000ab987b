// Stand-in for the PDF SDK's com.pspdfkit.framework.views.page.PageView (not rebuilt; members the project's files call).
package com.pspdfkit.framework.views.page;
import java.util.List;
import com.pspdfkit.framework.MediaContentState;
import com.pspdfkit.framework.MediaPlaybackLimiter;
import com.pspdfkit.framework.AnnotationPlayer;
public class PageView {
    /** Playback position in milliseconds of the page's player for the annotation. */
    public int getPlayerState(AnnotationPlayer annotationPlayer) { return 0; }
    public void setPageItemListener(MediaPlaybackLimiter mediaPlaybackLimiter) { }
    public int getPageIndex() { return 0; }
    public void setItems(List<MediaContentState> list) { }
    public void evictPlayer(AnnotationPlayer annotationPlayer) { }
}
