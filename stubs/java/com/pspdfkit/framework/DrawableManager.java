// Stand-in for the PDF SDK's com.pspdfkit.framework.DrawableManager (not rebuilt; members the project's files call).
package com.pspdfkit.framework;
import com.pspdfkit.framework.views.page.PageLayout.PageState;
import java.util.List;
import com.pspdfkit.ui.drawable.PdfDrawableProvider;
import android.graphics.drawable.Drawable;
import android.graphics.Canvas;
import com.pspdfkit.framework.views.page.PageContentView;
public class DrawableManager {
    public DrawableManager(PageContentView pageView) { }
    public void recycle() { }
    public void draw(Canvas canvas) { }
    public boolean isDrawableManaged(Drawable drawable) { return false; }
    public void refreshDrawables() { }
    public void setProviders(List<PdfDrawableProvider> list) { }
    public void updateLayout(PageState pageState) { }
}
