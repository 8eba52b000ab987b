/*
 * Places a stamp annotation where the user taps a page. A tap made while the stamp tool is active
 * is converted to PDF coordinates, and it opens a picker dialog that lists the configured stamps.
 * The dialog keeps the page index and touch point, so onPageAttached can reattach to it for the
 * same page. When a stamp is chosen, its default size is clamped, centered on the stored point,
 * kept inside the page and added. Choosing a custom stamp instead hands a prepared item back to
 * the picker's creator.
 */
package com.pspdfkit.framework;

import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.RectF;

import com.pspdfkit.annotations.AnnotationType;
import com.pspdfkit.annotations.StampAnnotation;
import com.pspdfkit.annotations.configuration.AnnotationConfigurationRegistry;
import com.pspdfkit.annotations.configuration.StampAnnotationConfiguration;
import com.pspdfkit.annotations.stamps.PredefinedStampType;
import com.pspdfkit.annotations.stamps.StampPickerItem;
import com.pspdfkit.framework.utilities.GeometryUtils;
import com.pspdfkit.framework.utilities.MatrixUtils;
import com.pspdfkit.framework.utilities.RectUtils;
import com.pspdfkit.framework.views.page.PageChildView;
import com.pspdfkit.ui.special_mode.controller.AnnotationTool;
import com.pspdfkit.ui.special_mode.controller.AnnotationToolVariant;
import com.pspdfkit.utils.Size;

import java.util.Collections;

public final class StampAnnotationTool extends BasePageTool implements StampPickerDialog.OnStampSelectedListener {
    private final AnnotationConfigurationRegistry configRegistry;
    /**
     * Tap position in PDF coordinates, or null until a tap or a reattached picker sets it; a
     * regular stamp selected while it is null adds nothing.
     */
    private PointF stampPosition;
    private StampPickerDialog stampPicker;

    @Override
    public final AnnotationToolType getType() {
        return AnnotationToolType.STAMP_ANNOTATIONS;
    }

    public StampAnnotationTool(ToolHost toolHost, AnnotationToolVariant annotationToolVariant) {
        super(toolHost, annotationToolVariant);
        this.configRegistry = toolHost.getFragment().getAnnotationConfiguration();
    }

    @Override
    public final void onPageAttached(PageChildView view) {
        super.onPageAttached(view);
        // Reconnect to a stamp picker that is still showing for this page.
        StampPickerDialog findDialog = StampPickerDialog.findDialog(this.controller.getFragment().requireFragmentManager());
        // Only a picker that was opened for this page index is reattached; otherwise stampPicker
        // is left unchanged.
        if (findDialog != null && findDialog.getPageIndex() == this.pageIndex) {
            this.stampPicker = StampPickerDialog.attachDialog(this.controller.getFragment().requireFragmentManager(), this);
            if (this.stampPicker != null) {
                this.stampPosition = this.stampPicker.getTouchPoint();
            }
        }
    }

    @Override
    public final void onTapAt(float x, float y) {
        // Taps are ignored unless the controller's active tool is the stamp tool.
        if (this.controller.getActiveAnnotationTool() != AnnotationTool.STAMP) {
            return;
        }
        this.stampPosition = new PointF(x, y);
        MatrixUtils.convertViewPointToPdfPoint(this.stampPosition, this.pageLayout.getPdfToViewTransformation((Matrix) null));
        this.stampPicker = StampPickerDialog.showDialog(this.controller.getFragment().requireFragmentManager(), this);
        // The dialog stores the page index and touch point so onPageAttached can restore them when
        // it finds the dialog again.
        this.stampPicker.setPageIndex(this.pageIndex);
        this.stampPicker.setTouchPoint(this.stampPosition);
        StampPickerDialog stampPickerDialog = this.stampPicker;
        StampAnnotationConfiguration stampAnnotationConfiguration = this.configRegistry.get(AnnotationType.STAMP, StampAnnotationConfiguration.class);
        // With no stamp configuration registered, the picker gets an empty list.
        stampPickerDialog.setStamps(stampAnnotationConfiguration == null ? Collections.emptyList() : stampAnnotationConfiguration.getStampsForPicker());
    }

    @Override
    public final void onFocusChanged(boolean focused) {
        super.onFocusChanged(focused);
        // The picker is dismissed on any focus change, gained or lost.
        if (this.stampPicker != null) {
            this.stampPicker.dismiss();
        }
    }

    @Override
    public final AnnotationTool getAnnotationTool() {
        return AnnotationTool.STAMP;
    }

    @Override
    public final void onStampSelected(StampPickerItem stampPickerItem, boolean customStamp) {
        if (customStamp) {
            // A custom stamp is not placed here. A custom item with an empty title and the
            // selected item's subtitle and default size goes back to the picker, and the picker's
            // creator gets focus. With no picker, nothing happens.
            StampPickerItem customStampItem = StampPickerItem.fromPredefinedType(this.context, PredefinedStampType.CUSTOM).withTitle("").withSubtitle(stampPickerItem.getSubtitle()).withSize(stampPickerItem.getDefaultPdfWidth(), stampPickerItem.getDefaultPdfHeight()).withTextColor(-15459505).build();
            if (this.stampPicker != null) {
                this.stampPicker.setCustomStampItem(customStampItem);
                this.stampPicker.focusCreator();
                return;
            }
            return;
        }
        if (this.stampPosition != null) {
            Size pageSize = this.document.getPageSize(this.pageIndex);
            // Each side is clamped between 32 and the page size: on a 612 by 792 page, a default
            // 800 by 20 stamp becomes 612 by 32.
            float width = GeometryUtils.clamp(stampPickerItem.getDefaultPdfWidth(), 32.0f, pageSize.width);
            float height = GeometryUtils.clamp(stampPickerItem.getDefaultPdfHeight(), 32.0f, pageSize.height);
            // The clamped box is centered on the stored tap point.
            RectF boundingBox = RectUtils.createCenteredRect(this.stampPosition.x, this.stampPosition.y, width, height);
            // Keep the stamp inside the page bounds.
            RectUtils.constrainToBounds(boundingBox, new RectF(0.0f, pageSize.height, pageSize.width, 0.0f));
            StampAnnotation createStampAnnotation = stampPickerItem.createStampAnnotation(this.pageIndex);
            createStampAnnotation.setBoundingBox(boundingBox);
            // Rotation is reset to 0 using the final, constrained box size.
            createStampAnnotation.setRotation(0, new Size(boundingBox.width(), boundingBox.height()));
            this.controller.prepareAnnotation(createStampAnnotation);
            addAnnotationToPage(createStampAnnotation);
        }
    }
}
