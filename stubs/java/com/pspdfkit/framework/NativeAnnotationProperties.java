// Stand-in for the PDF SDK's internal NativeAnnotationProperties: reader of the engine's serialized annotation properties. The engine hands no data in this build, so every field reads as absent.
package com.pspdfkit.framework;

import java.nio.ByteBuffer;

public class NativeAnnotationProperties {
    private NativeAnnotationProperties() { }

    public static NativeAnnotationProperties fromByteBuffer(ByteBuffer buffer) { return new NativeAnnotationProperties(); }

    public int pageIndex() { return 0; }
    public long objectNumber() { return 0; }
    public String contents() { return null; }
    public String createdDate() { return null; }
    public String modifiedDate() { return null; }
    public String name() { return null; }
    public int zIndex() { return 0; }
    public int flags() { return 0; }
    public NativeBoundingBox boundingBox(NativeBoundingBox out) { return null; }
    public NativeBoundingBox popupBoundingBox(NativeBoundingBox out) { return null; }
    public NativeQuadList quadList(NativeQuadList out) { return null; }
    public NativeQuadList innerQuadList(NativeQuadList out) { return null; }
    public NativeRect rectInsets(NativeRect out) { return null; }
    public NativeColor color(NativeColor out) { return null; }
    public NativeColor fillColor(NativeColor out) { return null; }
    public NativeColor outlineColor(NativeColor out) { return null; }
    public NativeColor redactionOutlineColor(NativeColor out) { return null; }
    public NativeColor fontColor() { return null; }
    public NativeBorderWidth borderWidth(NativeBorderWidth out) { return null; }
    public String creator() { return null; }
    public int borderStyle() { return 0; }
    public int dashArrayLength() { return 0; }
    public int dashArray(int index) { return 0; }
    public int borderEffect() { return 0; }
    public float borderEffectIntensity() { return 0f; }
    public String subject() { return null; }
    public int blendMode() { return 0; }
    public int authorState() { return 0; }
    public int stateModel() { return 0; }
    public int intent() { return 0; }
    public NativeAnnotationProperties reviews(NativeReviewList out) { return null; }
    public NativeMediaSettings mediaSettings(NativeMediaSettings out) { return null; }
    public int type() { return 0; }
    public String fontName() { return null; }
    public float fontSize() { return 0f; }
    public int rotation() { return 0; }
    public int textJustification() { return 0; }
    public float lineWidth() { return 0f; }
    public String iconName() { return null; }
    public boolean isOpen() { return false; }
    public int iconColor() { return 0; }
    public boolean isSignature() { return false; }
    public String stampTitle() { return null; }
    public String stampSubtitle() { return null; }
    public int sampleRate() { return 0; }
    public int sampleSize() { return 0; }
    public int channels() { return 0; }
    public int audioEncoding() { return 0; }
    public String overlayText() { return null; }
    public boolean repeatOverlayText() { return false; }
    public String assetName() { return null; }
    public String mimeType() { return null; }
    public int mediaType() { return 0; }
    public int mediaOptions() { return 0; }
    public int quadCount() { return 0; }
    public NativeQuad quad(NativeQuad out, int index) { return null; }
    public int lineEndCount() { return 0; }
    public int lineEnd(int index) { return 0; }
    public int pointCount() { return 0; }
    public NativePoint point(NativePoint out, int index) { return null; }
    public int lineCount() { return 0; }
    public NativeInkPath line(NativeInkPath out, int index) { return null; }
}
