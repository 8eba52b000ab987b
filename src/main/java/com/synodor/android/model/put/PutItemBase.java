/*
 * Holds the fields shared by item update requests and flattens them into a string map through
 * getHashMap. Gson annotations give each field its JSON name. getHashMap treats -1 as "not set"
 * for draft, auto_save and caid and leaves those keys out. Subclasses call super.getHashMap first
 * and then add their own keys to the map it returns.
 */
package com.synodor.android.model.put;

import com.synodor.android.model.Mapping;
import com.synodor.android.util.JSONParserUtils;
import com.google.gson.annotations.SerializedName;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class PutItemBase extends PutData {
    /**
     * Starts as an empty list rather than null, so a fresh object still sends a mappings entry;
     * setting it to null drops the key.
     */
    @SerializedName("mappings")
    private List<Mapping> mappings = new LinkedList<>();
    @SerializedName("draft")
    private int draft = -1;
    @SerializedName("recordUIA")
    private int recordUIA = 1;
    @SerializedName("caid")
    private int caid = -1;
    @SerializedName("title")
    private String title;
    @SerializedName("auto_save")
    private int auto_save = -1;

    public PutItemBase() {
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    /**
     * Getter for draft.
     *
     * @return The draft.
     */
    public int getDraft() {
        return draft;
    }

    /**
     * Setter for draft.
     *
     * @param draft The draft.
     */
    public void setDraft(final int draft) {
        this.draft = draft;
    }

    /**
     * Getter for mappings.
     *
     * @return The mappings.
     */
    public List<Mapping> getMappings() {
        return this.mappings;
    }

    /**
     * Setter for mappings.
     *
     * @param mappings The mappings.
     */
    public void setMappings(final List<Mapping> mappings) {
        this.mappings = mappings;
    }

    /**
     * Getter for recordUIA.
     *
     * @return The recordUIA.
     */
    public int getRecordUIA() {
        return this.recordUIA;
    }

    /**
     * Setter for recordUIA.
     *
     * @param recordUIA The recordUIA.
     */
    public void setRecordUIA(final int recordUIA) {
        this.recordUIA = recordUIA;
    }

    public int getCaid() {
        return caid;
    }

    public void setCaid(int caid) {
        this.caid = caid;
    }

    @Override
    public Map<String, String> getHashMap() {
        Map<String, String> hashMap = new HashMap<>();
        // -1 is the unset marker: a draft of 0 is sent as "0", while a draft of -1 adds no key.
        if (draft != -1) hashMap.put("draft", Integer.toString(draft));
        if (auto_save != -1) hashMap.put("auto_save", Integer.toString(auto_save));
        // The whole list travels as one JSON string value, serialized by the special Gson parser
        // rather than as separate entries.
        if (mappings != null)
            hashMap.put("mappings", JSONParserUtils.getSpecialGsonParser().toJson(mappings).toString());
        // Sent on every call, as "1" unless changed.
        hashMap.put("recordUIA", Integer.toString(recordUIA));
        if (caid != -1) hashMap.put("caid", Integer.toString(caid));
        if (title != null) hashMap.put("title", title);
        return hashMap;
    }

    public int getAuto_save() {
        return auto_save;
    }

    public void setAuto_save(int auto_save) {
        this.auto_save = auto_save;
    }
}
