// Stand-in for the PDF SDK's com.pspdfkit.annotations.stamps.PredefinedStampType.
package com.pspdfkit.annotations.stamps;

public enum PredefinedStampType {
    ACCEPTED, APPROVED, COMPLETED, CUSTOM, FINAL, INITIAL_HERE, NOT_APPROVED, REJECTED, SIGN_HERE, VOID, WITNESS;

    /** Matches a stamp type by name; anything else counts as a custom stamp. */
    public static PredefinedStampType fromStampType(StampType stampType) {
        if (stampType != null) {
            for (PredefinedStampType type : values()) {
                if (type.name().replace("_", "").equalsIgnoreCase(stampType.getName())) return type;
            }
        }
        return CUSTOM;
    }
}
