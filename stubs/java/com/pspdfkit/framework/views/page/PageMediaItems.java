// Stand-in for the PDF SDK's com.pspdfkit.framework.views.page.PageMediaItems (not rebuilt; members the project's files call).
package com.pspdfkit.framework.views.page;
import com.pspdfkit.framework.AnnotationPlayer;
public class PageMediaItems {
    public interface PageItemListener {
        void activate(AnnotationPlayer annotationPlayer);
        void deactivate(AnnotationPlayer annotationPlayer);
        void release(AnnotationPlayer annotationPlayer);
    }
}
