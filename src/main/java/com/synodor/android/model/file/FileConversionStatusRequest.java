/*
 * Request model holding one converting_file_ids string; getHashMap merges it into the parent's
 * parameter map, so callers set the IDs first and then build the map.
 */
package com.synodor.android.model.file;

import com.synodor.android.model.base.ConvoObject;
import com.google.gson.annotations.SerializedName;

import java.util.HashMap;
import java.util.Map;

public class FileConversionStatusRequest extends ConvoObject {
    @SerializedName("converting_file_ids")
    private String convertingFileIds = "";

    public FileConversionStatusRequest() {
    }

    public String getConvertingFileIds() {
        return convertingFileIds;
    }

    public void setConvertingFileIds(String convertingFileIds) {
        this.convertingFileIds = convertingFileIds;
    }

    @Override
    public Map<String, String> getHashMap() {
        Map<String, String> hashMap = super.getHashMap();
        // The parent's map may be null, and a new map lets the put below go ahead.
        if(hashMap == null){
            hashMap = new HashMap<>();
        }
        if(!getConvertingFileIds().isEmpty()){
            hashMap.put("converting_file_ids", getConvertingFileIds());
        }
        return hashMap;
    }
}
