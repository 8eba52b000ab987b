/*
 * Holds path ids as one string, path names, types, versions, creators and data as separate lists,
 * and an app instance id that defaults to -1. getJsonString writes these into a JSON object by
 * hand. The keys it writes repeat the SerializedName names, so renaming a JSON name means changing
 * both places.
 */
package com.synodor.android.model.post;

import com.synodor.android.model.base.ConvoObject;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class PostCommentResourceLink extends ConvoObject {

    @SerializedName("path_ids")
    private String pathIds = "";
    @SerializedName("path_names")
    private List<String> pathNames = new ArrayList<>();
    @SerializedName("path_types")
    private List<String> pathTypes = new ArrayList<>();
    @SerializedName("path_versions")
    private List<Integer> pathVersions = new ArrayList<>();
    @SerializedName("path_created_by")
    private List<String> pathCreatedBy = new ArrayList<>();
    @SerializedName("path_data")
    private List<String> pathData = new ArrayList<>();

    @SerializedName("app_instance_id")
    private int appInstanceId = -1;

    public int getAppInstanceId() {
        return appInstanceId;
    }

    public void setAppInstanceId(int appInstanceId) {
        this.appInstanceId = appInstanceId;
    }

    public String getPathIds() {
        return pathIds;
    }

    public void setPathIds(String pathIds) {
        this.pathIds = pathIds;
    }

    public List<String> getPathNames() {
        return pathNames;
    }

    public void setPathNames(List<String> pathNames) {
        this.pathNames = pathNames;
    }

    public List<String> getPathTypes() {
        return pathTypes;
    }

    public void setPathTypes(List<String> pathTypes) {
        this.pathTypes = pathTypes;
    }

    public List<Integer> getPathVersions() {
        return pathVersions;
    }

    public void setPathVersions(List<Integer> pathVersions) {
        this.pathVersions = pathVersions;
    }

    public List<String> getPathCreatedBy() {
        return pathCreatedBy;
    }

    public void setPathCreatedBy(List<String> pathCreatedBy) {
        this.pathCreatedBy = pathCreatedBy;
    }

    public List<String> getPathData() {
        return pathData;
    }

    public void setPathData(List<String> pathData) {
        this.pathData = pathData;
    }

    /**
     * Each list is iterated directly, so every list must be non-null; the defaults are empty
     * lists. Example: pathIds "a", pathNames ["x","y"] and the rest at their defaults give
     * {"path_ids":"a","path_names":["x","y"],"path_types":[],"path_versions":[],"path_created_by":[],"path_data":[],"app_instance_id":-1}.
     */
    public String getJsonString() {


        StringBuilder sb = new StringBuilder();
        sb.append("{");
        // String values are escaped before they go between quotes.
        sb.append("\"path_ids\":" + "\"" + escapeJson(getPathIds()) + "\",");

        sb.append("\"path_names\":[");
        for (String item : getPathNames()) {
            sb.append("\"" + escapeJson(item) + "\",");
        }
        // drop the trailing comma only when the list had items
        if (sb.charAt(sb.length() - 1) == ',')
            sb.deleteCharAt(sb.length() - 1);
        // Each array closes with "]," because another key always follows; app_instance_id, the
        // last key, has no trailing comma.
        sb.append("],");

        sb.append("\"path_types\":[");
        for (String item : getPathTypes()) {
            sb.append("\"" + escapeJson(item) + "\",");
        }
        if (sb.charAt(sb.length() - 1) == ',')
            sb.deleteCharAt(sb.length() - 1);
        sb.append("],");


        sb.append("\"path_versions\":[");
        for (Integer item : getPathVersions()) {
            sb.append(item + ",");
        }
        if (sb.charAt(sb.length() - 1) == ',')
            sb.deleteCharAt(sb.length() - 1);
        sb.append("],");

        sb.append("\"path_created_by\":[");
        for (String item : getPathCreatedBy()) {
            sb.append("\"" + escapeJson(item) + "\",");
        }
        if (sb.charAt(sb.length() - 1) == ',')
            sb.deleteCharAt(sb.length() - 1);
        sb.append("],");

        // path data entries are appended as raw JSON values
        sb.append("\"path_data\":[");
        for (String item : getPathData()) {
            // Each element must already be JSON text, such as a number, an object or a quoted
            // string, or the result is no longer valid JSON; a null element becomes the literal
            // null.
            sb.append(item + ",");
        }
        if (sb.charAt(sb.length() - 1) == ',')
            sb.deleteCharAt(sb.length() - 1);
        sb.append("],");


        sb.append("\"app_instance_id\":" + getAppInstanceId());

        sb.append("}");

        return sb.toString();
    }

    private static String escapeJson(String value) {
        if (value == null)
            return "null";
        StringBuilder out = new StringBuilder();
        for (char c : value.toCharArray()) {
            if (c == '"' || c == '\\') {
                out.append('\\').append(c);
            } else if (c < 0x20) {
                out.append("\\u00").append(c < 0x10 ? "0" : "").append(Integer.toHexString(c));
            } else {
                out.append(c);
            }
        }
        return out.toString();
    }
}
