package com.pspdfkit.annotations.defaults;

import androidx.annotation.NonNull;

import com.pspdfkit.annotations.stamps.StampPickerItem;

import java.util.List;

/**
 * This interface allows setting stamp picker items for the stamp annotation type.
 */
@Deprecated
public interface AnnotationDefaultsStampProvider extends AnnotationDefaultsProvider {

    /**
     * Returns a List of {@link StampPickerItem} instances for display
     * in the stamp picker.
     *
     * @return A list of stamp picker items.
     */
    @NonNull
    List<StampPickerItem> getStampsForPicker();
}
