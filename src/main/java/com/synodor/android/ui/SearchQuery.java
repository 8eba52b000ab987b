/*
 * Holds a search as an ordered list of filter items, plus flags for whether chats are searched and
 * whether the query is committed. The items drive three things: a comma-separated label built and
 * cached by toString, checks on whether the query is a single user, group or file filter, and a
 * per-type comparison in isEqual. setSearchQueryItems is the only method that clears the cached
 * label.
 */
package com.synodor.android.ui;

import com.synodor.android.model.base.ConvoObject;
import com.synodor.android.model.search.SearchDate;
import com.synodor.android.model.search.SearchFile;
import com.synodor.android.model.search.SearchQueryItem;
import com.synodor.android.model.search.SearchQueryItem.DataObjectType;
import com.synodor.android.model.search.SearchQueryItem.Type;
import com.synodor.android.model.session.LoginInformation;
import com.synodor.android.model.share.group.Group;
import com.synodor.android.model.share.user.User;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SearchQuery extends ConvoObject {
	private String displayString;
	private List<SearchQueryItem> searchQueryItems;
	/**
	 * Defaults to the current login's chat setting, and is false when there is no login data or no
	 * network settings.
	 */
	private boolean includeChats = LoginInformation.getCurrentLoginData() != null
			&& LoginInformation.getCurrentLoginData().getNetwork_settings() != null
			&& LoginInformation.getCurrentLoginData().getNetwork_settings().getIs_chat_enabled();
	private boolean isCommitted = false;

	public SearchQuery() {
		super();
	}

	/**
	 * Makes a new list holding the same item objects, so adding to or removing from one query's
	 * list leaves the other's alone. The cached label is carried over, and isCommitted starts
	 * false.
	 */
	public SearchQuery(SearchQuery existingSearchQuery) {
		super();
		if (existingSearchQuery != null) {
			if (existingSearchQuery.getSearchQueryItems() != null) {
				this.searchQueryItems = new ArrayList<SearchQueryItem>(
						existingSearchQuery.getSearchQueryItems());
			}
			this.includeChats = existingSearchQuery.includeChats;
			if(existingSearchQuery.displayString != null) {
				this.displayString = new String(existingSearchQuery.displayString);
			}
		}
	}

	/**
	 * Turns chats on whatever the login setting is, and keeps the caller's list itself rather than
	 * a copy.
	 */
	public SearchQuery(List<SearchQueryItem> searchQueryItems) {
		this(searchQueryItems, true);
	}

	public SearchQuery(List<SearchQueryItem> searchQueryItems, boolean includeChats) {
		super();
		this.searchQueryItems = searchQueryItems;
		this.includeChats = includeChats;
	}

	/**
	 * Creates an empty list on first use and returns the live list, so edits made through it do
	 * not clear the cached label.
	 */
	public List<SearchQueryItem> getSearchQueryItems() {
		if (searchQueryItems == null) {
			searchQueryItems = new ArrayList<SearchQueryItem>();
		}
		return searchQueryItems;
	}

	public void setSearchQueryItems(List<SearchQueryItem> searchQueryItems) {
		displayString = null;
		this.searchQueryItems = searchQueryItems;
	}

	@Override
	public String toString() {
		return toString(true);
	}

	/**
	 * Builds the label only while none is cached, then returns the cached one. Text items are
	 * skipped when includeText is false. For example, items Text "cat" then File "Drafts" give
	 * "\"cat\", In: Drafts" with text, or "In: Drafts" without it.
	 */
	public String toString(boolean includeText) {
		if (displayString == null) {
			StringBuilder sb = new StringBuilder();
			for (SearchQueryItem searchQueryItem : getSearchQueryItems()) {
				if(searchQueryItem.getType().equals(Type.Text) && !includeText) {
					continue;
				}
				String str = searchQueryItem.toString();
				switch (searchQueryItem.getType()) {
				case From:
				case To:
				case Date:
					// Uses the enum constant's own string as the prefix, such as "From: ".
					str = searchQueryItem.getType() + ": " + str;
					break;
				case File:
					// The Drafts file item reads as a location, while every other file item reads
					// as an attachment kind.
					if (str.equals("Drafts")) {
						str = "In: " + str;
					} else {
						str = "Has: " + str;
					}
					break;
				case Link:
					str = "Is:" + str;
					break;
				case Text:
					str = "\"" + str + "\"";
					break;
				default:
					break;
				}
				if (sb.length() > 0) {
					sb.append(", ");
				}
				sb.append(str);
			}
			displayString = sb.toString();
		}
		return displayString;
	}

	public boolean isIncludeChats() {
		return includeChats;
	}

	public void setIncludeChats(boolean includeChats) {
		this.includeChats = includeChats;
	}

	/**
	 * True only when there is exactly one item and its data object is a User, whether that item is
	 * a From, To or other filter.
	 */
	public boolean isJustUserFilter() {
		return searchQueryItems.size() == 1
				&& searchQueryItems.get(0).getDataObjectType() != null
				&& searchQueryItems.get(0).getDataObjectType()
						.equals(DataObjectType.User);
	}

	public boolean isJustFromUserFilter() {
		return isJustUserFilter()
				&& searchQueryItems.get(0).getType().equals(Type.From);
	}

	public User getUserForJustUserFilter() {
		// The cast relies on the User check made in isJustUserFilter.
		if (isJustUserFilter()) {
			return (User) searchQueryItems.get(0).getDataObject();
		}
		return null;
	}

    public boolean isJustGroupFilter() {
        return searchQueryItems.size() == 1 && searchQueryItems.get(0).getDataObjectType() != null && searchQueryItems.get(0).getDataObjectType().equals(DataObjectType.Group);
    }

    public Group getGroupForGroupFilter() {
        if(isJustGroupFilter()) {
            return (Group) searchQueryItems.get(0).getDataObject();
        }
        return null;
    }

	/**
	 * True only for exactly one item of type File.
	 */
	public boolean isTypeQuery() {
		return searchQueryItems.size() == 1 && searchQueryItems.get(0).getType().equals(Type.File);
	}

	/**
	 * Returns the data of the last Text item, or null when there is none.
	 */
	public String getKeyword() {
		String stringToSearch = null;
		for(SearchQueryItem searchQueryItem: searchQueryItems) {
			if(searchQueryItem.getType().equals(Type.Text)) {
				stringToSearch = (String) searchQueryItem.getDataObject();
			}
		}
		return stringToSearch;
	}

	public boolean isCommitted() {
		return isCommitted;
	}

	public void setCommitted(boolean committed) {
		isCommitted = committed;
	}

	/**
	 * Keys on the item type, so a later item of the same type replaces an earlier one.
	 */
	public Map<Type, SearchQueryItem> getItemsMap() {
		Map<Type, SearchQueryItem> map = new HashMap<Type, SearchQueryItem>();
		for(SearchQueryItem item: searchQueryItems) {
			map.put(item.getType(), item);
		}
		return map;
	}

	/**
	 * Compares the chat flag and the set of item types, then each type's item. Text uses equals,
	 * File compares the SearchFile type, and Date uses SearchDate.isEqual. From and To need the
	 * very same data object, and any other type only has to be present.
	 */
	public boolean isEqual(SearchQuery searchQuery) {
		if(includeChats != searchQuery.includeChats) return false;
		Map<Type, SearchQueryItem> map1 = getItemsMap();
		Map<Type, SearchQueryItem> map2 = searchQuery.getItemsMap();
		if(!map1.keySet().equals(map2.keySet())) {
			return false;
		}
		for(Type key: map1.keySet()) {
			SearchQueryItem item1 = map1.get(key);
			SearchQueryItem item2 = map2.get(key);
			if(key.equals(Type.Text)) {
				if(!item1.getDataObject().equals(item2.getDataObject())) {
					return false;
				} else continue;
			}
			if(key.equals(Type.File) && item1.getDataObject() instanceof SearchFile) {
				SearchFile searchFile1 = (SearchFile) item1.getDataObject();
				SearchFile searchFile2 = (SearchFile) item2.getDataObject();
				if(!searchFile1.getType().equals(searchFile2.getType())) {
					return false;
				} else continue;
			}
			if(key.equals(Type.Date) && item1.getDataObject() instanceof SearchDate) {
				SearchDate searchDate1 = (SearchDate) item1.getDataObject();
				SearchDate searchDate2 = (SearchDate) item2.getDataObject();
				if(!searchDate1.isEqual(searchDate2)) {
					return false;
				} else continue;
			}
			if((key.equals(Type.From) || key.equals(Type.To)) && item1.getDataObject() != item2.getDataObject()) {
				return false;
			}
		}
		return true;
	}
}
