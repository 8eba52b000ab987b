// Stand-in for the PDF SDK's com.pspdfkit.configuration.PdfConfiguration: the viewer settings the project's files set and read.
package com.pspdfkit.configuration;

import com.pspdfkit.annotations.AnnotationType;
import com.pspdfkit.configuration.annotations.AnnotationReplyFeatures;
import com.pspdfkit.configuration.page.PageFitMode;
import com.pspdfkit.configuration.page.PageScrollDirection;
import com.pspdfkit.configuration.page.PageScrollMode;
import com.pspdfkit.configuration.sharing.ShareFeatures;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.EnumSet;
import java.util.List;

public class PdfConfiguration {
    public static final int DEFAULT_LOADING_PROGRESS_DRAWABLE = 0;

    final PageScrollDirection scrollDirection;
    final PageScrollMode scrollMode;
    final PageFitMode fitMode;
    final boolean showGapBetweenPages;
    final float maxZoomScale;
    final boolean annotationEditingEnabled;
    final boolean copyPasteEnabled;
    final boolean autosaveEnabled;
    final boolean restoreLastViewedPage;
    final Integer loadingProgressDrawable;
    final boolean resizeEnabled;

    PdfConfiguration(Builder b) {
        scrollDirection = b.scrollDirection;
        scrollMode = b.scrollMode;
        fitMode = b.fitMode;
        showGapBetweenPages = b.showGapBetweenPages;
        maxZoomScale = b.maxZoomScale;
        annotationEditingEnabled = b.annotationEditingEnabled;
        copyPasteEnabled = b.copyPasteEnabled;
        autosaveEnabled = b.autosaveEnabled;
        restoreLastViewedPage = b.restoreLastViewedPage;
        loadingProgressDrawable = b.loadingProgressDrawable;
        resizeEnabled = b.resizeEnabled;
    }

    public static class Builder {
        PageScrollDirection scrollDirection = PageScrollDirection.HORIZONTAL;
        PageScrollMode scrollMode = PageScrollMode.PER_PAGE;
        PageFitMode fitMode = PageFitMode.FIT_TO_SCREEN;
        boolean showGapBetweenPages = true;
        float maxZoomScale = 10f;
        boolean annotationEditingEnabled = true;
        boolean copyPasteEnabled = true;
        boolean autosaveEnabled = true;
        boolean restoreLastViewedPage = true;
        Integer loadingProgressDrawable = DEFAULT_LOADING_PROGRESS_DRAWABLE;
        boolean resizeEnabled = true;

        public Builder scrollDirection(PageScrollDirection direction) { scrollDirection = direction; return this; }
        public Builder scrollMode(PageScrollMode mode) { scrollMode = mode; return this; }
        public Builder fitMode(PageFitMode mode) { fitMode = mode; return this; }
        public Builder showGapBetweenPages(boolean show) { showGapBetweenPages = show; return this; }
        public Builder maxZoomScale(float scale) { maxZoomScale = scale; return this; }
        public Builder disableAnnotationEditing() { annotationEditingEnabled = false; return this; }
        public Builder disableCopyPaste() { copyPasteEnabled = false; return this; }
        public Builder autosaveEnabled(boolean enabled) { autosaveEnabled = enabled; return this; }
        public Builder restoreLastViewedPage(boolean restore) { restoreLastViewedPage = restore; return this; }
        public Builder loadingProgressDrawable(Integer drawableRes) { loadingProgressDrawable = drawableRes; return this; }
        public Builder setSelectedAnnotationResizeEnabled(boolean enabled) { resizeEnabled = enabled; return this; }
        public Builder setAnnotationInspectorEnabled(boolean enabled) { return this; }
        public Builder setSignatureSavingEnabled(boolean enabled) { return this; }
        public Builder setCustomerSignatureFeatureEnabled(boolean enabled) { return this; }
        public PdfConfiguration build() { return new PdfConfiguration(this); }
    }

    public boolean isAnnotationEditingEnabled() { return annotationEditingEnabled; }
    public Integer getLoadingProgressDrawable() { return loadingProgressDrawable; }
    public boolean isTextSelectionPopupToolbarEnabled() { return true; }
    public boolean isToGrayscale() { return false; }
    public boolean isInvertColors() { return false; }
    public boolean getSelectedAnnotationResizeGuidesEnabled() { return resizeEnabled; }
    public boolean isVideoPlaybackEnabled() { return false; }
    public List<AnnotationType> getExcludedAnnotationTypes() { return new ArrayList<>(); }
    public Integer getFixedLowResRenderPixelCount() { return null; }
    public boolean isPlayingMultipleMediaInstancesEnabled() { return false; }
    public AnnotationReplyFeatures getAnnotationReplyFeatures() { return AnnotationReplyFeatures.ENABLED; }
    public EnumSet<ShareFeatures> getEnabledShareFeatures() { return EnumSet.allOf(ShareFeatures.class); }
    public float getResizeGuideSnapAllowance() { return 0f; }
    public List<Integer> getGuideLineIntervals() { return Arrays.asList(4, 4); }
}
