// Stand-in for the PDF SDK's stamp type of a stamp annotation (the value StampAnnotation.getStampType returns).
package com.pspdfkit.annotations.stamps;

public final class StampType {
    private final String name;

    public StampType(String name) { this.name = name; }
    public String getName() { return name; }
    public boolean isStandard() { return false; }
}
