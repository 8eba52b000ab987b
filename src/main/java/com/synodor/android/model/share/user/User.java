/*
 * Holds one user record that Gson fills from JSON using either snake_case or camelCase keys, with
 * getters that fall back from one key's field to the other. Display name, initials, profile image
 * URLs and search tokens are derived lazily and cached in fields; computeData rebuilds most of
 * them, and copyFields calls it after merging another User. copyFields and userUpdated merge and
 * compare records, and rank, relevancy, hasMobile and lastPingTime only move in one direction.
 * Users sort by presence, status and relevancy, and coordinates are stored inside a JSON location
 * string.
 */
package com.synodor.android.model.share.user;

import android.text.TextUtils;

import com.synodor.android.ConvoInstanceFactory;
import com.synodor.android.ConvoMain;
import com.synodor.android.model.GetUserInfoResponse;
import com.synodor.android.model.share.ShareBase;
import com.synodor.android.ptcl_group_member_loc.model.LocationInfo;
import com.synodor.android.util.TimeUtils;
import com.synodor.android.util.UserUtils;
import com.synodor.rewardsbadge.AccountRewardsData;
import com.synodor.xmpp.chat.model.UserPresence;
import com.google.android.gms.maps.model.LatLng;
import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Random;

import org.jivesoftware.smack.util.StringUtils;
import org.jsoup.helper.StringUtil;

/**
 * Natural ordering comes from compareTo; UserRankComparator and UserRelevancyComparator give
 * rank-only and relevancy-only orderings.
 */
public class User extends ShareBase implements Comparable<User> {

    /**
     * Paired with isAccessible below under a different JSON key; isAccessible() is true if either
     * is set, and setAccessible writes both.
     */
    @SerializedName("accessible")
    private boolean accessible;
    /**
     * userUpdated refills this list in place, while setAwardsArray replaces the reference, so
     * after copyFields two users can hold the same list object.
     */
    @SerializedName("awards")
    private ArrayList<AccountRewardsData> awardsArray = new ArrayList<>();
    private boolean isProfilePicUploading = false;

    /**
     * A zero here or in profileImageVersion makes every profile image URL getter return null.
     */
    @SerializedName("profile_image_type")
    private int profileImageType = 0;
    @SerializedName("profile_image_version")
    private int profileImageVersion = 0;
    @SerializedName("user_id")
    private String userId = "";
    @SerializedName("email")
    private String email = "";
    @SerializedName("first_name")
    private String firstName = "";
    @SerializedName("initials")
    private String initials = "";
    @SerializedName("last_name")
    private String lastName = "";
    @SerializedName("display_name")
    private String displayName = "";
    @SerializedName("sign_up_identity")
    private int sign_up_identity = 0;
    @SerializedName("phone_no")
    private String phone_no = "";
    /**
     * Visibility flags where only the value 1 counts as shown (see isShow_email and isShow_phone).
     */
    @SerializedName("show_email")
    private int show_email = 0;
    @SerializedName("show_phone")
    private int show_phone = 0;
    /**
     * copyFields raises rank and relevancy but never lowers them.
     */
    @SerializedName("activityRank")
    private int rank;
    /**
     * Has no JSON key; the constructor starts it at 1, goOffline resets it to 1, and compareTo
     * puts higher values first.
     */
    private int presenceStatus;
    @SerializedName("relevenciesRank")
    private int relevancy;
    /**
     * Holds "1" when the user has a mobile device; setHasMobile turns "true" into "1" and never
     * lets "0" replace "1".
     */
    @SerializedName("has_mobile")
    private String hasMobile;
    /**
     * Compared as a string by setLastPingTime, which only accepts values that sort after the
     * stored one.
     */
    @SerializedName("last_ping_time")
    private String lastPingTime;
    private UserPresence.Device device;
    @SerializedName("status")
    private String status;
    @SerializedName("accountId")
    private String accountId;
    /**
     * setNumber clears and reuses this list, so it must not be null.
     */
    private List<String> numbers;
    @SerializedName("isAccessible")
    private boolean isAccessible;
    @SerializedName("email_verified")
    private int email_verified;
    @SerializedName("phone_verified")
    private int phone_verified;
    @SerializedName("shortName")
    private String shortName;


    private int activityScore;


    @SerializedName("locationStr")
    private String locationStr;
    @SerializedName("designation")
    private String designation;

    @SerializedName("id")
    private String id;

    /**
     * Only the exact value 1 counts as true; any other number means hidden.
     */
    public boolean isShow_phone() {
        return getShow_phone() == 1 ? true : false;
    }

    public boolean isShow_email() {
        return getShow_email() == 1 ? true : false;
    }

    /**
     * camelCase counterparts of firstName, lastName and userId; getFirstName, getLastName and
     * computeDisplayName use them as fallbacks.
     */
    @SerializedName("firstName")
    private String firstNameMap;

    @SerializedName("lastName")
    private String lastNameMap;

    @SerializedName("userId")
    private String userIdMap;

    /* Once the matching tokens are computed they are retained till the user resource
       gets updated */
    private transient String[] tokensToMatch;

    /**
     * Transient caches filled on first use by the image URL getters; null means not computed yet,
     * and Gson neither reads nor writes them.
     */
    private transient String profileImageUrl;

    private transient String profileImageUrlSmall;

    private transient String hdProfileImageUrl;

    private transient GetUserInfoResponse userProfileInfo;

    /**
     * Picked once per instance in the range 0 to 6; being transient, it is not kept across
     * serialization.
     */
    private transient int smilyIndex = new Random().nextInt(7);

    @SerializedName("user_type")
    private String userType;

    /**
     * Defaults avoid nulls in the string getters and mark a new user as ACTIVE with presence 1.
     */
    public User(){
        setShareType(0);
        presenceStatus = 1;
        rank = 0;
        relevancy = 0;
        hasMobile = "";
        lastPingTime = "";
        status = STATUS_ACTIVE;
        numbers = new ArrayList<>();
        userType = "";
    }

    public int getProfileImageType() {
        return profileImageType;
    }

    public void setProfileImageType(int profileImageType) {
        this.profileImageType = profileImageType;
    }

    public int getProfileImageVersion() {
        return profileImageVersion;
    }

    public void setProfileImageVersion(int profileImageVersion) {
        this.profileImageVersion = profileImageVersion;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    @Override
    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    /**
     * Falls back from firstName to firstNameMap to the first word of the display name; for
     * example, with both fields empty and display name "Ana Lee" it returns "Ana". It can return
     * null if firstName is empty, firstNameMap is null and there is no display name.
     */
    public String getFirstName() {
        String firstNameEmp=firstName;
        if(TextUtils.isEmpty(firstNameEmp)){
            firstNameEmp = firstNameMap;
        }
        // Calling getDisplayName here may run computeDisplayName, which can overwrite firstName
        // and lastName.
        if(TextUtils.isEmpty(firstNameEmp)){
            if (!TextUtils.isEmpty(getDisplayName())) {
                firstNameEmp = getDisplayName().split(" ")[0];
            }
        }
        return firstNameEmp;
    }

    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    public String getLastName() {

        // lastNameMap is used only when lastName is null or empty and the map value is non-empty;
        // otherwise lastName is returned as is, even if null or empty.
        if((lastName==null || TextUtils.isEmpty(lastName)) && !TextUtils.isEmpty(lastNameMap)) {
            return lastNameMap;
        } else return lastName;

    }

    public void setLastName(String lastName) {
        this.lastName = lastName;
    }

    public boolean isAccessible() {
        return isAccessible || accessible;
    }

    public void setAccessible(boolean accessible) {
        this.accessible = accessible;
        this.isAccessible = accessible;
    }

    /**
     * With both names present the result is the two first letters joined by a space, so "Ana" and
     * "Lee" give "A L". Otherwise it uses the first letters of the first two display name words,
     * and it leaves an empty string when no name is available.
     */
    public void computeInitials(){
        String initialStr = "";
        if (!StringUtil.isBlank(getFirstName()) && !StringUtil.isBlank(getLastName())) {
            initialStr += getFirstName().charAt(0);
            initialStr = initialStr + " " + getLastName().charAt(0);
        } else if (!StringUtil.isBlank(getDisplayName())) {
            String[] names = getDisplayName().split(" ");
            initialStr += names[0].charAt(0);
            if (names.length > 1 && !StringUtil.isBlank(names[1])) {
                initialStr = initialStr + " " + names[1].charAt(0);
            }
        }
        this.initials = initialStr;
    }

    /**
     * An empty cache triggers a recompute; a user with no names keeps "" and recomputes on every
     * call.
     */
    public String getInitials() {
        String initialsEmp = initials;
        if (initialsEmp.isEmpty()) {
            computeInitials();
        }
        return initials;
    }

    /**
     * Fills firstName from firstNameMap when it is empty. Otherwise, if userIdMap resolves through
     * the user manager, it sets firstName to that user's display name, even when firstName already
     * had a value. It fills lastName from lastNameMap the same way, replaces nulls with "", and
     * then builds "first last".
     */
    public void computeDisplayName() {

        if (TextUtils.isEmpty(firstName) && firstNameMap != null) {
            firstName = firstNameMap;
        } else if (userIdMap != null && ConvoInstanceFactory.getInstance()!=null&& ConvoInstanceFactory.getInstance().getUserManager() != null && ConvoInstanceFactory.getInstance().getUserManager().getUserFromId(userIdMap) != null) {
            firstName = ConvoInstanceFactory.getInstance().getUserManager().getUserFromId(userIdMap).getDisplayName();
        }

        if (TextUtils.isEmpty(lastName) && lastNameMap != null) {
            lastName = lastNameMap;
        }

        if(firstName ==null)
            firstName = "";
        if(lastName==null)
            lastName = "";

        String displayName = "";
        // With no first or last name it takes the base class display name; with only a last name,
        // displayName stays "".
        if (TextUtils.isEmpty(firstName) && TextUtils.isEmpty(lastName)) {
            displayName = super.getDisplayName();
        } else if (!TextUtils.isEmpty(firstName)) {
            displayName += firstName;
            displayName += " " + lastName;
        }
        // trim drops the space left by an empty last name, so "Ana" plus "" gives "Ana".
        this.displayName = displayName.trim();
    }

    /**
     * Computes lazily when the cached value is empty; an empty result is recomputed on each call,
     * and each recompute can also change firstName and lastName.
     */
    @Override
    public String getDisplayName() {
        String userDisplayName = displayName;
        if (TextUtils.isEmpty(userDisplayName)) {
            computeDisplayName();
            userDisplayName = displayName;
        }
        return userDisplayName;
    }

    /**
     * Prefers the base class name and uses the display name only when that is empty.
     */
    @Override
    public String getName() {
        String userName = super.getName();
        if (TextUtils.isEmpty(userName)) {
            userName = getDisplayName();
        }
        return userName;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public int getSmilyIndex() {
        return smilyIndex;
    }

    /**
     * The user id doubles as the unique id used by the shared base type.
     */
    @Override
    public String getUniqueId() {
        return userId;
    }

    public String getShortName() {
        return shortName;
    }

    public void setShortName(String shortName) {
        this.shortName = shortName;
    }

    public int getRank() {
        return rank;
    }

    public void setRank(int rank) {
        this.rank = rank;
    }

    public int getPresenceStatus() {
        return presenceStatus;
    }

    public void setPresenceStatus(int presenceStatus) {
        this.presenceStatus = presenceStatus;
    }

    public int getActivityScore() {
        return activityScore;
    }

    public void setActivityScore(int activityScore) {
        this.activityScore = activityScore;
    }

    public int getRelevancy() {
        return relevancy;
    }

    public void setRelevancy(int relevancy) {
        this.relevancy = relevancy;
    }

    /**
     * Normalizes null to "" so callers and setLastPingTime can compare without null checks.
     */
    public String getLastPingTime() {
        if (lastPingTime == null) lastPingTime = "";
        return lastPingTime;
    }

    /**
     * Rejects null, empty and any value that does not sort after the stored one. A stored ""
     * accepts any non-empty value, because "" sorts first.
     */
    public void setLastPingTime(String lastPingTime) {
        if (lastPingTime == null || lastPingTime.isEmpty()) return;
        if (getLastPingTime().compareTo(lastPingTime) < 0) {
            this.lastPingTime = lastPingTime;
        }
    }

    public String getHasMobile() {
        if (hasMobile == null) hasMobile = "";
        return hasMobile;
    }

    /**
     * Reads the field directly, so only the exact string "1" counts.
     */
    public boolean hasMobile() {
        return "1".equals(hasMobile);
    }

    public UserPresence.Device getDevice() {
        return device;
    }

    public void setDevice(UserPresence.Device device) {
        this.device = device;
    }

    /**
     * For example, with "1" stored, an incoming "0" is ignored, "true" is stored as "1", and any
     * other non-empty value replaces the stored one.
     */
    public void setHasMobile(String hasMobile) {
        if (hasMobile == null || hasMobile.isEmpty()) return;
        if (hasMobile.equals("0") && getHasMobile().equals("1")) return;
        if (hasMobile.equals("true")) this.hasMobile = "1";
        else this.hasMobile = hasMobile;
    }

    public String getUserType() {
        return userType;
    }

    public void setUserType(String userType) {
        this.userType = userType;
    }

    /**
     * An exact, case-sensitive match on "SYSTEM".
     */
    public boolean isTypeSystem(){
        return userType.equals("SYSTEM") ? true : false;
    }

    /**
     * Applies the constructor defaults first, then runs the full copy, including computeData.
     */
    public User(User user) {
        this();
        copyFields(user);
    }

    /**
     * Rank and relevancy are only raised. When avoidComputes is true, the copy stops after the
     * name, access, image, sign-up identity, visibility and verification fields.
     */
    public void copyFields(User user, boolean avoidComputes) {
        if (rank < user.rank) setRank(user.getRank());
        if (relevancy < user.relevancy) setRelevancy(user.getRelevancy());

        setName(user.getName());
        setAccessible(user.isAccessible());
        setProfileImageType(user.getProfileImageType());
        setProfileImageVersion(user.getProfileImageVersion());
        setSign_up_identity(user.getSign_up_identity());
        setShow_email(user.getShow_email());
        setShow_phone(user.getShow_phone());
        setEmail_verified(user.getEmail_verified());
        setPhone_verified(user.getPhone_verified());

        if (avoidComputes) return;
        // The awards list is shared by reference, not copied.
        setAwardsArray(user.getAwardsArray());
        setUserId(user.getUserId());
        setActivityScore(user.getActivityScore());
        setEmail(user.getEmail());
        // Copies the values the getters resolve, so fallback first and last names become real
        // fields on this user.
        setFirstName(user.getFirstName());
        setLastName(user.getLastName());
        setShortName(user.getShortName());
        setStatus(user.getStatus());
        // Runs after the names and status are copied so the derived URLs, display name and
        // initials use them. If ConvoMain.context is null it does nothing, and the cached display
        // name stays unchanged.
        computeData();
        // These go through guarded setters, so an older ping time or a "0" mobile flag cannot
        // overwrite newer data here.
        if (StringUtils.isNotEmpty(user.getHasMobile())) {
            setHasMobile(user.getHasMobile());
        }
        if (StringUtils.isNotEmpty(user.getLastPingTime())) {
            setLastPingTime(user.getLastPingTime());
        }

        if (!StringUtil.isBlank(user.getUserType())) {
            setUserType(user.getUserType());
        }

    }

    public boolean userUpdated(User user) {
        return userUpdated(user, false);
    }

    /**
     * Reports whether user differs from this one. With avoidPublicData set, only access, image
     * type and version, and name are compared.
     */
    public boolean userUpdated(User user, boolean avoidPublicData) {
        boolean updated = isAccessible() != user.isAccessible()
                || getProfileImageVersion() != user.getProfileImageVersion()
                || getProfileImageType() != user.getProfileImageType();

        updated |= areStringsUpdated(getName(), user.getName());

        if (avoidPublicData) return updated;
        // Refills this user's own list in place without counting it as a change. The identity
        // check skips the refill when both users share one list, since clearing it first would
        // empty both.
        if (user.getAwardsArray() != null && user.getAwardsArray() != this.awardsArray) {
            this.awardsArray.clear();
            this.awardsArray.addAll(user.getAwardsArray());
        }
        // A lower incoming rank or relevancy is not a change, which matches copyFields only
        // raising them.
        if (getRank() < user.getRank()) updated = true;
        if (getRelevancy() < user.getRelevancy()) updated = true;
        // Non-short-circuit | runs every comparison. Those calls may trigger the lazy display name
        // computation on either user.
        updated |= areStringsUpdated(getDisplayName(), user.getDisplayName())
                | areStringsUpdated(getUserId(), user.getUserId())
                | areStringsUpdated(getEmail(), user.getEmail())
                | areStringsUpdated(getFirstName(), user.getFirstName())
                | areStringsUpdated(getLastName(), user.getLastName())
                | areStringsUpdated(getFirstName(), user.getFirstName())
                | areStringsUpdated(getShortName(), user.getShortName())
                | areStringsUpdated(getHasMobile(), user.getHasMobile())
                | areStringsUpdated(getLastPingTime(), user.getLastPingTime())
                | areStringsUpdated(getStatus(), user.getStatus())
                | areStringsUpdated(getUserType(), user.getUserType())
                | areStringsUpdated(getPhone_no(), user.getPhone_no());
        return updated;
    }

    public void copyFields(User user) {
        copyFields(user, false);
    }

    /**
     * Higher presenceStatus sorts first. With equal presence, users with the same status sort by
     * relevancy, highest first. Otherwise an INVITED user sorts after the other, and if neither is
     * INVITED, relevancy decides. For example, presence 2 against 1 gives Integer(1).compareTo(2)
     * = -1, so the presence-2 user comes first.
     */
    @Override
    public int compareTo(User anotherUser) {

        if (getPresenceStatus() != anotherUser.getPresenceStatus()) {
            return Integer.valueOf(anotherUser.getPresenceStatus()).compareTo(getPresenceStatus());
        } else if (getStatus().equals(anotherUser.getStatus())) {
            return Integer.valueOf(anotherUser.getRelevancy()).compareTo(getRelevancy());
        } else if (User.STATUS_INVITED.equals(getStatus()) || User.STATUS_INVITED.equals(anotherUser.getStatus())) {
            return STATUS_INVITED.equals(getStatus()) ? 1 : -1;
        } else {
            return Integer.valueOf(anotherUser.getRelevancy()).compareTo(getRelevancy());
        }
    }


    /**
     * Values compared against status by the isXxx helpers, compareTo and getStatusType.
     */
    public static final String STATUS_ACTIVE = "ACTIVE";
    public static final String STATUS_INVITED = "INVITED";
    public static final String STATUS_REMOVED = "REMOVED";
    public static final String STATUS_IMPORTED = "IMPORTED";
    public static final String STATUS_INACTIVE = "INACTIVE";
    public static final String STATUS_ON_THE_MOVE = "ONTHEMOVE";

    /**
     * Lower numbers mean higher activity.
     */
    public static final int ACTIVITY_SCORE_HIGH = 1;
    public static final int ACTIVITY_SCORE_MEDIUM = 2;
    public static final int ACTIVITY_SCORE_LOW = 3;

    /**
     * @param timeOfCalculation
     * @return whether state is updated
     */
    public boolean goOffline(long timeOfCalculation) {
        // Only acts when presence is not already 1. The stamped ping time still passes through
        // setLastPingTime, so it is dropped if it does not sort after the stored value.
        if (presenceStatus != 1) {
            setLastPingTime(TimeUtils.formatTimeForLastPing(timeOfCalculation));
            this.presenceStatus = 1;
            return true;
        }
        return false;
    }

    /**
     * Both comparators sort in descending order by swapping the operands.
     */
    public static class UserRankComparator implements Comparator<User> {
        @Override
        public int compare(User o1, User o2) {
            return Integer.valueOf(o2.getRank()).compareTo(o1.getRank());
        }
    }

    public static class UserRelevancyComparator implements Comparator<User> {
        @Override
        public int compare(User o1, User o2) {
            return Integer.valueOf(o2.getRelevancy()).compareTo(o1.getRelevancy());
        }
    }

    public void setUserProfileInfo(GetUserInfoResponse userProfileInfo) {
        this.userProfileInfo = userProfileInfo;
    }

    public GetUserInfoResponse getUserProfileInfo() {
        return userProfileInfo;
    }

    @Override
    public int getSign_up_identity() {
        return sign_up_identity;
    }

    public void setSign_up_identity(int sign_up_identity) {
        this.sign_up_identity = sign_up_identity;
    }

    public int getShow_phone() {
        return show_phone;
    }

    public void setShow_phone(int show_phone) {
        this.show_phone = show_phone;
    }

    public int getShow_email() {
        return show_email;
    }

    public void setShow_email(int show_email) {
        this.show_email = show_email;
    }

    @Override
    public String getPhone_no() {
        return phone_no;
    }

    public void setPhone_no(String phone_no) {
        this.phone_no = phone_no;
    }

    /**
     * The cached URL stays in place until computeProfileImageUrl, computeData or
     * setProfileImageUrl runs; changing the image version through its setter does not refresh it.
     */
    public String getProfileImageUrl() {
        if (getProfileImageType() == 0 || getProfileImageVersion() == 0) return null;
        if (profileImageUrl == null) {
            computeProfileImageUrl();
        }
        return profileImageUrl;
    }

    /**
     * Same pattern as getProfileImageUrl, using the separate HD cache.
     */
    public String getHDProfileImageUrl() {
        if (getProfileImageType() == 0 || getProfileImageVersion() == 0) return null;
        if (hdProfileImageUrl == null) {
            computeHDProfileImageUrl();
        }
        return hdProfileImageUrl;
    }

    /**
     * Same pattern, using the small image cache.
     */
    public String getSmallProfileImageUrl() {
        if (getProfileImageType() == 0 || getProfileImageVersion() == 0) return null;
        if (profileImageUrlSmall == null) {
            computeProfileImageUrlSmall();
        }
        return profileImageUrlSmall;
    }

    public void setProfileImageUrl(String profileImageUrl) {
        this.profileImageUrl = profileImageUrl;
    }


    public void computeProfileImageUrl() {
        this.profileImageUrl = UserUtils.getUserImageUrl(this, null);
    }

    public void computeProfileImageUrlSmall() {
        this.profileImageUrlSmall = UserUtils.getSmallUserImageUrl(this, null);
    }

    public void computeHDProfileImageUrl() {
        // The extra true argument is the only thing that separates the HD URL from the regular
        // one.
        this.hdProfileImageUrl = UserUtils.getUserImageUrl(this, null, true);
    }

    /**
     * Does nothing without an application context. Initials come after the display name because
     * computeInitials may read the name fields that computeDisplayName just filled.
     */
    public void computeData() {
        if (ConvoMain.context == null) {
            return;
        }
        computeProfileImageUrl();
        computeProfileImageUrlSmall();
        computeHDProfileImageUrl();
        computeDisplayName();
        // Initials are rebuilt here even when a cached value exists, unlike in getInitials.
        computeInitials();
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public List<String> getNumbers() {
        return numbers;
    }

    public void setNumbers(List<String> numbers) {
        this.numbers = numbers;
    }

    /**
     * Keeps a single number, replacing whatever the list held.
     */
    public void setNumber(String number) {
        this.numbers.clear();
        this.numbers.add(number);
    }

    public boolean isInvitedUser() {
        return STATUS_INVITED.equals(status);
    }

    public boolean isRemovedUser() {
        return STATUS_REMOVED.equals(status);
    }

    public boolean isImported() {
        return STATUS_IMPORTED.equals(status);
    }

    @Override
    public boolean matches(String[] tokens, String term) {
        // Matching is delegated with this user as both the source of the email and the source of
        // the tokens.
        return compareUserWithEmail(tokens, term, this);
    }

    public boolean compareUserWithEmail(String[] tokens, String term,
                                         User user) {
        // Succeeds on a case-sensitive prefix match of the raw email against term, or when the
        // token check in the base class passes against the cached tokens.
        if ((email != null && email.startsWith(term))
                || matchesComparisonCriteria(tokens,
                getTokensToMatch(user))) {
            return true;
        }
        return false;
    }

    /**
     * The token cache is not cleared by the name or email setters, so one of these methods must be
     * called after such changes for search to see them.
     */
    public void resetTokens() {
        tokensToMatch = null;
    }

    public void regenerateTokens() {
        tokensToMatch = null;
        getTokensToMatch(this);
    }

    /**
     * Builds the lower-cased display name words, then, when an email exists, appends its parts
     * split on space, dot, hyphen and underscore. For example, "Ana Lee" with "ana.lee@host" gives
     * ana, lee, ana, lee@host. The result is cached on the user.
     */
    private static String[] getTokensToMatch(User user) {
        String[] toks = user.tokensToMatch;
        if (toks == null) {
            toks = user.getDisplayName().toLowerCase().split(" ");
            if (!TextUtils.isEmpty(user.email)) {
                String emailId = user.email.toLowerCase();
                String[] emailParts = emailId.split("( |\\.|-|_)");
                String[] tokensToMatch = new String[toks.length
                        + emailParts.length];
                System.arraycopy(toks, 0, tokensToMatch, 0, toks.length);
                System.arraycopy(emailParts, 0, tokensToMatch, toks.length,
                        emailParts.length);
                toks = tokensToMatch;
            }
            user.tokensToMatch = toks;
        }
        return toks;
    }

    /**
     * True when the unconverted name starts with prefix. Otherwise every token must prefix a
     * lower-cased name part, in order, and non-matching parts are skipped. For example, tokens a
     * and l against "Ana-Lee" match "ana" and then "lee". It expects at least one token.
     */
    private boolean matchesEmailComparisonCriteria(String[] tokens, String prefix, String fullDisplayName) {
        String displayName = fullDisplayName.toLowerCase();
        if (fullDisplayName.startsWith(prefix)) {
            return true;
        }
        String[] nameParts = displayName.split("( |\\.|-|_)");
        int index = 0;
        for (String part : nameParts) {
            if (part.startsWith(tokens[index])) {
                if (index == tokens.length - 1) {
                    return true;
                } else {
                    index++;
                }
            }
        }
        return false;
    }

    public int getEmail_verified() {
        return email_verified;
    }

    public void setEmail_verified(int email_verified) {
        this.email_verified = email_verified;
    }

    public int getPhone_verified() {
        return phone_verified;
    }

    public void setPhone_verified(int phone_verified) {
        this.phone_verified = phone_verified;
    }

    /**
     * Returns the live list, which userUpdated may clear and refill.
     */
    public ArrayList<AccountRewardsData> getAwardsArray() {
        return awardsArray;
    }

    public void setAwardsArray(ArrayList<AccountRewardsData> awardsArray) {
        this.awardsArray = awardsArray;
    }

    public String getLocationStr() {
        return locationStr;
    }

    public void setLocationStr(String locationStr) {
        this.locationStr = locationStr;
    }

    public String getDesignation() {
        return designation;
    }

    public void setDesignation(String designation) {
        this.designation = designation;
    }


    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getAccountId() {
        return accountId;
    }

    public void setAccountId(String accountId) {
        this.accountId = accountId;
    }

    public String getUserIdMap() {
        return userIdMap;
    }


    public boolean isActiveUser() {
        return STATUS_ACTIVE.equals(status);
    }

    public boolean isInActiveUser() {
        return STATUS_INACTIVE.equals(status);
    }

    public boolean isOnTheMove() {
        return STATUS_ON_THE_MOVE.equals(status);
    }

    public boolean isProfilePicUploading() {
        return isProfilePicUploading;
    }

    public void setProfilePicUploading(boolean profilePicUploading) {
        isProfilePicUploading = profilePicUploading;
    }

    /**
     * ONTHEMOVE gives 1 and ACTIVE gives 2; every other status, including INACTIVE, INVITED and
     * null, gives 3.
     */
    public int getStatusType() {
        if (isOnTheMove()) {
            return 1;
        } else if (isActiveUser()) {
            return 2;
        } else if (isInActiveUser()) {
            return 3;
        } else {
            return 3;
        }
    }

    /**
     * Acts only when a location JSON already exists. It parses it, replaces the coordinates with
     * latitude then longitude, and writes it back.
     */
    public void setCoordinates(LatLng coordinates) {
        if(locationStr != null) {
            ArrayList<Double> coords = new ArrayList<>();
            coords.add(coordinates.latitude);
            coords.add(coordinates.longitude);
            LocationInfo locationInfo = new Gson().fromJson(locationStr, LocationInfo.class);
            locationInfo.setCoordinates(coords);
            setLocationStr(new Gson().toJson(locationInfo));
        }
    }

    /**
     * Reads coordinate entries 0 and 1 as latitude and longitude, and returns 0,0 when no location
     * string is stored.
     */
    public LatLng getCoordinates(){
        if(locationStr != null) {
            LocationInfo locationInfo = new Gson().fromJson(locationStr, LocationInfo.class);
            return new LatLng(locationInfo.getCoordinates().get(0), locationInfo.getCoordinates().get(1));
        }
        return new LatLng(0.0d, 0.0d);
    }


}
