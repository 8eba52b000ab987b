/*
 * Lists email states with their text values and says which states isCanEmail accepts.
 */
package com.synodor.android.emailIntegtration.model;

public enum EmailStatusEnum {
    PENDING("PENDING"),
    DELIVERED("DELIVERED"),
    FAILED("FAILED"),
    DELETED("DELETED"),
    READ("READ"),
    /**
     * The value is mixed-case UnREAD; isCanEmail compares ignoring case.
     */
    UNREAD("UnREAD");
    private String intValue;

    EmailStatusEnum(String intValue) {
        this.intValue = intValue;
    }

    public String getValue() {
        return intValue;
    }

    /**
     * True for PENDING, DELETED or FAILED in any case, for example "failed". DELIVERED, READ or
     * UNREAD give false, and a null value throws NullPointerException.
     */
    public static boolean isCanEmail(String value) {
        if (value.equalsIgnoreCase(EmailStatusEnum.PENDING.getValue()) || value.equalsIgnoreCase(EmailStatusEnum.DELETED.getValue()) || value.equalsIgnoreCase(EmailStatusEnum.FAILED.getValue())) {
            return true;
        }
        return false;
    }
}
