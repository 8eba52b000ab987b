package com.synodor.android.model;

import com.google.gson.annotations.SerializedName;
import com.synodor.android.model.Mapping;
import com.synodor.android.model.base.ConvoObject;
import java.util.ArrayList;
import java.util.List;

/**
 * The users and groups a post is shared with. MappingsDeserializer reads it from JSON.
 */
public class Mappings extends ConvoObject {
    @SerializedName("mappings")
    private List<Mapping> mappings;

    public Mappings() {
        mappings = new ArrayList<>();
    }

    public List<Mapping> getMappings() {
        return mappings;
    }

    public void setMappings(List<Mapping> mappings) {
        this.mappings = mappings;
    }
}
