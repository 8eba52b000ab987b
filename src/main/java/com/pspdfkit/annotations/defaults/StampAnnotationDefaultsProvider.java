/*
 * Provides stamp annotation defaults: the picker shows the default stamp items built from the
 * stored context, and only the annotation note is declared as a supported property. It also holds
 * a deprecated default stamp size of 210 by 70, whose height-to-width ratio works out to one
 * third.
 */
package com.pspdfkit.annotations.defaults;

import android.content.Context;

import com.pspdfkit.annotations.stamps.StampPickerItem;

import java.util.EnumSet;
import java.util.List;

@Deprecated
public class StampAnnotationDefaultsProvider implements AnnotationDefaultsStampProvider {

    private final Context context;

    public StampAnnotationDefaultsProvider(Context context) {
        this.context = context;
    }

    /**
     * @deprecated Default stamp annotation width.
     */
    @Deprecated
    public static final float DEFAULT_STAMP_ANNOTATION_PDF_WIDTH = 210;

    /**
     * @deprecated Default stamp annotation height.
     */
    @Deprecated
    public static final float DEFAULT_STAMP_ANNOTATION_PDF_HEIGHT = 70;

    /**
     * @deprecated The ratio between {@link #DEFAULT_STAMP_ANNOTATION_PDF_HEIGHT} and {@link #DEFAULT_STAMP_ANNOTATION_PDF_WIDTH}.
     */
    @Deprecated
    public static final float DEFAULT_STAMP_ANNOTATION_ASPECT_RATIO = DEFAULT_STAMP_ANNOTATION_PDF_HEIGHT
            / DEFAULT_STAMP_ANNOTATION_PDF_WIDTH;

    @Override
    public List<StampPickerItem> getStampsForPicker() {
        // Delegates to the default item list on each call, passing the stored context.
        return StampPickerItem.getDefaultStampPickerItems(context);
    }

    @Override
    public EnumSet<AnnotationProperty> getSupportedProperties() {
        // No color or alpha is declared, because this class implements only the stamp provider
        // interface.
        return EnumSet.of(AnnotationProperty.ANNOTATION_NOTE);
    }

    @Override
    public boolean forceDefaults() {
        return false;
    }
}
