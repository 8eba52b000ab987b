/*
 * Gson data holder for a server reply that carries a list of strings together with a type, a
 * message, a revision number, an error code, error details and an explicit type tag. All seven
 * fields are bound to their JSON keys through @SerializedName and @Expose, so a Gson built to skip
 * fields without @Expose still reads and writes every one of them. Plain setters and fluent
 * with-methods that return this change the same fields.
 */
package com.synodor.android.blockword.model;

import com.synodor.android.model.base.ConvoObject;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class BlackWordsModel extends ConvoObject {

    @SerializedName("type")
    @Expose
    private Integer type;
    @SerializedName("data")
    @Expose
    private List<String> data = new ArrayList<>();
    @SerializedName("message")
    @Expose
    private String message;
    @SerializedName("revisionNo")
    @Expose
    private Integer revisionNo;
    @SerializedName("errorCode")
    @Expose
    private Integer errorCode;
    @SerializedName("errorDetails")
    @Expose
    private Object errorDetails;
    @SerializedName("_explicitType")
    @Expose
    private String explicitType;


    /**
     * No args constructor for use in serialization
     */
    public BlackWordsModel() {
    }

    /**
     * Stores each argument as given; the list is kept by reference and not copied, so later
     * changes to the caller's list show through getData.
     */
    public BlackWordsModel(Integer type, List<String> data, String message, Integer revisionNo, Integer errorCode, Object errorDetails, String explicitType) {
        super();
        this.type = type;
        this.data = data;
        this.message = message;
        this.revisionNo = revisionNo;
        this.errorCode = errorCode;
        this.errorDetails = errorDetails;
        this.explicitType = explicitType;
    }

    public Integer getType() {
        return type;
    }

    public void setType(Integer type) {
        this.type = type;
    }

    /**
     * With-methods change this same instance and return it, so several fields can be set in one
     * chained expression.
     */
    public BlackWordsModel withType(Integer type) {
        this.type = type;
        return this;
    }

    public List<String> getData() {
        return data;
    }

    public void setData(List<String> data) {
        this.data = data;
    }

    public BlackWordsModel withData(List<String> data) {
        this.data = data;
        return this;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public BlackWordsModel withMessage(String message) {
        this.message = message;
        return this;
    }

    public Integer getRevisionNo() {
        return revisionNo;
    }

    public void setRevisionNo(Integer revisionNo) {
        this.revisionNo = revisionNo;
    }

    public BlackWordsModel withRevisionNo(Integer revisionNo) {
        this.revisionNo = revisionNo;
        return this;
    }

    public Integer getErrorCode() {
        return errorCode;
    }

    public void setErrorCode(Integer errorCode) {
        this.errorCode = errorCode;
    }

    public BlackWordsModel withErrorCode(Integer errorCode) {
        this.errorCode = errorCode;
        return this;
    }

    public Object getErrorDetails() {
        return errorDetails;
    }

    public void setErrorDetails(Object errorDetails) {
        this.errorDetails = errorDetails;
    }

    public BlackWordsModel withErrorDetails(Object errorDetails) {
        this.errorDetails = errorDetails;
        return this;
    }

    public String getExplicitType() {
        return explicitType;
    }

    public void setExplicitType(String explicitType) {
        this.explicitType = explicitType;
    }

    public BlackWordsModel withExplicitType(String explicitType) {
        this.explicitType = explicitType;
        return this;
    }

}
