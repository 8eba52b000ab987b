/*
 * Copies the properties of one native annotation into an AnnotationPropertyMap under integer keys.
 * Native boxes, colors, quads, enums and flags are turned into framework values through
 * PropertyConverter. After of creates a writer, writeTo first writes the keys shared by all types,
 * then switches on the converted annotation type to add type-specific keys. Some keys, such as
 * line width, icon name and text quads, are reused across several types. Private readers turn the
 * native quad, line-end, point and ink-path sequences into Java lists.
 */
package com.pspdfkit.framework;

import android.graphics.PointF;

import com.pspdfkit.annotations.AnnotationFlags;
import com.pspdfkit.annotations.AnnotationType;
import com.pspdfkit.annotations.BlendMode;
import com.pspdfkit.annotations.BorderEffect;
import com.pspdfkit.annotations.BorderStyle;
import com.pspdfkit.annotations.LineEndType;
import com.pspdfkit.annotations.actions.MediaOptions;
import com.pspdfkit.annotations.note.AuthorState;
import com.pspdfkit.annotations.sound.AudioEncoding;
import com.pspdfkit.utils.EdgeInsets;

import java.util.ArrayList;
import java.util.List;

public final class AnnotationPropertyWriter {
    public static AnnotationPropertyWriter of(NativeAnnotationProperties annotation) {
        return new AnnotationPropertyWriter(annotation);
    }

    private NativeAnnotationProperties annotation;

    private AnnotationPropertyWriter(NativeAnnotationProperties annotation) {
        this.annotation = annotation;
    }

    public final void writeTo(AnnotationPropertyMap map) {
        // pageIndex is narrowed to int before it is stored.
        map.put(0, (int) annotation.pageIndex());

        map.put(1, annotation.objectNumber());
        map.put(2, annotation.contents());
        map.put(3, annotation.createdDate());
        map.put(4, annotation.modifiedDate());
        map.put(6, annotation.name());
        map.put(18, annotation.zIndex());
        map.put(16, PropertyConverter.convert(annotation.flags(), AnnotationFlags.class, null));

        // Each native accessor gets a fresh holder object, so no holder is shared between
        // properties.
        map.put(7, PropertyConverter.convert(annotation.boundingBox(new NativeBoundingBox())));
        map.put(8, PropertyConverter.convert(annotation.popupBoundingBox(new NativeBoundingBox())));
        map.put(9, PropertyConverter.convert(annotation.quadList(new NativeQuadList())));
        NativeRect rect = annotation.rectInsets(new NativeRect());
        // Key 1007 gets an EdgeInsets built in top, left, bottom, right order, or null when
        // rectInsets returns null.
        map.put(
                1007,
                rect != null ? new EdgeInsets(rect.top(), rect.left(), rect.bottom(), rect.right()) : null);
        map.put(22, PropertyConverter.convert(annotation.innerQuadList(new NativeQuadList())));
        map.put(10, PropertyConverter.convert(annotation.color(new NativeColor())));
        map.put(11, PropertyConverter.convert(annotation.fillColor(new NativeColor())));
        NativeBorderWidth borderWidth = annotation.borderWidth(new NativeBorderWidth());
        // Boxed as a Float, or null when no border width object comes back.
        map.put(12, borderWidth != null ? Float.valueOf(borderWidth.width()) : null);
        map.put(5, annotation.creator());
        map.put(13, PropertyConverter.convert(annotation.outlineColor(new NativeColor())));
        map.put(14, PropertyConverter.convert(annotation.borderStyle(), BorderStyle.class));
        // A dash count of 0 stores null, not an empty list. A count of 3 stores a list of the
        // three values read at indices 0, 1 and 2.
        List<Integer> dashArray = null;
        int dashCount = annotation.dashArrayLength();
        if (dashCount != 0) {
            dashArray = new ArrayList<>(dashCount);
            for (int i = 0; i < dashCount; i++) {
                dashArray.add(annotation.dashArray(i));
            }
        }
        map.put(15, dashArray);
        map.put(24, PropertyConverter.convert(annotation.borderEffect(), BorderEffect.class));
        map.put(25, annotation.borderEffectIntensity());
        map.put(26, annotation.subject());
        map.put(23, PropertyConverter.convert(annotation.blendMode(), BlendMode.class));
        map.put(19, PropertyConverter.convert(annotation.authorState(), AuthorState.class));
        map.put(20, annotation.stateModel());
        map.put(21, annotation.intent());
        // Keys 3000 and 3001 hold native handles, one for the review list and one for the
        // annotation itself, not converted values.
        map.put(3000, NativeObjectHandle.from(annotation.reviews(new NativeReviewList())));
        map.put(3001, NativeObjectHandle.from(annotation));
        map.put(9001, PropertyConverter.convert(annotation.mediaSettings(new NativeMediaSettings())));

        // The type-specific keys follow. Types with no case here fall to default and add nothing.
        AnnotationType type = PropertyConverter.convert(annotation.type(), AnnotationType.class);
        switch (type) {
            // FREETEXT also gets line width, lines and line ends, under the same keys 101, 100 and
            // 102 that LINE uses.
            case FREETEXT: {
                map.put(1001, annotation.fontName());
                map.put(1002, annotation.fontSize());
                map.put(1004, PropertyConverter.convert(annotation.fontColor()));
                map.put(1000, annotation.rotation());
                map.put(1005, annotation.textJustification());
                map.put(101, annotation.lineWidth());
                map.put(100, readLines(annotation));
                map.put(102, readLineEnds(annotation));
                break;
            }
            case NOTE: {
                map.put(4000, annotation.iconName());
                map.put(4001, annotation.isOpen());
                map.put(17, annotation.iconColor());
                break;
            }
            case FILE: {
                map.put(4000, annotation.iconName());
                break;
            }
            case INK: {
                map.put(2000, annotation.isSignature());
                map.put(101, annotation.lineWidth());
                map.put(100, readLines(annotation));
                break;
            }
            case STAMP: {
                map.put(6002, annotation.stampTitle());
                map.put(6001, annotation.stampSubtitle());
                map.put(4000, annotation.iconName());
                break;
            }
            // These four markup types write only their text quads, under key 5001, the key REDACT
            // also uses.
            case HIGHLIGHT:
            case SQUIGGLY:
            case UNDERLINE:
            case STRIKEOUT: {
                map.put(5001, readTextQuads(annotation));
                break;
            }
            case LINE: {
                map.put(101, annotation.lineWidth());
                map.put(100, readLines(annotation));
                map.put(102, readLineEnds(annotation));
                break;
            }
            // Unlike LINE, POLYLINE stores a flat point list under 103 instead of nested lines
            // under 100.
            case POLYLINE: {
                map.put(101, annotation.lineWidth());
                map.put(103, readPoints(annotation));
                map.put(102, readLineEnds(annotation));
                break;
            }
            case SOUND: {
                map.put(4000, annotation.iconName());
                map.put(10001, annotation.sampleRate());
                map.put(10002, annotation.sampleSize());
                map.put(10003, annotation.channels());
                map.put(10004, PropertyConverter.convert(annotation.audioEncoding(), AudioEncoding.class));
                break;
            }
            case REDACT: {
                map.put(5001, readTextQuads(annotation));
                map.put(8001, PropertyConverter.convert(annotation.redactionOutlineColor(new NativeColor())));
                map.put(8002, annotation.overlayText());
                map.put(8003, annotation.repeatOverlayText());
                break;
            }
            // SCREEN and RICHMEDIA write the same four keys. A missing media options value is
            // converted with MediaOptions.NO_FLAGS as its fallback.
            case SCREEN: {
                map.put(7002, annotation.assetName());
                map.put(7003, annotation.mimeType());
                map.put(7000, annotation.mediaType());
                map.put(7001, PropertyConverter.convert(annotation.mediaOptions(), MediaOptions.class, MediaOptions.NO_FLAGS));
                break;
            }
            case WIDGET: {
                map.put(1001, annotation.fontName());
                map.put(1002, annotation.fontSize());
                map.put(1004, PropertyConverter.convert(annotation.fontColor()));
                break;
            }
            case RICHMEDIA: {
                map.put(7002, annotation.assetName());
                map.put(7003, annotation.mimeType());
                map.put(7000, annotation.mediaType());
                map.put(7001, PropertyConverter.convert(annotation.mediaOptions(), MediaOptions.class, MediaOptions.NO_FLAGS));
                break;
            }
            // POLYGON stores points but, unlike POLYLINE, no line ends.
            case POLYGON: {
                map.put(101, annotation.lineWidth());
                map.put(103, readPoints(annotation));
                break;
            }
            case SQUARE:
            case CIRCLE: {
                map.put(101, annotation.lineWidth());
                break;
            }
            default: {
                break;
            }
        }
    }

    /**
     * A null native quad is skipped, so the list can be shorter than quadCount. For example, a
     * count of 3 with one null quad gives 2 entries.
     */
    private static List<TextMarkupQuad> readTextQuads(NativeAnnotationProperties annotation) {
        int size = annotation.quadCount();
        List<TextMarkupQuad> quadList = new ArrayList<>(size);
        for (int i = 0; i < size; i++) {
            NativeQuad q = annotation.quad(new NativeQuad(), i);
            TextMarkupQuad quad = q == null ? null : new TextMarkupQuad(q.x1(), q.y1(), q.x2(), q.y2(), q.x3(), q.y3(), q.x4(), q.y4());
            if (quad != null) {
                quadList.add(quad);
            }
        }
        return quadList;
    }

    /**
     * Adds one converted entry per index, in order, with no filtering.
     */
    private static List<LineEndType> readLineEnds(NativeAnnotationProperties annotation) {
        int size = annotation.lineEndCount();
        List<LineEndType> lineEndTypeList = new ArrayList<>(size);
        for (int i = 0; i < size; i++) {
            LineEndType type = PropertyConverter.convert(annotation.lineEnd(i), LineEndType.class);
            lineEndTypeList.add(type);
        }
        return lineEndTypeList;
    }

    /**
     * Yields one PointF per index, in the native order.
     */
    private static List<PointF> readPoints(NativeAnnotationProperties annotation) {
        int size = annotation.pointCount();
        List<PointF> pointFList = new ArrayList<>(size);
        for (int i = 0; i < size; i++) {
            NativePoint point = annotation.point(new NativePoint(), i);
            pointFList.add(new PointF(point.x(), point.y()));
        }
        return pointFList;
    }

    /**
     * Paths with zero points are dropped and null ink points are skipped. For example, lineCount 2
     * whose first path is empty gives an outer list holding one inner list.
     */
    private static List<List<PointF>> readLines(NativeAnnotationProperties annotation) {
        int size = annotation.lineCount();
        List<List<PointF>> pointFList = new ArrayList<>(size);
        for (int i = 0; i < size; i++) {
            NativeInkPath path = annotation.line(new NativeInkPath(), i);
            int pointCount = path.pointCount();
            if (pointCount > 0) {
                List<PointF> points = new ArrayList<>(pointCount);
                for (int j = 0; j < pointCount; j++) {
                    NativeInkPoint inkPoint = path.point(new NativeInkPoint(), j);
                    if (inkPoint != null) {
                        points.add(new PointF(inkPoint.x(), inkPoint.y()));
                    }
                }
                pointFList.add(points);
            }
        }
        return pointFList;
    }
}
