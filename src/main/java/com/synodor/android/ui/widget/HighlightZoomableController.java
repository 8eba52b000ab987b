package com.synodor.android.ui.widget;

import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.RectF;

import com.synodor.android.ui.drawee.AnimatedZoomableController;
import com.synodor.android.ui.drawee.DefaultZoomableController;
import com.synodor.android.ui.drawee.TransformGestureDetector;
import com.synodor.android.ui.drawee.ZoomableDraweeView;

import java.util.ArrayList;
import java.util.List;

/**
 * Class that supports zoomable image with highlighted area.
 */
public class HighlightZoomableController extends AnimatedZoomableController {

  /** These rectangles are actual rectangles to draw. **/
  private RectF topRectangle;
  private RectF leftRectangle;
  private RectF rightRectangle;
  private RectF bottomRectangle;
  private RectF selectedRectangle;

  /**
   * Highlight rectangle in the coordinates of the original image size.
   * The rectangles to draw are computed from it after the image is set or zoomed.
   */
  public RectF highlightRectangle;
  private float originalImageHeight;
  private float originalImageWidth;
  public List<HighlightDraweeView.DrawPath> drawPaths;

  public HighlightZoomableController(TransformGestureDetector gestureDetector, ZoomableDraweeView drawableView) {
    super(gestureDetector, drawableView);
    setMaxScaleFactor(20);
  }

  public static HighlightZoomableController newInstance(HighlightDraweeView drawableView) {
    TransformGestureDetector gestureDetector = TransformGestureDetector.newInstance(drawableView.getContext());
    return new HighlightZoomableController(gestureDetector, drawableView);
  }

  @Override
  public void setImageBounds(RectF imageBounds) {
    super.setImageBounds(imageBounds);
    // update new image bounds
    if (translateBound != null) {
      updateTranslateBound();
    }
    updateHighlightRectangles();
  }

  @Override
  public void setViewBounds(RectF viewBounds) {
    super.setViewBounds(viewBounds);
    updateHighlightRectangles();
  }

  @Override
  public void onGestureUpdate(TransformGestureDetector detector) {
    super.onGestureUpdate(detector);
    updateHighlightRectangles();
  }

  public List<HighlightDraweeView.DrawPath> getDrawPaths() {
    return drawPaths;
  }

  public RectF getTopRectangle() {
    return topRectangle;
  }

  public RectF getLeftRectangle() {
    return leftRectangle;
  }

  public RectF getRightRectangle() {
    return rightRectangle;
  }

  public RectF getBottomRectangle() {
    return bottomRectangle;
  }

  public RectF getSelectedRectangle() {
    return selectedRectangle;
  }

  @Override
  public void autoZoomToRect(final RectF rect, final DefaultZoomableController.ZoomListener zoomListener, boolean doPan) {
    // This is the scale that fits the whole rectangle in the view. A 200 by 200 rect in a 1000 by
    // 500 view gives 5 and 2.5, so 2.5 is used. A zero width or height divides by zero.
    float imageScaleX = (float)imageView.getWidth() / rect.width();
    float imageScaleY = (float)imageView.getHeight() / rect.height();
    float scale = Math.min(imageScaleX, imageScaleY);

    // The rect is in view coordinates. Its centre is mapped into the image and moved to the centre
    // of the view.
    PointF imagePivotPoint = mapViewToImage(new PointF(rect.centerX(), rect.centerY()));
    PointF viewPivotPoint = new PointF(imageView.getWidth() / 2f, imageView.getHeight() / 2f);
    zoomToPoint(scale, imagePivotPoint, viewPivotPoint, 7, 300,
        new Runnable() {
          @Override
          public void run() {
            // zoomListener must not be null. It is called only when the zoom ends, with a null
            // rectangle and zero values.
            zoomListener.onZoomEnd(null, 0, 0, 0, 0,0);
          }
        });
  }

  public void resetZoomWithoutAnim() {
    PointF imagePivotPoint = new PointF(0.5f, 0.5f);
    PointF viewPivotPoint = new PointF(imageView.getWidth() / 2f, imageView.getHeight() / 2f);
    zoomToPoint(getMinScaleFactor(), imagePivotPoint, viewPivotPoint, 0, 0, null);
  }

  /**
   * Stores the highlight rectangle and draw paths, given in coordinates of an image of the given size.
   */
  public void setHighlightData(RectF rect, List<HighlightDraweeView.DrawPath> drawPaths, float widthAtMoment, float heightAtMoment) {
    // A null rect clears all rectangles and paths, and onDraw then skips the overlay.
    this.highlightRectangle = rect;
    this.originalImageHeight = heightAtMoment;
    this.originalImageWidth = widthAtMoment;

    if (highlight()) {
      // The rectangles start empty. They are filled only by updateHighlightRectangles, on the next
      // bounds or transform change. onDraw keeps using these same instances, which are updated in
      // place.
      topRectangle = new RectF();
      leftRectangle = new RectF();
      rightRectangle = new RectF();
      bottomRectangle = new RectF();
      selectedRectangle = new RectF();

      // copy paths so that their scaled points can be updated on their own
      if (drawPaths != null) {
        // Each caller path is copied and gets new scaled point objects, so scaling in place never
        // touches the caller's points. The scaled points start equal to the originals. Every path
        // must have non-null originalPoints.
        this.drawPaths = new ArrayList<>(drawPaths.size());
        for (HighlightDraweeView.DrawPath myDrawPath : drawPaths) {
          myDrawPath = new HighlightDraweeView.DrawPath(myDrawPath);
          this.drawPaths.add(myDrawPath);
          if (myDrawPath.arrowHeadPoint != null) {
            // When arrowHeadPoint is null, arrowHeadPointScaled keeps the instance shared through
            // the copy.
            myDrawPath.arrowHeadPointScaled = new PointF(myDrawPath.arrowHeadPoint.x, myDrawPath.arrowHeadPoint.y);
          }
          myDrawPath.scaledPoints = new ArrayList<>(myDrawPath.originalPoints.size());
          for (PointF p : myDrawPath.originalPoints) {
            myDrawPath.scaledPoints.add(new PointF(p.x, p.y));
          }
        }
      } else {
        this.drawPaths = null;
      }
    }
    else {
      bottomRectangle = null;
      rightRectangle = null;
      leftRectangle = null;
      topRectangle = null;
      selectedRectangle = null;
      this.drawPaths = null;
    }
  }


  @Override
  protected boolean limitTranslation(Matrix transform, int vecSign) {
    // The bound is built on first use and reused until setImageBounds rebuilds it.
    if (translateBound == null) {
      updateTranslateBound();
    }
    return super.limitTranslation(transform, vecSign);
  }

  @Override
  protected PointF limitTranslation() {
    if (translateBound == null) {
      updateTranslateBound();
    }
    return super.limitTranslation();
  }

  /**
   * Updates bounds by which image is allowed to be translated. It prevents translating given image further than allowed.
   * I.e. Prevents space to be seen when scaled image has greater dimension that view itself.
   */
  protected RectF updateTranslateBound() {
    // copy so that the image bounds are not changed through the reference
    translateBound = new RectF(mImageBounds);

    // Without margins the bound is exactly the image bounds. Otherwise each side is pulled in only
    // where the image goes past the margin: with a left margin of 16 and an image left of 0, the
    // left bound becomes 16.
    if (marginsRect != null) {
      RectF maxRect = new RectF(mViewBounds);

      // updating translateBound with regard to margins
      if (translateBound.left < marginsRect.left) {
        translateBound.left = marginsRect.left;
      }
      float maxRight = maxRect.right - marginsRect.right;
      if (translateBound.right > maxRight) {
        translateBound.right = maxRight;
      }
      if (translateBound.top < marginsRect.top) {
        translateBound.top = marginsRect.top;
      }
      float maxBottom = maxRect.bottom - marginsRect.bottom;
      if (translateBound.bottom > maxBottom) {
        translateBound.bottom = maxBottom;
      }
    }
    return translateBound;
  }

  /**
   * Updates inside rectangles to current zoomable data (scale and translate).
   */
  public void updateHighlightRectangles() {
    if (!highlight()) {
      return;
    }

    // This is actual image rectangle.
    // It contains current image scaling and translating.
    RectF cib = getCurrentImageBounds();

    float zoomScale = getScaleFactor();

    // This is the per-axis factor from the image size the data was given in to its current drawn
    // size. Data for 1000 by 800 drawn at 500 by 400 from (20, 50) gives 0.5, so a highlight left
    // of 200 becomes 20 + 100 = 120. A zero original width or height gives an infinite scale.
    float scaleY = cib.height() / originalImageHeight;
    float scaleX = cib.width() / originalImageWidth;
    float highlightLeft = cib.left + highlightRectangle.left * scaleX;
    float highlightTop = cib.top + highlightRectangle.top * scaleY;
    float width = highlightRectangle.width() * scaleX;
    float height = highlightRectangle.height() * scaleY;
    // The masks reach to the view size times the zoom scale. For example, 1080 wide at scale 2
    // gives 2160.
    float viewWidth = mViewBounds.width() * zoomScale;
    float viewHeight = mViewBounds.height() * zoomScale;

    // Top and bottom span the full width, while left and right cover only the highlight's rows, so
    // the four never overlap.
    topRectangle.set(0, 0, viewWidth, highlightTop);
    leftRectangle.set(0, highlightTop, highlightLeft, highlightTop + height);
    rightRectangle.set(highlightLeft + width, highlightTop, viewWidth, highlightTop + height);
    bottomRectangle.set(0, highlightTop + height, viewWidth, viewHeight);
    selectedRectangle.set(highlightLeft, highlightTop, highlightLeft + width, highlightTop + height);

    if (drawPaths != null) {
      int drawsSize = drawPaths.size();
      // for each complex draw data (list of points path)
      for (int i = 0; i < drawsSize; i++) {
        HighlightDraweeView.DrawPath myDrawPath = drawPaths.get(i);
        List<PointF> scaled = myDrawPath.scaledPoints;
        List<PointF> orig = myDrawPath.originalPoints;
        // scaledPoints must be as long as originalPoints, which setHighlightData guarantees.
        // Points are updated in place instead of being reallocated on each update.
        int size = orig.size();
        // for each simple draw data (point)
        for (int j = 0; j < size; j++) {
          PointF scaledP = scaled.get(j);
          PointF origP = orig.get(j);
          scaledP.set(cib.left + origP.x * scaleX, cib.top + origP.y * scaleY);
        }
        if (myDrawPath.arrowHeadPoint != null) {
          PointF p = myDrawPath.arrowHeadPoint;
          PointF ps = myDrawPath.arrowHeadPointScaled;
          ps.set(cib.left + p.x * scaleX, cib.top + p.y * scaleY);
        }
      }
    }
  }

  /**
   * Returns whether highlight area exists (should be drawn).
   */
  public boolean highlight() {
    return highlightRectangle != null;
  }
}
