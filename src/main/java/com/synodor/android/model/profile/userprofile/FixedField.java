/*
 * Describes one fixed profile field as Gson maps it from JSON, using the same keys and accessors
 * as CustomField plus a showeye flag. Values are plain state behind getters and setters. Only the
 * locked getter converts, turning the stored Integer into a boolean. Instances are Serializable.
 */
package com.synodor.android.model.profile.userprofile;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class FixedField implements Serializable {
    /**
     * SerializedName sets the JSON key. Expose matters only with a Gson instance built to skip
     * unexposed fields.
     */
    @SerializedName("field_id")
    @Expose
    private String fieldId = "";
    @SerializedName("field_name")
    @Expose
    private String fieldName = "";
    @SerializedName("data_type")
    @Expose
    private String dataType = "";
    @SerializedName("field_type")
    @Expose
    private String fieldType = "";
    /**
     * The Integer fields stay null when their key is absent. The string fields keep their
     * empty-string defaults if the object is built through its no-arg constructor.
     */
    @SerializedName("field_order")
    @Expose
    private Integer fieldOrder;
    @SerializedName("is_locked")
    @Expose
    private Integer isLocked;
    @SerializedName("is_mandatory")
    @Expose
    private Integer isMandatory;
    @SerializedName("field_value")
    @Expose
    private String fieldValue="";
    @SerializedName("is_deleted")
    @Expose
    private Integer isDeleted;

    public Integer getIsDeletable() {
        return isDeletable;
    }

    public void setIsDeletable(Integer isDeletable) {
        this.isDeletable = isDeletable;
    }

    /**
     * This field is declared after its accessors; field position has no effect on mapping.
     */
    @SerializedName("is_deletable")
    @Expose
    private Integer isDeletable;

    public boolean isShoweye() {
        return showeye;
    }

    public void setShoweye(boolean showeye) {
        this.showeye = showeye;
    }

    /**
     * This field is package-private and has no SerializedName or Expose, so a Gson instance that
     * skips unexposed fields never reads or writes it. It defaults to false and, not being
     * transient, does travel with Java serialization.
     */
    boolean showeye;

    public String getFieldId() {
        return fieldId;
    }

    public void setFieldId(String fieldId) {
        this.fieldId = fieldId;
    }

    public String getFieldName() {
        return fieldName;
    }

    public void setFieldName(String fieldName) {
        this.fieldName = fieldName;
    }

    public String getDataType() {
        return dataType;
    }

    public void setDataType(String dataType) {
        this.dataType = dataType;
    }

    public String getFieldType() {
        return fieldType;
    }

    public void setFieldType(String fieldType) {
        this.fieldType = fieldType;
    }

    public Integer getFieldOrder() {
        return fieldOrder;
    }

    public void setFieldOrder(Integer fieldOrder) {
        this.fieldOrder = fieldOrder;
    }

    /**
     * Any nonzero is_locked reads as locked. A null isLocked, from an absent key, reads as unlocked.
     */
    public boolean getIsLocked() {
        return isLocked != null && isLocked != 0;
    }

    public void setIsLocked(Integer isLocked) {
        this.isLocked = isLocked;
    }

    public Integer getIsMandatory() {
        return isMandatory;
    }

    public void setIsMandatory(Integer isMandatory) {
        this.isMandatory = isMandatory;
    }

    public String getFieldValue() {
        return fieldValue;
    }

    public void setFieldValue(String fieldValue) {
        this.fieldValue = fieldValue;
    }

    public Integer getIsDeleted() {
        return isDeleted;
    }

    public void setIsDeleted(Integer isDeleted) {
        this.isDeleted = isDeleted;
    }

}
