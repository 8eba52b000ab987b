/*
 * Derives page layout parameters for annotation views from their bounding boxes, and maps
 * annotation blend modes onto Android paint transfer modes and matching background colours.
 */
package com.pspdfkit.framework;

import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;

import com.pspdfkit.annotations.Annotation;
import com.pspdfkit.annotations.AnnotationFlags;
import com.pspdfkit.annotations.AnnotationType;
import com.pspdfkit.annotations.BlendMode;
import com.pspdfkit.framework.utilities.GeometryUtils;
import com.pspdfkit.framework.views.page.PageGroupLayout;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;

public final class AnnotationViewUtils {

	/**
	 * Only these types can be kept at a fixed size instead of scaling with zoom.
	 */
	private static final EnumSet<AnnotationType> ZOOM_EXEMPT_TYPES = EnumSet.of(AnnotationType.NOTE, AnnotationType.FILE,
			AnnotationType.SOUND, AnnotationType.STAMP);

	public static void updateLayoutParams(AnnotationPageItem itemView) {
		itemView.getView().setLayoutParams(createLayoutParams(itemView, false));
	}

	/**
	 * Reuses the view's existing PageLayoutParams when it has some, so the caller mutates the
	 * view's own params in place. With ignoreNoZoomFlag a zoom-exempt type is treated as no-zoom
	 * even without the NOZOOM flag: a STAMP lacking the flag gets fitToZoom false and TOP_LEFT
	 * when the argument is false, but fitToZoom true and CENTER when it is true.
	 */
	public static PageGroupLayout.PageLayoutParams createLayoutParams(AnnotationPageItem itemView, boolean ignoreNoZoomFlag) {
		final PageGroupLayout.PageLayoutParams layoutParams;
		if (itemView.getView().getLayoutParams() instanceof PageGroupLayout.PageLayoutParams) {
			layoutParams = (PageGroupLayout.PageLayoutParams) itemView.getView().getLayoutParams();
		} else {
			layoutParams = new PageGroupLayout.PageLayoutParams();
		}

		RectF boundingBox = null;
		// Groups never touch fitToZoom or alignment, so reused params keep whatever those fields
		// held before.
		if (itemView instanceof AnnotationItemGroup) {
			boundingBox = unionBoundingBoxes(((AnnotationItemGroup) itemView).getAnnotations());
		} else {
			final Annotation annotation = itemView.getAnnotation();
			if (annotation != null) {
				boundingBox = annotation.getBoundingBox();
				final boolean noZoom = isNonZoomableType(annotation) && (ignoreNoZoomFlag || annotation.hasFlag(AnnotationFlags.NOZOOM));
				layoutParams.fitToZoom = noZoom;
				layoutParams.alignment = noZoom ? PageGroupLayout.PageLayoutParams.Alignment.CENTER : PageGroupLayout.PageLayoutParams.Alignment.TOP_LEFT;
			}
		}

		// A single item with no annotation leaves pageRect as it was.
		if (boundingBox != null) {
			layoutParams.pageRect.set(boundingBox);
		}
		return layoutParams;
	}

	/**
	 * An empty list yields a new empty RectF without calling the geometry union.
	 */
	private static RectF unionBoundingBoxes(List<? extends Annotation> annotations) {
		if (annotations.isEmpty()) {
			return new RectF();
		}

		final List<RectF> boundingBoxes = new ArrayList<>(annotations.size());
		for (Annotation annotation : annotations) {
			boundingBoxes.add(annotation.getBoundingBox());
		}
		return GeometryUtils.unionBoundingBoxes(boundingBoxes);
	}

	private static boolean isNonZoomableType(Annotation annotation) {
		return ZOOM_EXEMPT_TYPES.contains(annotation.getType());
	}

	/**
	 * A passed paint is reset first, so no earlier shader, colour or xfermode survives; NORMAL
	 * returns it with no xfermode set.
	 */
	public static Paint applyBlendMode(Paint paint, BlendMode blendMode) {
		if (paint == null) {
			paint = new Paint();
		} else {
			paint.reset();
		}

		if (blendMode != BlendMode.NORMAL) {
			PorterDuff.Mode mode;
			switch (blendMode) {
				case MULTIPLY:
					mode = PorterDuff.Mode.MULTIPLY;
					break;
				case SCREEN:
					mode = PorterDuff.Mode.SCREEN;
					break;
				case OVERLAY:
					mode = PorterDuff.Mode.OVERLAY;
					break;
				case DARKEN:
					mode = PorterDuff.Mode.DARKEN;
					break;
				case LIGHTEN:
					mode = PorterDuff.Mode.LIGHTEN;
					break;
				default:
					// Any blend mode without a listed counterpart draws as plain SRC.
					mode = PorterDuff.Mode.SRC;
					break;
			}
			paint.setXfermode(new PorterDuffXfermode(mode));
		}
		return paint;
	}

	/**
	 * Getting the correct color depending on the respective blend mode used.
	 */
	public static int getBlendModeBackgroundColor(BlendMode blendMode) {
		// White leaves colours unchanged under multiply and black leaves them unchanged under
		// screen, so these act as neutral backdrops for those modes.
		switch (blendMode) {
			case MULTIPLY:
				return Color.WHITE;
			case SCREEN:
				return Color.BLACK;
			default:
				return Color.TRANSPARENT;
		}
	}

	/**
	 * Swaps MULTIPLY and SCREEN; any other blend mode is returned unchanged.
	 */
	public static BlendMode invertBlendMode(BlendMode blendmode) {
		if (blendmode == BlendMode.MULTIPLY) {
			return BlendMode.SCREEN;
		} else if (blendmode == BlendMode.SCREEN) {
			return BlendMode.MULTIPLY;
		}
		return blendmode;
	}

}
