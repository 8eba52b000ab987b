/*
 * File-type filter for search, plus the menu of choices for it. On its first call, getAllTypes
 * builds one SearchQuery for each entry of allTypesArray, each wrapping a single File-type
 * SearchQueryItem around a new SearchFile. getSearchQueryItemForType also records that SearchFile
 * in allFileTypes, so the two static lists fill together and in the same order. toString gives a
 * type's display label, and getTypeString gives its prefix: "Is: " for links and "Has: "
 * otherwise.
 */
package com.synodor.android.model.search;

import com.synodor.android.ui.SearchQuery;

import java.util.ArrayList;
import java.util.List;

public class SearchFile {
    public static final String SEARCH_TYPE_CONST = "Has: ";
    public static final String SEARCH_TYPE_CONST_LINK = "Is: ";

    public static final String SEARCH_TYPE_ANY = "Any";
    public static final String SEARCH_TYPE_ALL_POSTS = "All posts";
    public static final String SEARCH_TYPE_ANY_ATTACHMENTS = "Any attachments";
    public static final String SEARCH_TYPE_DOCUMENTS = "Documents";
    public static final String SEARCH_TYPE_AUDIOS = "Audios";
    public static final String SEARCH_TYPE_SPREAD_SHEETS = "Spreadsheets";
    public static final String SEARCH_TYPE_PRESENTATIONS = "Presentations";
    public static final String SEARCH_TYPE_LINKS = "Links";
    public static final String SEARCH_TYPE_IMAGES = "Images";
    public static final String SEARCH_TYPE_VIDEOS = "Videos";
    public static final String SEARCH_TYPE_DRAFTS = "Drafts";
    public static final String SEARCH_TYPE_PDFs = "PDFs";


    /**
     * Starts at -1 and is public, like SearchDate's field of the same name.
     */
    public int selectedIndex = -1;

    /**
     * Static lists shared by every caller. Each stays null until first built and is then reused;
     * nothing here clears or rebuilds them.
     */
    private static List<SearchQuery> allTypes;
    private static List<SearchFile> allFileTypes;

    /**
     * Builds 11 queries in allTypesArray order, not enum order, so index 0 is All posts and index
     * 1 is Links. allFileTypes[i] then holds the SearchFile inside allTypes[i], as long as no
     * other getSearchQueryItemForType call appended to that list first.
     */
    public static List<SearchQuery> getAllTypes() {
        if (allTypes == null) {
            allTypes = new ArrayList<>();
            for (int i = 0; i < allTypesArray.length; i++) {
                SearchQueryItem item = getSearchQueryItemForType(allTypesArray[i]);
                List<SearchQueryItem> aa = new ArrayList<>();
                aa.add(item);
                SearchQuery sq = new SearchQuery(aa);
                allTypes.add(sq);
            }
        }
        return allTypes;
    }
    /**
     * The null check alone leaves an empty list; it is the getAllTypes call that fills it, with
     * one SearchFile appended per type.
     */
    public static List<SearchFile> getAllFileTypes() {
        if (allFileTypes == null) {
            allFileTypes = new ArrayList<>();
            getAllTypes();
        }
        return allFileTypes;
    }
    /**
     * Each call creates a new SearchFile and appends it to the static allFileTypes, so calls made
     * outside getAllTypes grow that list past 11 entries.
     */
    public static SearchQueryItem getSearchQueryItemForType(Type type){
        SearchFile searchFile = new SearchFile(type);
        if (allFileTypes == null) {
            allFileTypes = new ArrayList<>();
        }
        allFileTypes.add(searchFile);
        SearchQueryItem item = new SearchQueryItem(searchFile, SearchQueryItem.Type.File);

        return item;
    }


    /**
     * Menu order of the file-type choices, which differs from the enum's declaration order;
     * getAllTypes follows this array.
     */
    private static final Type allTypesArray[] = new Type[]{
            Type.AllPosts,
            Type.Links,
            Type.AnyAttachments,
            Type.Documents,
            Type.Images,
            Type.Videos,
            Type.Audios,
            Type.PDFs,
            Type.Presentations,
            Type.SpreadSheets,
            Type.Drafts,
    };

    public enum Type {
        AllPosts,
        AnyAttachments,
        Images,
        Videos,
        Audios,
        PDFs,
        Links,
        Documents,
        Presentations,
        SpreadSheets,
        Drafts,
    }

    private Type type;

    /**
     * Links gets "Is: " and every other type gets "Has: "; type must be non-null, because equals
     * is called on it.
     */
    public String getTypeString(){
        return (type.equals(Type.Links)) ? SEARCH_TYPE_CONST_LINK : SEARCH_TYPE_CONST;
    }
    public int getSelectedIndex() {
        return selectedIndex;
    }

    public void setSelectedIndex(int selectedIndex) {
        this.selectedIndex = selectedIndex;
    }


    public SearchFile(Type type) {
        this.type = type;
    }

    public Type getType() {
        return type;
    }

    public void setType(Type type) {
        this.type = type;
    }

    @Override
    public String toString() {
        return getTypeStringFromTypeEnum(this.type);
    }

    /**
     * The "All posts" default would apply only to a type without a case, but each of the 11
     * constants has one. A null type throws NullPointerException at the switch.
     */
    public static String getTypeStringFromTypeEnum(Type type){
        String typeString = "All posts";
        switch (type) {
            case AllPosts:
                typeString = SEARCH_TYPE_ALL_POSTS;
                break;
            case AnyAttachments:
                typeString = SEARCH_TYPE_ANY_ATTACHMENTS;
                break;
            case Images:
                typeString = SEARCH_TYPE_IMAGES;
                break;
            case Videos:
                typeString = SEARCH_TYPE_VIDEOS;
                break;
            case Audios:
                typeString = SEARCH_TYPE_AUDIOS;
                break;
            case PDFs:
                typeString = SEARCH_TYPE_PDFs;
                break;
            case Links:
                typeString = SEARCH_TYPE_LINKS;
                break;
            case Documents:
                typeString = SEARCH_TYPE_DOCUMENTS;
                break;
            case Presentations:
                typeString = SEARCH_TYPE_PRESENTATIONS;
                break;
            case SpreadSheets:
                typeString = SEARCH_TYPE_SPREAD_SHEETS;
                break;
            case Drafts:
                typeString = SEARCH_TYPE_DRAFTS;
                break;
        }
        return typeString;
    }


}
