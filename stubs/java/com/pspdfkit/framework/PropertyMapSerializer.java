// Stand-in for the PDF SDK's internal PropertyMapSerializer: writes a property map in the engine's format. The engine format is not rebuilt, so nothing is written and the root offset is 0.
package com.pspdfkit.framework;

public final class PropertyMapSerializer {
    private final AnnotationPropertyMap map;

    private PropertyMapSerializer(AnnotationPropertyMap map) { this.map = map; }

    public static PropertyMapSerializer of(AnnotationPropertyMap map) { return new PropertyMapSerializer(map); }
    public int serializeOld(BufferBuilder builder) { return 0; }
    public int serializeNew(BufferBuilder builder) { return 0; }
}
