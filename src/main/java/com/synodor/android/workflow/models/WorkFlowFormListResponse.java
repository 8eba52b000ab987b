package com.synodor.android.workflow.models;

import com.synodor.android.model.base.ConvoObject;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

/**
 * The workflow forms (processes) a user can start, from /convo/ezflow/formlist.
 */
public class WorkFlowFormListResponse extends ConvoObject {
    @SerializedName("processes")
    @Expose
    private List<FormProcess> processList = new ArrayList<>();

    public List<FormProcess> getProcessList() {
        return processList;
    }
}
