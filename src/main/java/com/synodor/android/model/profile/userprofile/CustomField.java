/*
 * Describes one custom profile field as Gson maps it from JSON: its id, name, data and field
 * types, display order, stored value, and integer flags for locked, mandatory, deleted and
 * deletable. Each value is plain state behind a getter and setter. The one exception is the locked
 * getter, which turns the stored Integer into a boolean. The class is Serializable, so whole
 * instances can travel through Java serialization.
 */
package com.synodor.android.model.profile.userprofile;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class CustomField implements Serializable {
    /**
     * SerializedName fixes the JSON key apart from the Java name. Expose only matters when the
     * Gson instance is built to skip unexposed fields, and then every field here is still read and
     * written.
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
     * The Integer fields stay null when their key is absent. The string fields differ: they start
     * as empty strings when the object is built through its no-arg constructor.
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
     * This field is declared after its accessors; where it sits has no effect on mapping.
     */
    @SerializedName("is_deletable")
    @Expose
    private Integer isDeletable;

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
     * Unlike the other flag getters this returns boolean: any nonzero is_locked means locked.
     * A null isLocked, from an absent key, reads as unlocked.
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
