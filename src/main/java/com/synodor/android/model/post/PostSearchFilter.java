/*
 * Holds a list of SearchFilterData entries that Gson writes as a fixed AND-chain filter object,
 * whose description, nature and type never change. Callers read the list through isTextSearch,
 * getSearchString and isJustUserFilter, and each of these scans the filters in list order. The
 * hidden flag, the filter count and the id start as false, null and null, and only their setters
 * change them.
 */
package com.synodor.android.model.post;

import com.synodor.android.model.base.ConvoObject;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class PostSearchFilter extends ConvoObject {

    @SerializedName("filters")
    private List<SearchFilterData> filters;

    /**
     * Stores the given list reference as is; every list check below reads that same list.
     */
    public PostSearchFilter(List<SearchFilterData> filters) {
        this.filters = filters;
    }

    /**
     * Final constants that Gson writes under their keys. The matching getters at the end return
     * the same literals instead of reading these fields.
     */
    @SerializedName("description")
    private final String description = "AND filters chain";

    @SerializedName("nature")
    private final String nature = "PERMANENT";

    @SerializedName("type")
    private final String type = "AND_CHAIN";

    @SerializedName("isHidden")
    private Boolean isHidden = false;

    @SerializedName("numberOfFilters")
    private Integer numberOfFilters = null;

    @SerializedName("id")
    private String filterId = null;

    public List<SearchFilterData> getFilter() {
        return filters;
    }

    public void setFilter(List<SearchFilterData> filter) {
        this.filters = filter;
    }


    /**
     * isHidden and getIsHidden read the same field, and setHidden and setIsHidden both write it,
     * so either pair can be used.
     */
    public Boolean isHidden() {
        return isHidden;
    }

    public void setHidden(Boolean hidden) {
        isHidden = hidden;
    }

    public Boolean getIsHidden() {
        return isHidden;
    }

    public void setIsHidden(Boolean hidden) {
        isHidden = hidden;
    }

    public Integer getNumberOfFilters() {
        return numberOfFilters;
    }

    public void setNumberOfFilters(Integer numberOfFilters) {
        this.numberOfFilters = numberOfFilters;
    }

    public String getFilterId() {
        return filterId;
    }

    public void setFilterId(String filterId) {
        this.filterId = filterId;
    }

    // this function return true if text is a part of filter.
    public boolean isTextSearch() {
        // Returns true at the first filter that reports a text search, so any one such entry is
        // enough.
        for (SearchFilterData filter : filters) {
            if (filter.isTextSearch()) {
                return true;
            }
        }
        return false;
    }

    /**
     * Returns the description of the first text-search filter, or null when there is none, so it
     * is null exactly when isTextSearch is false.
     */
    public String getSearchString() {
        for (SearchFilterData filter : filters) {
            if (filter.isTextSearch()) {
                return filter.getDescription();
            }
        }
        return null;
    }

    /**
     * Returns a value only for a single-filter list whose type matches "from" ignoring case, so
     * "FROM" also matches. A list with two filters gives null even if both are "from".
     */
    public String isJustUserFilter() {
        if (null != filters && filters.size() == 1) {
            SearchFilterData filter = filters.get(0);
            if (filter.getType().equalsIgnoreCase("from")) {
                return (String) filter.getValue();
            }

        }
        return null;

    }

    public String getDescription() {
        return "AND filters chain";
    }

    public String getNature() {
        return "PERMANENT";
    }

    public String getType() {
        return "AND_CHAIN";
    }
}
