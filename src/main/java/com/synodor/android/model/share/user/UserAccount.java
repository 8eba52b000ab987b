/*
 * Holds one account membership record as Gson reads it from JSON, with each field bound to a
 * snake_case key by @SerializedName. Most values stay as raw strings, including dates and
 * flag-like values such as is_test and paid, and the class neither parses nor validates them. A
 * few integer flags are turned into booleans by small helpers, and the helpers use different
 * thresholds: show_phone and show_email count as on only when exactly 1, while
 * invite_guests_as_full_members and is_company_account count as on for any positive value. The
 * accessors only read and write fields, so whatever a setter stores is what the boolean helpers
 * see next.
 */
package com.synodor.android.model.share.user;

import com.synodor.android.model.session.DomainPair;
import com.google.gson.annotations.SerializedName;

import java.util.LinkedList;
import java.util.List;

/**
 * The class has only the implicit no-argument constructor, so a new instance starts with null
 * strings, zero integer flags and an empty domain pair list until Gson or the setters fill them.
 */
public class UserAccount{

    /**
     * isStarter compares this case-sensitively against accountLevel, so "starter" or a null level
     * does not match.
     */
    private static final String ACCOUNT_LEVEL_STARTER = "STARTER";

    /**
     * Bound to the JSON key account_id, and the other annotated fields follow the same pattern.
     * Renaming the Java field leaves the key that is read unchanged, while editing the annotation
     * string changes it.
     */
    @SerializedName("account_id")
    private String accountId;

    @SerializedName("account_level")
    private String accountLevel;

    @SerializedName("account_name")
    private String accountName;

    @SerializedName("account_status")
    private String accountStatus;

    @SerializedName("account_type")
    private String accountType;

    /**
     * Kept as the raw JSON text; this class assumes and checks no date format, and creation_date
     * is handled the same way.
     */
    @SerializedName("cancellation_date")
    private String cancellationDate;

    @SerializedName("creation_date")
    private String creationDate;

    @SerializedName("creator_id")
    private String creatorId;

    @SerializedName("external_feeds_stream_id")
    private String externalFeedsStreamId;

    @SerializedName("image_type")
    private String imageType;

    @SerializedName("image_version")
    private String imageVersion;

    /**
     * Held as a string rather than a boolean, so callers must interpret its text themselves; paid
     * is treated the same way.
     */
    @SerializedName("is_test")
    private String isTest;

    @SerializedName("package_id")
    private String packageId;

    @SerializedName("revision")
    private String revision;

    @SerializedName("user_role")
    private String userRole;

    @SerializedName("user_status")
    private String userStatus;

    @SerializedName("user_privileges")
    private String userPrivileges;

    @SerializedName("user_type")
    private String userType;

    @SerializedName("paid")
    private String paid;

    @SerializedName("process_sign_in")
    private String processSignIn;
    
    /**
     * A key missing from the JSON leaves this at 0, which shouldInviteGuestsAsFullMembers reads as
     * false.
     */
    @SerializedName("invite_guests_as_full_members")
    private int inviteGuestsAsFullMembers;

    @SerializedName("is_company_account")
    private int isCompanyAccount;

    /**
     * Starts as an empty list, so getDomainPairs returns a usable list when the key is absent,
     * because Gson builds the object through the no-argument constructor and the field
     * initializers run. setDomainPairs replaces the list rather than copying into it.
     */
    @SerializedName("domain_pairs")
    private List<DomainPair> domainPairs = new LinkedList<DomainPair>();

    @SerializedName("sign_up_identity")
    private int sign_up_identity;

    /**
     * show_phone() reads this flag and treats only the value 1 as shown, so 0, a missing key or
     * any other number such as 2 all mean hidden. show_email follows the same rule through
     * show_email().
     */
    @SerializedName("show_phone")
    private int show_phone;

    @SerializedName("show_email")
    private int show_email;

    @SerializedName("phone_no")
    private String phone_no;

    /**
     * Role strings that callers can compare with getUserRole; because they are static, they are
     * not part of a serialized instance.
     */
    public final static transient String USER_ROLE_OWNER = "OWNER";
    public final static transient String USER_ROLE_ADMIN = "ADMINISTRATOR";

    /**
     * Has no serialization annotation and no accessors, so other code reads and writes it directly
     * on the instance.
     */
    public int notificaionCount;





    /**
     * Determines if user has chosen to hide phone
     *
     * @return true if user has not hidden phone
     */
    public boolean show_phone() {
        return getShow_phone() == 1;
    }

    /**
     * Determines if user has chosen to hide email
     *
     * @return true if user has not hidden email
     */
    public boolean show_email() {
        return getShow_email() == 1;
    }

    /**
     * 
     * @return
     * The accountId
     */
    public String getAccountId() {
        return accountId;
    }

    /**
     * 
     * @param accountId
     * The account_id
     */
    public void setAccountId(String accountId) {
        this.accountId = accountId;
    }

    /**
     * 
     * @return
     * The accountLevel
     */
    public String getAccountLevel() {
        return accountLevel;
    }

    /**
     * 
     * @param accountLevel
     * The account_level
     */
    public void setAccountLevel(String accountLevel) {
        this.accountLevel = accountLevel;
    }

    /**
     * 
     * @return
     * The accountName
     */
    public String getAccountName() {
        return accountName;
    }

    /**
     * 
     * @param accountName
     * The account_name
     */
    public void setAccountName(String accountName) {
        this.accountName = accountName;
    }

    /**
     * 
     * @return
     * The accountStatus
     */
    public String getAccountStatus() {
        return accountStatus;
    }

    /**
     * 
     * @param accountStatus
     * The account_status
     */
    public void setAccountStatus(String accountStatus) {
        this.accountStatus = accountStatus;
    }

    /**
     * 
     * @return
     * The accountType
     */
    public String getAccountType() {
        return accountType;
    }

    /**
     * 
     * @param accountType
     * The account_type
     */
    public void setAccountType(String accountType) {
        this.accountType = accountType;
    }

    /**
     * 
     * @return
     * The cancellationDate
     */
    public String getCancellationDate() {
        return cancellationDate;
    }

    /**
     * 
     * @param cancellationDate
     * The cancellation_date
     */
    public void setCancellationDate(String cancellationDate) {
        this.cancellationDate = cancellationDate;
    }

    /**
     * 
     * @return
     * The creationDate
     */
    public String getCreationDate() {
        return creationDate;
    }

    /**
     * 
     * @param creationDate
     * The creation_date
     */
    public void setCreationDate(String creationDate) {
        this.creationDate = creationDate;
    }

    /**
     * 
     * @return
     * The creatorId
     */
    public String getCreatorId() {
        return creatorId;
    }

    /**
     * 
     * @param creatorId
     * The creator_id
     */
    public void setCreatorId(String creatorId) {
        this.creatorId = creatorId;
    }

    /**
     * 
     * @return
     * The externalFeedsStreamId
     */
    public String getExternalFeedsStreamId() {
        return externalFeedsStreamId;
    }

    /**
     * 
     * @param externalFeedsStreamId
     * The external_feeds_stream_id
     */
    public void setExternalFeedsStreamId(String externalFeedsStreamId) {
        this.externalFeedsStreamId = externalFeedsStreamId;
    }

    /**
     * 
     * @return
     * The imageType
     */
    public String getImageType() {
        return imageType;
    }

    /**
     * 
     * @param imageType
     * The image_type
     */
    public void setImageType(String imageType) {
        this.imageType = imageType;
    }

    /**
     * 
     * @return
     * The imageVersion
     */
    public String getImageVersion() {
        return imageVersion;
    }

    /**
     * 
     * @param imageVersion
     * The image_version
     */
    public void setImageVersion(String imageVersion) {
        this.imageVersion = imageVersion;
    }

    /**
     * 
     * @return
     * The isTest
     */
    public String getIsTest() {
        return isTest;
    }

    /**
     * 
     * @param isTest
     * The is_test
     */
    public void setIsTest(String isTest) {
        this.isTest = isTest;
    }

    /**
     * 
     * @return
     * The packageId
     */
    public String getPackageId() {
        return packageId;
    }

    /**
     * 
     * @param packageId
     * The package_id
     */
    public void setPackageId(String packageId) {
        this.packageId = packageId;
    }

    /**
     * 
     * @return
     * The revision
     */
    public String getRevision() {
        return revision;
    }

    /**
     * 
     * @param revision
     * The revision
     */
    public void setRevision(String revision) {
        this.revision = revision;
    }

    /**
     * 
     * @return
     * The userRole
     */
    public String getUserRole() {
        return userRole;
    }

    /**
     * 
     * @param userRole
     * The user_role
     */
    public void setUserRole(String userRole) {
        this.userRole = userRole;
    }

    /**
     * 
     * @return
     * The userStatus
     */
    public String getUserStatus() {
        return userStatus;
    }

    /**
     * 
     * @param userStatus
     * The user_status
     */
    public void setUserStatus(String userStatus) {
        this.userStatus = userStatus;
    }

    /**
     * 
     * @return
     * The userPrivileges
     */
    public String getUserPrivileges() {
        return userPrivileges;
    }

    /**
     * 
     * @param userPrivileges
     * The user_privileges
     */
    public void setUserPrivileges(String userPrivileges) {
        this.userPrivileges = userPrivileges;
    }

    /**
     * 
     * @return
     * The userType
     */
    public String getUserType() {
        return userType;
    }

    /**
     * 
     * @param userType
     * The user_type
     */
    public void setUserType(String userType) {
        this.userType = userType;
    }

    /**
     * 
     * @return
     * The paid
     */
    public String getPaid() {
        return paid;
    }

    /**
     * 
     * @param paid
     * The paid
     */
    public void setPaid(String paid) {
        this.paid = paid;
    }

    /**
     * Process of signing in.
     * @return
     */
    public String getProcessSignIn() {
        // Returns the process_sign_in text exactly as stored; nothing here checks or converts it.
        return processSignIn;
    }

    /**
     * Process of signing in.
     * @param processSignIn - the process_sign_in
     */
    public void setProcessSignIn(String processSignIn) {
        this.processSignIn = processSignIn;
    }

    public int getInviteGuestsAsFullMembers() {
        return inviteGuestsAsFullMembers;
    }

    public boolean shouldInviteGuestsAsFullMembers() {
        // Any positive value counts as true, unlike show_phone() and show_email(), which need
        // exactly 1; for example a stored 2 gives true here.
        return inviteGuestsAsFullMembers > 0;

    }

    public void setInviteGuestsAsFullMembers(int inviteGuestsAsFullMembers) {
        this.inviteGuestsAsFullMembers = inviteGuestsAsFullMembers;
    }

    public boolean isCompanyAccount() {
        // Uses the same positive-value rule as shouldInviteGuestsAsFullMembers, so 0 or a negative
        // number gives false; getIsCompanyAccount returns the raw integer.
        return isCompanyAccount > 0;
    }

    public int getIsCompanyAccount() {
        return isCompanyAccount;
    }

    public void setIsCompanyAccount(int isCompanyAccount) {
        this.isCompanyAccount = isCompanyAccount;
    }

    public List<DomainPair> getDomainPairs() {
        // Returns the list this object holds, so changes a caller makes to it show up in later
        // calls.
        return domainPairs;
    }

    public void setDomainPairs(List<DomainPair> domainPairs) {
        this.domainPairs = domainPairs;
    }

    public boolean isStarter() {
        // Calling equals on the constant avoids a NullPointerException when accountLevel is null,
        // and a null level simply gives false.
        return ACCOUNT_LEVEL_STARTER.equals(accountLevel);
    }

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

    public String getPhone_no(){
        return phone_no;
    }

    public void setPhone_no(String phone_no){
        this.phone_no = phone_no;
    }
}
