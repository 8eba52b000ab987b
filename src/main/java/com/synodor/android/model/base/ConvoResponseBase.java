package com.synodor.android.model.base;

import com.google.gson.annotations.SerializedName;

public class ConvoResponseBase extends ConvoObject {

    /**
     * The annotation strings are the JSON keys. The Java field names can change without affecting
     * them, but revisionNumber must stay mapped to "revisionNo" and explicitType to
     * "_explicitType".
     */
    @SerializedName( "type" )
    private int type;

    @SerializedName( "revisionNo" )
    private int revisionNumber;

    @SerializedName( "errorCode" )
    private int errorCode;

    @SerializedName( "message" )
    private String message;

    @SerializedName( "_explicitType" )
    private String explicitType;

    /**
     * <b>Convo Main Response Constructor</b>
     * <p>
     * Holds the standard fields seen at the beginning of most responses
     * from the convo service.
     * </p>
     *
     * @param type           The response type sent by the convo service.
     * @param message        The message sent by the convo service.
     * @param revisionNumber The revision number of the response.
     * @param errorCode      The error code of the response.
     * @param name           Not used.
     * @param explicitType   The explicit type of the response.
     */
    public ConvoResponseBase( int type, String message, int revisionNumber, int errorCode, String name,
                              String explicitType ) {

        // Fields are assigned exactly as given, with no null or range checks.
        this.type = type;
        this.message = message;
        this.revisionNumber = revisionNumber;
        this.errorCode = errorCode;
        this.explicitType = explicitType;
    }

    /**
     * message and explicitType start as "" rather than null. Gson builds the object with this
     * constructor, so keys missing from the JSON keep these defaults.
     */
    public ConvoResponseBase() {
        this.type = 0;
        this.revisionNumber = 0;
        this.errorCode = 0;
        this.message = "";
        this.explicitType = "";
    }

    public String getExplicitType() {
        return this.explicitType;
    }

    public void setExplicitType( String explicitType ) {
        this.explicitType = explicitType;
    }

    public int getErrorCode() {
        return this.errorCode;
    }

    public void setErrorCode( int errorCode ) {
        this.errorCode = errorCode;
    }

    public int getRevisionNumber() {
        return this.revisionNumber;
    }

    public void setRevisionNumber( int revisionNumber ) {
        this.revisionNumber = revisionNumber;
    }

    public String getMessage() {
        return this.message;
    }

    public void setMessage( String message ) {
        this.message = message;
    }

    public int getType() {
        return this.type;
    }

    public void setType( int type ) {
        this.type = type;
    }


}
