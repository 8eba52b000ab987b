// Stand-in for the PDF SDK's com.pspdfkit.framework.AnnotationToolHandler (not rebuilt; members the project's files call).
package com.pspdfkit.framework;
import com.pspdfkit.ui.special_mode.controller.AnnotationToolVariant;
import com.pspdfkit.ui.special_mode.controller.AnnotationTool;
import android.graphics.Matrix;
import android.graphics.Canvas;
import android.view.MotionEvent;
import com.pspdfkit.framework.views.page.PageChildView;
public interface AnnotationToolHandler {
    void onPageAttached(PageChildView view);
    boolean onTouchEvent(MotionEvent motionEvent);
    void onDraw(Canvas canvas);
    void onTransform(Matrix matrix);
    boolean onStart();
    boolean onStop();
    boolean isBlocking();
    AnnotationToolType getType();
    AnnotationTool getAnnotationTool();
    AnnotationToolVariant getVariant();
}
