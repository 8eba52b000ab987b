/*
 * Turns a parsed search query into an ordered list of SearchFilter entries, and builds pre-filled
 * PostSearchFilterWrapper objects for post filtering. The list-of-items overload reduces the items
 * to at most one sender, one recipient, one post kind, one text, a chat flag and a date. It then
 * passes these to the six-argument overload, which maps each non-null part to a filter. Every
 * wrapper builder starts from one private default wrapper and adds a single SearchFilterData
 * entry.
 */
package com.synodor.android.util;

import com.synodor.android.model.post.PostSearchFilter;
import com.synodor.android.model.post.PostSearchFilterWrapper;
import com.synodor.android.model.post.SearchFilterData;
import com.synodor.android.model.search.SearchDate;
import com.synodor.android.model.search.SearchFilter;
import com.synodor.android.model.search.SearchQueryItem;
import com.synodor.android.model.share.ShareBase;
import com.synodor.android.model.share.group.Group;
import com.synodor.android.model.share.user.User;
import com.synodor.android.ui.SearchQuery;

import java.util.ArrayList;
import java.util.List;

public class SearchUtil {

    /**
     * These are the type keys written into each SearchFilter; the drafts filter uses the literal
     * "in" rather than a constant.
     */
    public static final String TYPE_HAS = "has";
    public static final String TYPE_TEXT = "text";
    public static final String TYPE_IS = "is";
    public static final String TYPE_FROM = "from";
    public static final String TYPE_TO = "to";
    public static final String TYPE_TAG = "tag";
    public static final String TYPE_TO_DATE = "to_date";

    public static List<SearchFilter> getSearchFilterArray(SearchQuery searchQuery) {
        List<SearchQueryItem> searchQueryItems = searchQuery.getSearchQueryItems();
        return getSearchFilterArray(searchQueryItems);
    }

    public static List<SearchFilter> getSearchFilterArray(List<SearchQueryItem> searchQueryItems) {
        User userFrom = null;
        ShareBase userTo = null;
        String can = null;
        String txt = null;
        SearchDate searchDate = null;
        boolean includeChat = false;
        // From, To and the shared text slot keep the first matching item, because each check needs
        // the slot to still be null; File, Link, Chat and Date overwrite, so the last one wins.
        // Text and Tag share txt, so with items [Tag "a", Text "b"] the text becomes "a". Each
        // data object is cast to the type its item kind implies.
        for (SearchQueryItem searchQueryItem : searchQueryItems) {
            if (userFrom == null && searchQueryItem.getType() == SearchQueryItem.Type.From) {
                userFrom = (User) searchQueryItem.getDataObject();
            } else if (userTo == null && searchQueryItem.getType() == SearchQueryItem.Type.To) {
                userTo = (ShareBase) searchQueryItem.getDataObject();
            } else if (txt == null && searchQueryItem.getType() == SearchQueryItem.Type.Text) {
                txt = (String) searchQueryItem.getDataObject();
            } else if (txt == null && searchQueryItem.getType() == SearchQueryItem.Type.Tag) {
                txt = (String) searchQueryItem.getDataObject();
            } else if (searchQueryItem.getType() == SearchQueryItem.Type.File) {
                // The post kind comes from the data object's toString, and File and Link share
                // can, so a later Link replaces an earlier File choice; a string the six-argument
                // overload does not recognise yields no filter.
                can = searchQueryItem.getDataObject().toString();
            } else if (searchQueryItem.getType() == SearchQueryItem.Type.Link) {
                can = "Links";
            } else if (searchQueryItem.getType() == SearchQueryItem.Type.Chat) {
                includeChat = (boolean) searchQueryItem.getDataObject();
            } else if (searchQueryItem.getType() == SearchQueryItem.Type.Date) {
                searchDate = ((SearchDate) searchQueryItem.getDataObject());
            }
        }

        return getSearchFilterArray(userFrom, userTo, can, txt, includeChat, searchDate);
    }

    /**
     * Filters are appended in a fixed order: sender, recipient, post kind, chats, text, end date.
     * Null or false arguments add nothing, so all-null input returns an empty list.
     */
    public static List<SearchFilter> getSearchFilterArray(User userFrom, ShareBase to, String what, String text, boolean chats, SearchDate searchDate) {
        String value;
        String typeDetail;
        String searchItemName;
        List<SearchFilter> searchFilters = new ArrayList<>();

        if (userFrom != null)
            searchFilters.add(new SearchFilter(TYPE_FROM, userFrom.getName(), userFrom.getUserId()));
        // A recipient that is not a User must be a Group, since it is cast without a check; users
        // supply their user id, groups their unique id.
        if (to != null) {
            if(to instanceof User){
                searchFilters.add(new SearchFilter(TYPE_TO, ((User) to).getName(), ((User) to).getUserId()));
            }else {
                searchFilters.add(new SearchFilter(TYPE_TO, ((Group) to).getName(), ((Group) to).getUniqueId()));
            }
        }
        // Maps the name in what to a type key, a shown value and a search item string, matched
        // exactly and case-sensitively; for example "PDFs" becomes has / PDFs / pdf, and "Links"
        // becomes is / Links with the code "4" passed through unchanged.
        if (what != null) {
            if (what.equals("All posts")) {
                typeDetail = TYPE_IS;
                value = what;
                searchItemName = "6";
            } else if(what.equals("Links")) {
                searchItemName = "4";
                typeDetail = TYPE_IS;
                value = what;
            }  else if (what.equals("Any attachments")) {
                typeDetail = TYPE_HAS;
                value = "Any";
                searchItemName = "Any";
            } else if (what.equals("Images")) {
                typeDetail = TYPE_HAS;
                searchItemName = "jpg,jpeg,jfif,tif,png,gif,bmp,ppm,pgm,pbm,pnm,svg,psd,tga";
                value = "Images";
            } else if (what.equals("Videos")) {
                typeDetail = TYPE_HAS;
                searchItemName = "video";
                value = "Videos";
            } else if (what.equals("Audios")) {
                typeDetail = TYPE_HAS;
                searchItemName = "mp3,wav,ogg,flac,wma,aiff,aif,vox,au,aac,caf,m4a,amr";
                value = "Audios";
            } else if (what.equals("Documents")) {
                typeDetail = TYPE_HAS;
                searchItemName = "doc,docx";
                value = "Documents";
            } else if (what.equals("Spreadsheets")) {
                typeDetail = TYPE_HAS;
                searchItemName = "xlsx,xls";
                value = "Spreadsheets";
            } else if (what.equals("Presentations")) {
                typeDetail = TYPE_HAS;
                searchItemName = "ppt,pptx";
                value = "Presentations";
            } else if (what.equals("PDFs")) {
                typeDetail = TYPE_HAS;
                searchItemName = "pdf";
                value = "PDFs";
            } else if (what.equals("Drafts")) {
                typeDetail = "in";
                searchItemName = "drafts";
                value = "Drafts";
            } else {
                typeDetail = null;
                searchItemName = null;
                value = null;
            }
            if (typeDetail != null && value != null && searchItemName != null)
                searchFilters.add(new SearchFilter(typeDetail, value, searchItemName));
        }

        if (chats)
            searchFilters.add(new SearchFilter(TYPE_IS, "Chats", "10"));


        // The text filter carries the text both as its shown value and as the only element of its
        // item array.
        if (text != null) {
            String[] items = new String[1];
            items[0] = text;
            searchFilters.add(new SearchFilter(TYPE_TEXT, text, items));
        }

        // Only the end date becomes a filter; it is converted by TimeUtils.convertDateToEpoch and
        // used as both value and item.
        if(searchDate != null){
            TimeUtils.convertDateToEpoch(searchDate.getStartDate());
            String epochEndDate = TimeUtils.convertDateToEpoch(searchDate.getEndDate());
            boolean addFilter = false;
            // The five listed ranges enable the filter; any other range leaves addFilter false and
            // nothing is added.
            switch (searchDate.getRange()) {
                case ThisWeek:
                case Today:
                case SpecificDate:
                case ThisMonth:
                case ThisQuater:
                    addFilter = true;
                    break;
            }
            if(addFilter)
                searchFilters.add(new SearchFilter(TYPE_TO_DATE, epochEndDate, epochEndDate));
        }

        return searchFilters;
    }

    /**
     * Builds a wrapper that filters by sender, using the user's display name and unique id; from
     * must not be null.
     */
    public static PostSearchFilterWrapper createFilterWrapper(User from) {
        PostSearchFilterWrapper filterWrapper = createFilterWrapper();

        SearchFilterData searchFilterData = new SearchFilterData("from", from.getDisplayName(), from.getUniqueId());
        filterWrapper.getPostSearchFilter().getFilter().add(searchFilterData);

        return filterWrapper;
    }

    public static PostSearchFilterWrapper createFilterWrapperUser(String userName, String uniqueId) {
        PostSearchFilterWrapper filterWrapper = createFilterWrapper();
        SearchFilterData searchFilterData = new SearchFilterData("from", userName, uniqueId);
        filterWrapper.getPostSearchFilter().getFilter().add(searchFilterData);

        return filterWrapper;
    }

    /**
     * Builds a recipient filter for a group and copies the group's editable flag onto the wrapper.
     */
    public static PostSearchFilterWrapper createFilterWrapper(Group to) {
        PostSearchFilterWrapper filterWrapper = createFilterWrapper();

        filterWrapper.setGroupEditable(to.isGroupEditable());

        SearchFilterData searchFilterData = new SearchFilterData("to", to.getDisplayName(), to.getId());
        filterWrapper.getPostSearchFilter().getFilter().add(searchFilterData);

        return filterWrapper;
    }

    public static PostSearchFilterWrapper createFilterWrapper(String title, String uniqIdTo) {
        PostSearchFilterWrapper filterWrapper = createFilterWrapper();

        SearchFilterData searchFilterData = new SearchFilterData("to", title, uniqIdTo);
        filterWrapper.getPostSearchFilter().getFilter().add(searchFilterData);

        return filterWrapper;
    }

    /**
     * The SearchFilterData constructor takes type, title, then data, which differs from this
     * method's argument order. The search string is stored only when UIUtils.isStringValid accepts
     * it.
     */
    public static PostSearchFilterWrapper createFilterWrapper(String type, Object data, String title, String searchFilterString) {
        PostSearchFilterWrapper filterWrapper = createFilterWrapper();

        SearchFilterData searchFilterData = new SearchFilterData(type, title, data);
        filterWrapper.getPostSearchFilter().getFilter().add(searchFilterData);

        if (UIUtils.isStringValid(searchFilterString)) {
            filterWrapper.setSearchFilterString(searchFilterString);
        }

        return filterWrapper;
    }

    /**
     * Shared starting point for every public builder: marked filtered, not a search, no highlight
     * and no chats, with a new empty list that callers add their one entry to.
     */
    private static PostSearchFilterWrapper createFilterWrapper() {
        PostSearchFilterWrapper filterWrapper = new PostSearchFilterWrapper();
        filterWrapper.setIsFiltered(true);
        filterWrapper.setIsSearch(false);
        filterWrapper.setApplyHighlight(false);
        filterWrapper.setIncludeChats(false);
        PostSearchFilter postSearchFilter = new PostSearchFilter(new ArrayList<>());
        filterWrapper.setPostSearchFilter(postSearchFilter);
        return filterWrapper;
    }
}
