/*
 * Holds the common file fields (name, original name, file name id, size, type, item id), mapped to
 * JSON keys by @SerializedName. The no-arg constructor fills the strings with "", and the copy
 * constructor duplicates them. isGif and isIs_voice interpret the stored type and voice flag.
 * getHashMap returns an empty map that subclasses fill with request parameters.
 */
package com.synodor.android.model.file;

import com.synodor.android.model.base.ConvoObject;
import com.google.gson.annotations.SerializedName;

import java.util.HashMap;
import java.util.Map;

public class FileBase extends ConvoObject {

    @SerializedName("name")
    private String name;

    @SerializedName("original_name")
    private String originalName;

    @SerializedName("file_name_id")
    private String fileNameId;

    @SerializedName("size")
    private long size;

    @SerializedName("type")
    private String type;

    @SerializedName("item_id")
    private String itemId;

    @SerializedName("isPdf")
    private Boolean isPdf = false;

    private Object is_voice = false;


    public FileBase() {
        name = "";
        originalName = "";
        fileNameId = "";
        size = 0;
        type = "";
        itemId = "";
    }

    /**
     * Copies only the six named fields; isPdf and is_voice keep their initial false rather than
     * the source's values.
     */
    public FileBase(FileBase fileBase) {
        name = fileBase.getName();
        originalName = fileBase.getOriginalName();
        fileNameId = fileBase.getFileNameId();
        size = fileBase.getSize();
        type = fileBase.getType();
        itemId = fileBase.getItemId();
    }

    public String getItemId() {
        return itemId;
    }

    public void setItemId(String itemId) {
        this.itemId = itemId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getOriginalName() {
        return originalName;
    }

    public void setOriginalName(String originalName) {
        this.originalName = originalName;
    }

    public String getFileNameId() {
        return fileNameId;
    }

    public void setFileNameId(String fileNameId) {
        this.fileNameId = fileNameId;
    }

    public long getSize() {
        return size;
    }

    public void setSize(long size) {
        this.size = size;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }


    /**
     * The try turns a null type into false instead of an exception. The match ignores case, so
     * "GIF" counts.
     */
    public boolean isGif() {
        boolean result = false;
        try {
            result = type.equalsIgnoreCase("gif");
        } catch (Exception ignored) {
        }

        return result;
    }

    @Override
    public Map<String, String> getHashMap() {
        // A new map is made on each call, so subclass overrides can add entries without affecting
        // earlier results.
        Map<String, String> hashMap = new HashMap<>();

        return hashMap;
    }

    public Boolean getPdf() {
        return isPdf;
    }

    public void setPdf(Boolean pdf) {
        isPdf = pdf;
    }

    /**
     * A Boolean is returned as it is. Any other value is cast to int, and only 1 gives true, so 0
     * or 2 give false.
     */
    public boolean isIs_voice() {
        boolean result;
        if (is_voice instanceof Boolean)
            result = (boolean) is_voice;
        else
            result = (int) is_voice == 1 ? true : false;

        return result;
    }

    public void setIs_voice(Object is_voice) {
        this.is_voice = is_voice;
    }

}
