// Stand-in for the PDF SDK's com.pspdfkit.framework.PageDecorator (not rebuilt; members the project's files call).
package com.pspdfkit.framework;
import com.pspdfkit.framework.views.page.PageLayout.PageState;
import android.graphics.Canvas;
public class PageDecorator {
    public void recycle() { }
    public void draw(Canvas canvas) { }
    public void attach() { }
    public void refresh() { }
    public void updateLayout(PageState pageState) { }
}
