// Stand-in for the PDF SDK's com.pspdfkit.annotations.Annotation: a plain holder of the properties the project's files read and write.
package com.pspdfkit.annotations;

import android.graphics.PointF;
import android.graphics.RectF;

import com.pspdfkit.framework.AnnotationPropertyMap;
import com.pspdfkit.framework.jni.NativeAnnotation;
import com.pspdfkit.annotations.appearance.AppearanceStreamGenerator;
import com.pspdfkit.ui.special_mode.controller.AnnotationToolVariant;

import java.util.Date;
import java.util.EnumSet;
import java.util.List;
import java.util.UUID;

public abstract class Annotation {
    private final AnnotationType type;
    private final Internal internal = new Internal();
    private int pageIndex;
    private int color;
    private int fillColor;
    private float alpha = 1f;
    private float borderWidth;
    private BorderStyle borderStyle = BorderStyle.NONE;
    private BorderEffect borderEffect = BorderEffect.NO_EFFECT;
    private float borderEffectIntensity;
    private List<Integer> borderDashArray;
    private String contents;
    private String creator;
    private String name;
    private String subject;
    private Date createdDate;
    private RectF boundingBox = new RectF();
    private EnumSet<AnnotationFlags> flags = EnumSet.noneOf(AnnotationFlags.class);
    private Annotation inReplyTo;

    protected Annotation(AnnotationType type, int pageIndex) {
        this.type = type;
        this.pageIndex = pageIndex;
    }

    /** Link between this annotation and the document it is attached to; a stand-in annotation is never attached. */
    public final class Internal {
        private final String uuid = UUID.randomUUID().toString();
        private AnnotationToolVariant variant = AnnotationToolVariant.defaultVariant();
        private final AnnotationPropertyMap properties = new AnnotationPropertyMap();

        public String getUuid() { return uuid; }
        public NativeAnnotation getNativeAnnotation() { return null; }
        public com.pspdfkit.framework.jni.NativeResourceManager getNativeResourceManager() { return null; }
        public com.pspdfkit.framework.InternalPdfDocument getInternalDocument() { return null; }
        public AnnotationToolVariant getVariant() { return variant; }
        public void setVariant(AnnotationToolVariant variant) { this.variant = variant; }
        public AnnotationPropertyMap getProperties() { return properties; }
        public void setProperties(AnnotationPropertyMap properties) { this.properties.copyFrom(properties); }
        public void synchronizeToNativeObjectIfAttached() { }
        public RectF getContentSize(RectF out) { return null; }
        public boolean needsFlippedContentSize() { return false; }
        public void setPointsWithoutCoreSync(List<PointF> points) { }
    }

    public Internal getInternal() { return internal; }
    public AnnotationType getType() { return type; }
    public boolean isAttached() { return false; }
    public int getPageIndex() { return pageIndex; }
    public int getObjectNumber() { return Integer.MIN_VALUE; }
    public int getColor() { return color; }
    public void setColor(int color) { this.color = color; }
    public int getFillColor() { return fillColor; }
    public void setFillColor(int fillColor) { this.fillColor = fillColor; }
    public float getAlpha() { return alpha; }
    public void setAlpha(float alpha) { this.alpha = alpha; }
    public float getBorderWidth() { return borderWidth; }
    public void setBorderWidth(float borderWidth) { this.borderWidth = borderWidth; }
    public BorderStyle getBorderStyle() { return borderStyle; }
    public void setBorderStyle(BorderStyle borderStyle) { this.borderStyle = borderStyle; }
    public BorderEffect getBorderEffect() { return borderEffect; }
    public void setBorderEffect(BorderEffect borderEffect) { this.borderEffect = borderEffect; }
    public float getBorderEffectIntensity() { return borderEffectIntensity; }
    public void setBorderEffectIntensity(float intensity) { this.borderEffectIntensity = intensity; }
    public List<Integer> getBorderDashArray() { return borderDashArray; }
    public void setBorderDashArray(List<Integer> dashArray) { this.borderDashArray = dashArray; }
    public String getContents() { return contents; }
    public void setContents(String contents) { this.contents = contents; }
    public String getCreator() { return creator; }
    public void setCreator(String creator) { this.creator = creator; }
    public String getName() { return name; }
    public String getSubject() { return subject; }
    public Date getCreatedDate() { return createdDate; }
    public void setCreatedDate(Date createdDate) { this.createdDate = createdDate; }
    public RectF getBoundingBox() { return new RectF(boundingBox); }
    public void setBoundingBox(RectF boundingBox) { this.boundingBox = new RectF(boundingBox); }
    public EnumSet<AnnotationFlags> getFlags() { return EnumSet.copyOf(flags); }
    public void setFlags(EnumSet<AnnotationFlags> flags) { this.flags = EnumSet.copyOf(flags); }
    public boolean hasFlag(AnnotationFlags flag) { return flags.contains(flag); }
    public boolean isLocked() { return flags.contains(AnnotationFlags.LOCKED); }
    public boolean hasLockedContents() { return flags.contains(AnnotationFlags.LOCKEDCONTENTS); }
    public boolean isResizable() { return true; }
    public boolean isReply() { return inReplyTo != null; }
    public void setInReplyTo(Annotation inReplyTo) { this.inReplyTo = inReplyTo; }
    public AppearanceStreamGenerator getAppearanceStreamGenerator() { return null; }
}
