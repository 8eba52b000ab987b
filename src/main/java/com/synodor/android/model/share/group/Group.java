/*
 * Holds one group as parsed from JSON by Gson, with several yes/no settings stored as 0/1 ints and
 * read through boolean getters. Groups sort by rank, highest first, then by display name;
 * compareTo and GroupRankComparator use the same rule. A Group can be built by merging a
 * GroupDetail with an existing Group, refreshed in place from another Group by copyFields, fully
 * or partly, and checked against another Group with groupUpdated. The id and accessibility each
 * come from two JSON keys, and the getters merge the pair into one answer.
 */
package com.synodor.android.model.share.group;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;

import com.synodor.android.R;
import com.synodor.android.model.share.ShareBase;
import com.synodor.android.util.JSONParserUtils;
import com.synodor.android.util.Log;
import com.google.gson.annotations.SerializedName;

import java.util.Comparator;
import java.util.List;

@SuppressWarnings("unused")
public class Group extends ShareBase implements Comparable<Group> {

    /**
     * Static, so one drawable is shared by every Group and loaded only once, from whichever
     * Context is passed to getPlaceHolderDrawable first.
     */
    private static Drawable placeHolderDrawable = null;

    /**
     * The isAccess* checks match access against these values ignoring case, so "public" and
     * "PUBLIC" both count as public.
     */
    public static final String ACCESS_SECRET = "SECRET";
    public static final String ACCESS_PUBLIC = "PUBLIC";
    public static final String ACCESS_PRIVATE = "PRIVATE";

    @SerializedName("members_allowed_to_post")
    private List<String> members_allowed_to_post;

    /**
     * Kept as an int like the other 0/1 settings below: the getter treats any non-zero value as
     * true, and the setter writes back exactly 1 or 0.
     */
    @SerializedName("members_can_leave")
    private int members_can_leave;

    @SerializedName("members_can_post")
    private int members_can_post;

    @SerializedName("show_mem_loc_and_movement")
    private int show_mem_loc_and_movement = 0;

    @SerializedName("isSticky")
    private boolean isSticky;

    /**
     * Any non-zero value reads as true, so a stored 2 is reported the same as 1.
     */
    public boolean getMembers_can_post() {
        return (members_can_post != 0);
    }

    @SerializedName("share_location_with_post_automatically")
    private int share_location_with_post_automatically = 0;

    public boolean getAuto_share_location() {
        return (share_location_with_post_automatically != 0);
    }

    @SerializedName("member_can_post_in_this_group")
    private int member_can_post_in_this_group;

    /**
     * Maps the boolean onto the 1/0 int form, so groupUpdated and copyFields compare and copy it
     * the same way as the parsed value.
     */
    public void setMember_can_post_in_this_group(boolean member_can_post_in_this_group) {
        if (member_can_post_in_this_group) {
            this.member_can_post_in_this_group = 1;
        } else {
            this.member_can_post_in_this_group = 0;
        }
    }

    public boolean getMember_can_post_in_this_group() {
        return member_can_post_in_this_group != 0;
    }

    public boolean is_Show_mem_loc_and_movement() {
        return show_mem_loc_and_movement != 0;
    }

    private String accessDisplayString;
    /**
     * Gson skips transient fields, so this link to the detail object is never read from JSON and
     * never written by toJSON; it holds only what setGroupDetail stored.
     */
    private transient GroupDetail groupDetail;

    public List<String> getMembers_allowed_to_post() {
        return members_allowed_to_post;
    }

    public void setMembers_allowed_to_post(List<String> members_allowed_to_post) {
        this.members_allowed_to_post = members_allowed_to_post;
    }

    /**
     * Orders higher rank first and breaks ties by display name in natural String order. For
     * example, ranks 5 and 2 put the rank-5 group first, and two rank-3 groups sort "Alpha" before
     * "Beta".
     */
    public static class GroupRankComparator implements Comparator<Group> {

        @Override
        public int compare(Group lhs, Group rhs) {
            Integer lhsRank = lhs.getRank();
            Integer rhsRank = rhs.getRank();
            String lhsDispName = lhs.getDisplayName();
            String rhsDispName = rhs.getDisplayName();
            if (lhsRank.equals(rhsRank)) {
                return lhsDispName.compareTo(rhsDispName);
            }
            // Arguments are reversed on purpose, so that a larger rank compares as smaller and
            // sorts earlier.
            return rhsRank.compareTo(lhsRank);
        }
    }

    @SerializedName("group_id")
    private String groupId;

    public int getShow_mem_loc_and_movement() {
        return show_mem_loc_and_movement;
    }

    public void setShow_mem_loc_and_movement(int show_mem_loc_and_movement) {
        this.show_mem_loc_and_movement = show_mem_loc_and_movement;
    }

    public void setMembers_can_post(boolean members_can_post) {
        if (members_can_post) {
            this.members_can_post = 1;
        } else {
            this.members_can_post = 0;
        }
    }

    public boolean getMembers_can_leave() {
        return (members_can_leave != 0);
    }

    public void setMembers_can_leave(boolean members_can_leave) {
        if (members_can_leave) {
            this.members_can_leave = 1;
        } else {
            this.members_can_leave = 0;
        }
    }

    public String getCreatedBy() {
        return createdBy;
    }

    public void setCreatedBy(String createdBy) {
        this.createdBy = createdBy;
    }

    @SerializedName("hide_from_feed")
    private String hideFromFeed;

    public String getHideFromFeed() {
        return hideFromFeed;
    }

    public void setHideFromFeed(String hideFromFeed) {
        this.hideFromFeed = hideFromFeed;
    }

    @SerializedName("createdBy")
    private String createdBy;

    @SerializedName("id")
    private String id;

    /**
     * Prefers group_id when it is present and non-empty and otherwise falls back to id. For
     * example, groupId "g7" with id "" returns "g7", while a null groupId returns id.
     */
    public String getId() {
        if (!TextUtils.isEmpty(groupId)) {
            return groupId;
        }

        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    @SerializedName("title")
    private String title;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    // Settings
    @SerializedName("isPublishable")
    private boolean isPublishable;

    public boolean isPublishable() {
        return isPublishable;
    }

    public void setPublishable(boolean isPublishable) {
        this.isPublishable = isPublishable;
    }

    @SerializedName("isHidden")
    private boolean isHidden;

    public boolean isHidden() {
        return isHidden;
    }

    public void setHidden(boolean isHidden) {
        this.isHidden = isHidden;
    }

    @SerializedName("isAccessible")
    private boolean isAccessible;

    @SerializedName("accessible")
    private boolean accessible;

    /**
     * True when either JSON key, isAccessible or accessible, was true, so the group counts as
     * accessible whichever key the response used.
     */
    public boolean isAccessible() {
        return isAccessible || accessible;
    }

    /**
     * Writes both fields so the two keys can never disagree after a local change.
     */
    public void setAccessible(boolean accessible) {
        this.accessible = accessible;
        this.isAccessible = accessible;
    }

    @SerializedName("type")
    private String type;

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    /**
     * Exact, case-sensitive comparison. type must be non-null; the no-arg constructor sets it to
     * "" for that reason.
     */
    public boolean isTypeRegular() {
        return type.equals("REGULAR");
    }

    public boolean isTypeStream() {
        return type.equals("STREAM");
    }

    public boolean isTypeAccountAnnouncements() {
        return type.equals("ACCOUNT_ANNOUNCEMENTS");
    }

    /**
     * An empty title falls back to the ShareBase display name. title must be non-null for isEmpty
     * to run.
     */
    @Override
    public String getDisplayName() {
        if (title.isEmpty()) {
            return super.getDisplayName();
        }

        return title;
    }

    /**
     * Returns the raw id and ignores groupId, unlike getId. With groupId "g7" and id "",
     * getUniqueId gives "" while getId gives "g7".
     */
    @Override
    public String getUniqueId() {
        return id;
    }

    // Own Properties.
    @SerializedName("is_admin")
    private boolean isAdmin;

    public boolean isAdmin() {
        return isAdmin;
    }

    public void setAdmin(boolean isAdmin) {
        this.isAdmin = isAdmin;
    }

    @SerializedName("isDeletable")
    private boolean isDeletable;

    public boolean isDeletable() {
        return isDeletable;
    }

    public void setDeletable(boolean isDeletable) {
        this.isDeletable = isDeletable;
    }

    @SerializedName("isOwner")
    private boolean isOwner;

    public boolean isOwner() {
        return isOwner;
    }

    public void setOwner(boolean isOwner) {
        this.isOwner = isOwner;
    }

    @SerializedName("access")
    private String access;

    @SerializedName("rank")
    private int rank;

    public int getRank() {
        return rank;
    }

    public void setRank(int rank) {
        this.rank = rank;
    }

    /**
     * Matches only on the display name; searchText is not consulted.
     */
    @Override
    public boolean matches(String[] comparisonUpperCasedKeys, String searchText) {
        return matchesComparisonCriteria(comparisonUpperCasedKeys, getDisplayName());
    }

    /**
     * Starts every flag at false or 0 and every string at "", so the equals and isEmpty checks in
     * this class do not meet null on a fresh instance.
     */
    public Group() {
        isPublishable = false;
        isHidden = false;
        isAccessible = false;
        isDeletable = false;
        isAdmin = false;
        isOwner = false;
        hideFromFeed = "";
        id = "";
        setShareType(1);
        title = "";
        createdBy = "";
        access = "";
        rank = 0;
        type = "";
        member_can_post_in_this_group = 0;
        members_can_leave = 0;
        members_can_post = 0;
        share_location_with_post_automatically = 0;
        show_mem_loc_and_movement = 0;
    }

    /**
     * Fields that describe the group itself (title, access, type, member settings) come from
     * groupDetail, while local state such as rank, visibility, ownership and share type comes from
     * group. The id is taken from groupDetail's group id.
     */
    public Group(GroupDetail groupDetail, Group group) {
        // Turns the detail's Integer into text, so a value of 1 becomes "1". It throws if the
        // detail has no hide_from_feed value.
        this.hideFromFeed = groupDetail.getHideFromFeed().toString();
        this.id = groupDetail.getGroupId();
        this.title = groupDetail.getTitle();

        this.isPublishable = group.isPublishable();
        this.isHidden = group.isHidden();
        this.isAccessible = group.isAccessible();
        this.isDeletable = group.isDeletable();
        this.isAdmin = groupDetail.isAdmin();
        this.isOwner = group.isOwner();
        this.setShareType(group.getShareType());
        this.createdBy = group.createdBy;
        this.access = groupDetail.getAccess();
        this.rank = group.getRank();
        this.type = groupDetail.getType();
        this.member_can_post_in_this_group = group.member_can_post_in_this_group;
        // These Integer values are unboxed into ints, so the detail must carry both member
        // settings or construction throws.
        this.members_can_leave = groupDetail.getMembers_can_leave();
        this.members_can_post = groupDetail.getMembers_can_post();
        this.share_location_with_post_automatically = groupDetail.getshare_location_with_post_automatically();
        // Converts the boolean back to the 1/0 form. getShowMemberLocation treats a missing value
        // as 0.
        this.show_mem_loc_and_movement = (groupDetail.getShowMemberLocation() ? 1 : 0);
    }

    /**
     * Reports true when any listed flag, the rank, or any compared string differs between this
     * group and the other. Only these fields count as an update.
     */
    public boolean groupUpdated(Group group) {
        boolean areGroupsUpdated = false;

        areGroupsUpdated = (isAccessible() != group.isAccessible())
                || (isHidden() != group.isHidden())
                || (isPublishable() != group.isPublishable())
                || (isDeletable() != group.isDeletable())
                || (isAdmin() != group.isAdmin())
                || (isOwner() != group.isOwner())
                || (getRank() != group.getRank())
                || isSticky() != group.isSticky()
                || (getMember_can_post_in_this_group()) != (group.getMember_can_post_in_this_group())
                || getshare_location_with_post_automatically() != group.getshare_location_with_post_automatically()
                || getMembers_can_leave() != group.getMembers_can_leave()
                || getMembers_can_post() != group.getMembers_can_post()
                || getShow_mem_loc_and_movement() != group.getShow_mem_loc_and_movement();

        // Uses the non-short-circuit | so that every areStringsUpdated call runs, then ORs in the
        // result of the flag comparison above.
        areGroupsUpdated |= areStringsUpdated(getDisplayName(), group.getDisplayName())
                | areStringsUpdated(getCreatedBy(), group.getCreatedBy())
                | areStringsUpdated(getUniqueId(), group.getUniqueId())
                | areStringsUpdated(getType(), group.getType())
                | areStringsUpdated(getId(), group.getId())
                | areStringsUpdated(getTitle(), group.getTitle())
                | areStringsUpdated(getName(), group.getName())
                | areStringsUpdated(getAccess(), group.getAccess()) | areGroupsUpdated;

        return areGroupsUpdated;
    }

    public void copyFields(Group fields) {
        copyFields(fields, false);
    }
    /**
     * Copies values from fields into this instance. With isPartialData set, only name,
     * accessibility, access and type are taken, and every other field keeps its current value.
     */
    public void copyFields(Group fields, boolean isPartialData) {
        Log.d("Group", "Copying information in group:" +getDisplayName() + ", isPartialData:"  + isPartialData + ", RegionTagModel:" + fields.toJSON());
        setName(fields.getName());
        // Goes through setAccessible, which sets both accessibility fields to the merged value
        // from fields.
        setAccessible(fields.isAccessible());
        setAccess(fields.getAccess());
        setType(fields.getType());
        if (!isPartialData) {
            setCreatedBy(fields.getCreatedBy());
            setHideFromFeed(fields.getHideFromFeed());
            // Reads fields.id directly rather than getId(), so id and groupId are copied as two
            // separate values and the fallback in getId is not applied here.
            setId(fields.id);
            setTitle(fields.getTitle());
            this.groupId = fields.groupId;
            setHidden(fields.isHidden());
            setPublishable(fields.isPublishable());
            setAdmin(fields.isAdmin());
            setDeletable(fields.isDeletable());
            setOwner(fields.isOwner());
            setIsSticky(fields.isSticky());
            setMember_can_post_in_this_group(fields.getMember_can_post_in_this_group());
            setMembers_can_leave(fields.getMembers_can_leave());
            setMembers_can_post(fields.getMembers_can_post());
            setshare_location_with_post_automatically(fields.getshare_location_with_post_automatically());
            setShow_mem_loc_and_movement(fields.getShow_mem_loc_and_movement());
            // A rank of 0 or less in fields leaves the current rank unchanged, so a source without
            // a rank cannot reset an existing ordering.
            if(fields.getRank() > 0)
                setRank(fields.getRank());
        }
    }

    public String toJSON (){
        return JSONParserUtils.toJSON(this);
    }

    /**
     * Uses the same ordering as GroupRankComparator: descending rank, then ascending display name.
     */
    @Override
    public int compareTo(Group o) {

        Integer lhsRank = getRank();
        Integer rhsRank = o.getRank();

        // Higher rank sorts first
        int rankCompare = rhsRank.compareTo(lhsRank);

        if (rankCompare == 0)
            return getDisplayName().compareTo(o.getDisplayName());

        return rankCompare;
    }

    public void setGroupDetail(GroupDetail groupDetail) {
        this.groupDetail = groupDetail;
    }

    public GroupDetail getGroupDetail() {
        return groupDetail;
    }

    public int getshare_location_with_post_automatically() {
        return share_location_with_post_automatically;
    }

    public void setshare_location_with_post_automatically(int share_location_with_post_automatically) {
        this.share_location_with_post_automatically = share_location_with_post_automatically;
    }

    /**
     * Loads the drawable on the first call and returns the cached one after that, whatever Context
     * later calls pass in.
     */
    public Drawable getPlaceHolderDrawable(Context ctx) {
        if (placeHolderDrawable == null) {
            placeHolderDrawable = ctx.getResources().getDrawable(R.drawable.group_icon);
        }
        return placeHolderDrawable;
    }

    public boolean isSticky() {
        return isSticky;
    }

    public void setIsSticky(boolean isSticky) {
        this.isSticky = isSticky;
    }

    public String getAccess() {
        return access;
    }

    public void setAccess(String access) {
        this.access = access;
    }

    /**
     * access must be non-null. Both constructors start it from a value, but setAccess and
     * copyFields can store whatever they are given.
     */
    public boolean isAccessPublic() {
        return access.equalsIgnoreCase(ACCESS_PUBLIC);
    }

    public boolean isAccessPrivate() {
        return access.equalsIgnoreCase(ACCESS_PRIVATE);
    }

    public boolean isAccessSecret() {
        return access.equalsIgnoreCase(ACCESS_SECRET);
    }

    /**
     * Only a PRIVATE access value, in any case, gives the private label. Every other value falls
     * through to "Public Group".
     */
    public String getAccessDisplayString() {
        if(isAccessPrivate()) {
            return "Private Group";
        }

        return "Public Group";
    }

    /**
     * Requires accessibility, and then either admin rights or a REGULAR or STREAM type. For
     * example, a non-admin on an ACCOUNT_ANNOUNCEMENTS group gets false.
     */
    public boolean isGroupEditable() {
        return (isAccessible() && (isAdmin() || isTypeRegular() || isTypeStream()));
    }

    /**
     * A null or empty ShareBase name falls back to the title, so getName and getDisplayName can
     * both end up showing the title.
     */
    @Override
    public String getName() {
        String name = super.getName();
        if (name == null || name.length() == 0) {
            name = getTitle();
        }
        return name;
    }
}
