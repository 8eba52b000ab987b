/*
 * Keeps two lookups of defaults providers, one keyed by annotation type and one keyed by tool, and
 * answers queries against them. The constructor fills the type map with built-in providers for
 * fifteen types and the tool map with a single eraser provider. The setters replace an entry, or
 * remove it when given null. Tool lookups check the tool map first and fall back to the type map
 * via tool.toAnnotationType(). The typed and property-support queries are built on these two
 * lookups, so a change made through either setter reaches every query that resolves to it.
 */
package com.pspdfkit.framework;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.pspdfkit.annotations.AnnotationType;
import com.pspdfkit.annotations.defaults.AnnotationDefaultsManager;
import com.pspdfkit.annotations.defaults.AnnotationDefaultsProvider;
import com.pspdfkit.annotations.defaults.AnnotationProperty;
import com.pspdfkit.annotations.defaults.EraserDefaultsProvider;
import com.pspdfkit.annotations.defaults.FileAnnotationDefaultsProvider;
import com.pspdfkit.annotations.defaults.FreeTextAnnotationDefaultsProvider;
import com.pspdfkit.annotations.defaults.InkAnnotationDefaultsProvider;
import com.pspdfkit.annotations.defaults.LineAnnotationDefaultsProvider;
import com.pspdfkit.annotations.defaults.MarkupAnnotationDefaultsProvider;
import com.pspdfkit.annotations.defaults.NoteAnnotationDefaultsProvider;
import com.pspdfkit.annotations.defaults.RedactionAnnotationDefaultsProvider;
import com.pspdfkit.annotations.defaults.ShapeAnnotationDefaultsProvider;
import com.pspdfkit.annotations.defaults.StampAnnotationDefaultsProvider;
import com.pspdfkit.ui.special_mode.controller.AnnotationTool;

import java.util.HashMap;
import java.util.Map;

/**
 * Contains all the available defaults providers.
 */
@Deprecated
public class AnnotationDefaultsRegistry implements AnnotationDefaultsManager {

    /**
     * Holds only non-null values: the constructor stores fresh instances, and
     * setAnnotationDefaultsProvider removes the key instead of storing null. So get returning null
     * means no provider for that type.
     */
    private final Map<AnnotationType, AnnotationDefaultsProvider> annotationProviders;
    /**
     * Tool-specific entries consulted before the type map. The same no-null-values rule as
     * annotationProviders applies, so the containsKey check in the tool lookup implies a non-null
     * result.
     */
    private final Map<AnnotationTool, AnnotationDefaultsProvider> toolProviders;

    public AnnotationDefaultsRegistry(@NonNull Context context) {
        annotationProviders = new HashMap<>();
        toolProviders = new HashMap<>();

        // Defaults providers
        annotationProviders.put(AnnotationType.INK, new InkAnnotationDefaultsProvider(context));
        annotationProviders.put(AnnotationType.LINE, new LineAnnotationDefaultsProvider(context));
        // Square, circle and polygon share one provider class, but each gets its own instance
        // bound to its tool. Replacing one type's provider leaves the other two unchanged.
        annotationProviders.put(AnnotationType.SQUARE, new ShapeAnnotationDefaultsProvider(context, AnnotationTool.SQUARE));
        annotationProviders.put(AnnotationType.CIRCLE, new ShapeAnnotationDefaultsProvider(context, AnnotationTool.CIRCLE));
        annotationProviders.put(AnnotationType.POLYGON, new ShapeAnnotationDefaultsProvider(context, AnnotationTool.POLYGON));
        // Polyline reuses the line provider class with an explicit tool, whereas LINE above uses
        // the constructor without one.
        annotationProviders.put(AnnotationType.POLYLINE, new LineAnnotationDefaultsProvider(context, AnnotationTool.POLYLINE));
        annotationProviders.put(AnnotationType.FREETEXT, new FreeTextAnnotationDefaultsProvider(context));
        annotationProviders.put(AnnotationType.NOTE, new NoteAnnotationDefaultsProvider(context));
        annotationProviders.put(AnnotationType.UNDERLINE, new MarkupAnnotationDefaultsProvider(context, AnnotationTool.UNDERLINE));
        annotationProviders.put(AnnotationType.SQUIGGLY, new MarkupAnnotationDefaultsProvider(context, AnnotationTool.SQUIGGLY));
        annotationProviders.put(AnnotationType.STRIKEOUT, new MarkupAnnotationDefaultsProvider(context, AnnotationTool.STRIKEOUT));
        annotationProviders.put(AnnotationType.HIGHLIGHT, new MarkupAnnotationDefaultsProvider(context, AnnotationTool.HIGHLIGHT));
        annotationProviders.put(AnnotationType.STAMP, new StampAnnotationDefaultsProvider(context));
        annotationProviders.put(AnnotationType.FILE, new FileAnnotationDefaultsProvider());
        annotationProviders.put(AnnotationType.REDACT, new RedactionAnnotationDefaultsProvider(context));
        // Only the eraser has a tool entry; every other tool is answered from the type map.
        toolProviders.put(AnnotationTool.ERASER, new EraserDefaultsProvider());
    }

    @Override
    public void setAnnotationDefaultsProvider(@NonNull AnnotationType type, @Nullable AnnotationDefaultsProvider provider) {
        // A null provider unregisters the type. Afterwards lookups for it return null, as do
        // lookups for any tool that has no entry of its own and maps to that type.
        if (provider != null) {
            annotationProviders.put(type, provider);
        } else {
            annotationProviders.remove(type);
        }
    }

    @Override
    public void setAnnotationDefaultsProvider(@NonNull AnnotationTool tool, @Nullable AnnotationDefaultsProvider provider) {
        if (provider != null) {
            toolProviders.put(tool, provider);
        } else {
            toolProviders.remove(tool);
        }
    }

    @Override
    @Nullable
    public AnnotationDefaultsProvider getAnnotationDefaultsProvider(@NonNull AnnotationType type) {
        return annotationProviders.get(type);
    }

    @Override
    @Nullable
    public AnnotationDefaultsProvider getAnnotationDefaultsProvider(@NonNull AnnotationTool tool) {
        // A tool entry, when present, wins over the type entry. For example, ERASER returns the
        // EraserDefaultsProvider from here, while a tool never set here resolves through its
        // annotation type.
        if (toolProviders.containsKey(tool)) {
            return toolProviders.get(tool);
        } else {
            return getAnnotationDefaultsProvider(tool.toAnnotationType());
        }
    }

    @Override
    @Nullable
    @SuppressWarnings("unchecked")
    public <T extends AnnotationDefaultsProvider> T getAnnotationDefaultsProvider(@NonNull AnnotationType type, @NonNull Class<T> clazz) {
        AnnotationDefaultsProvider provider = getAnnotationDefaultsProvider(type);
        // isInstance is false for null, so a missing provider and a provider of another class both
        // give null rather than a ClassCastException.
        return clazz.isInstance(provider) ? (T) provider : null;
    }

    @Override
    @Nullable
    @SuppressWarnings("unchecked")
    public <T extends AnnotationDefaultsProvider> T getAnnotationDefaultsProvider(@NonNull AnnotationTool tool, @NonNull Class<T> clazz) {
        AnnotationDefaultsProvider provider = getAnnotationDefaultsProvider(tool);
        return clazz.isInstance(provider) ? (T) provider : null;
    }

    @Override
    public boolean supportsAnnotationProperty(@NonNull AnnotationType annotationType, @NonNull AnnotationProperty property) {
        AnnotationDefaultsProvider provider = getAnnotationDefaultsProvider(annotationType);
        // A type with no provider reports every property as unsupported instead of throwing.
        return provider != null && provider.getSupportedProperties().contains(property);
    }

    @Override
    public boolean supportsAnnotationProperty(@NonNull AnnotationTool annotationTool, @NonNull AnnotationProperty property) {
        AnnotationDefaultsProvider provider = getAnnotationDefaultsProvider(annotationTool);
        // Goes through the tool lookup, so the supported properties of a tool entry take
        // precedence over those of the tool's annotation type.
        return provider != null && provider.getSupportedProperties().contains(property);
    }
}
