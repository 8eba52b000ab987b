/*
 * Pairs each integration kind with an integer code and tells which codes permit email replies.
 */
package com.synodor.android.emailIntegtration.model;

public enum EmailIntegrationEnum {
    Default(0),
    /**
     * Codes do not follow declaration order (GMAIL is 13, IMAP is 14), so ordinal() differs from
     * getValue().
     */
    INTEGRATIONS_GMAIL(13),
    INTEGRATIONS_GCAL(1),
    INTEGRATIONS_GDRIVE(2),
    INTEGRATIONS_O365_MAIL(3),
    INTEGRATIONS_O365_CALENDAR(4),
    INTEGRATIONS_O365_DRIVE(5),
    INTEGRATIONS_DROPBOX(6),
    INTEGRATIONS_BOX(7),
    INTEGRATIONS_TWITTER(8),
    INTEGRATIONS_FACEBOOK(9),
    INTEGRATIONS_ZAPIER(10),
    INTEGRATIONS_IFTTT(11),
    INTEGRATIONS_WEBHOOK(12),
    INTEGRATIONS_IMAP(14);

    private int intValue;

    EmailIntegrationEnum(int intValue) {
        this.intValue = intValue;
    }

    public int getValue(){
        return intValue;
    }

    /**
     * Ignores the constant it is called on and returns the argument's code.
     */
    public int getValue(EmailIntegrationEnum emailIntegrationEnum) {
        return emailIntegrationEnum.getValue();
    }

    /**
     * True only for codes 13, 3 and 14 (Gmail, O365 mail, IMAP). For example, 1 (the calendar
     * code) or 0 (Default) returns false.
     */
    public static boolean isEmailReplyEnable(int value){
        if(value == INTEGRATIONS_GMAIL.getValue() || value ==  INTEGRATIONS_O365_MAIL.getValue() || value == INTEGRATIONS_IMAP.getValue()){
            return true;
        }
        return false;
    }
}
