/*
 * Turns stored notifications into display-ready presentable objects. render takes the newest-first
 * list from a NotificationListHandler and asks the NotificationTemplateHandler for a template for
 * each notification. For every match it fills a NotificationObjectPresentable through
 * renderIndividualNotification, which uses the placeholder scanner, template substitution, the
 * resource-link builder, the icon lookup and the click-action mapping. The handler keeps one
 * reusable output list and the cmin and cmax watermarks between render calls, and cmax only grows
 * unless setCmax is called. Rendering also writes each derived resource link back into its source
 * notification.
 */
package com.synodor.android.managers.notifications;

import android.text.TextUtils;

import com.synodor.android.ConvoInstanceFactory;
import com.synodor.android.ConvoMain;
import com.synodor.android.model.AppInstance;
import com.synodor.android.model.Hierarchy;
import com.synodor.android.model.comments.CollaborationInfo;
import com.synodor.android.model.comments.ResourceLink;
import com.synodor.android.model.comments.ResourcePath;
import com.synodor.android.model.notifications.NotificationObject;
import com.synodor.android.model.notifications.NotificationObjectPresentable;
import com.synodor.android.model.notifications.NotificationTemplate;
import com.synodor.android.model.share.user.User;
import com.synodor.android.util.FileUtils;
import com.synodor.android.util.ImageUtil;
import com.synodor.android.util.JSONParserUtils;
import com.synodor.android.util.Log;
import com.synodor.android.util.TimeUtils;
import com.synodor.android.util.UrlUtils;
import com.synodor.android.util.UserUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

public class NotificationRenderingHandler {

    private static final String TAG = "NotificationRenderingHandler";


    /**
     * render clears and refills this same list instance, so a reference obtained from
     * getPresentableNotificationList always shows the latest result.
     */
    private List<NotificationObjectPresentable>presentableNotificationList = new ArrayList<>();
    private long cmin; // For notif history check
    /**
     * Highest update timestamp seen across render calls, merged with the cMax the caller passes
     * in.
     */
    private long cmax;

    public NotificationRenderingHandler () {
    }

    public List<NotificationObjectPresentable> getPresentableNotificationList() {
        return presentableNotificationList;
    }

    public List<NotificationObjectPresentable> render(NotificationTemplateHandler notificationTemplateHandler,
                                                      NotificationListHandler notificationListHandler, long cMax) {
        // Clear the Return List
        presentableNotificationList.clear();

        // Get notification list sorted
        List<NotificationObject> notificationObjectList = notificationListHandler.getNotificationList();

        // The list is sorted newest first, so its last element has the oldest creation timestamp;
        // on an empty list cmin keeps its previous value.
        int sz = notificationObjectList.size();
        if (sz > 0) {
            this.cmin = notificationObjectList.get(sz-1).getTimestamp();
        }
        for(NotificationObject notification : notificationObjectList ) {
            long notificationCmax = notification.getUpdateTimestamp();
            // cmax is never reset here, so it only grows across calls.
            if (notificationCmax > this.cmax) {
                this.cmax = notificationCmax;
            }
            NotificationTemplate notificationTemplate = notificationTemplateHandler.getMatchingTemplate(notification);
            // Notifications without a matching template are left out of the output.
            if (notificationTemplate != null) {
                // Get the list of Place Holders in String Template
                List<String> listPlaceHolders = getPlaceHolderArray(notificationTemplate.getTemplate());

                NotificationObjectPresentable notificationObjectPresentable = new NotificationObjectPresentable();
                // The raw template is stored first, and renderIndividualNotification reads it back
                // as the text to substitute into.
                notificationObjectPresentable.setNotificationText(notificationTemplate.getTemplate());
                // Render the individual notification
                renderIndividualNotification(listPlaceHolders, notification, notificationObjectPresentable);
                presentableNotificationList.add(notificationObjectPresentable);
            }
        }
        // Update and get max of this.cmax and lastCmax
        this.cmax = cMax > this.cmax ? cMax : this.cmax;
        return presentableNotificationList;
    }

    public long getCmin() {
        return cmin;
    }

    public long getCmax() {
        return cmax;
    }

    public void setCmax(long cmax) {
        this.cmax =  cmax;
    }

    private void renderIndividualNotification(List<String> placeHolderList, NotificationObject notification, NotificationObjectPresentable notificationObjectPresentable) {
        HashMap<String, HashMap<String, String>> actionsFrom = notification.getActionByUsers();
        String resourceLink = null;
        try {
            // A failure here is only logged and leaves resourceLink null, so the follow fallback
            // below may still supply a link.
            resourceLink = getResourceLinkFormInProductNotificationVo(notification);
        } catch (Exception e) {
            Log.e(TAG,"Exception while processing notification: " + JSONParserUtils.getSpecialGsonParser().toJson(notification), e);
        }

        String generatedNotification = null;
        // Text supplied with the notification wins over the template, and then no placeholder is
        // substituted.
        if (!TextUtils.isEmpty(notification.getNotifText())) {
            generatedNotification = notification.getNotifText();
        } else {
            try {
                generatedNotification = notificationObjectPresentable.getNotificationText();
                // Each pass replaces one placeholder in the running string; if a pass throws, the
                // text substituted so far is kept.
                for (String placeHolder : placeHolderList) {
                    generatedNotification = getNotificationTextFromTemplate(generatedNotification, placeHolder, notification, actionsFrom, resourceLink);
                }
            }catch (Exception e) {
                Log.e(TAG,"IN PRODUCT NOTIFICATIONS {renderIndividualNotification}: exception encountered while generating notification text; notification id: " + notification.getNotificationId(), e);
            }
        }

        if (generatedNotification != null) {
            generatedNotification = generatedNotification.trim();
            // An empty result leaves the raw template text set earlier. One trailing colon is
            // dropped, so "shared a post:" becomes "shared a post".
            if(!TextUtils.isEmpty(generatedNotification)) {
                generatedNotification = generatedNotification.endsWith(":") ? generatedNotification.substring(0,generatedNotification.length()-1) : generatedNotification;
                notificationObjectPresentable.setNotificationText(generatedNotification);
            }
        }
        // The icon is a drawable resource name; an unknown action yields null and no icon is set.
        if (getTypeIcon(notification) != null) {
            notificationObjectPresentable.setTypeIcon(getTypeIcon(notification));
        }
        if (!TextUtils.isEmpty(notification.getThumbnailName())) {
            notificationObjectPresentable.setThumbnailName(notification.getThumbnailName());
        } else if(NotificationConstants.RELATIONSHIP_PROFILE_IMAGE.equals(notification.getRelationship()) && !TextUtils.isEmpty(notification.getData())){
            try{
                String data = notification.getData();
                // Data can arrive as a quoted JSON string with escaped quotes, and dropping the
                // outer quotes and every backslash leaves plain JSON such as
                // {"version":3,"type":1}.
                if(data.startsWith("\"") && data.endsWith("\"")){
                    data = data.substring(1,data.length()-1).replaceAll("\\\\","");
                }
                JSONObject json = new JSONObject(data);
                // Both keys must be present as numbers; otherwise getInt throws JSONException,
                // which is caught below and leaves no profile image URL.
                int version = json.getInt("version");
                json.getInt("type");
                notificationObjectPresentable.setProfileImageUrl(FileUtils.getProfilePicUrl(notification.getForUser(), version));
            } catch(JSONException ex){
                Log.e(TAG,"Exception while parsing data from notification: "+notification.getData(),ex);
            }
        }

        if (!TextUtils.isEmpty(resourceLink)) {
            notificationObjectPresentable.setLink(resourceLink);
            // Writing the link back lets a later render return it directly instead of rebuilding
            // it from the path fields.
            notification.setResourceLink(resourceLink);
        } else if (NotificationConstants.ACTION_FOLLOW.equals(notification.getAction())) {
            // Takes the first key in the map's iteration order, not the first actionBy entry, and
            // needs the map to have at least one entry.
            String followingUserId = actionsFrom.keySet().iterator().next();
            ConvoInstanceFactory instanceFactory = ConvoInstanceFactory.getInstance();
            // Without a factory instance no link is set.
            if (instanceFactory != null) {
                User followingUser = instanceFactory.getUserManager(true).getUserFromId(followingUserId);
                if (followingUser != null) {
                    resourceLink = UrlUtils.getWelrelorLinkForUser(followingUser.getEmail(), followingUser.getDisplayName());
                    notificationObjectPresentable.setLink(resourceLink);
                    notification.setResourceLink(resourceLink);
                }
            }
        }

        notificationObjectPresentable.setVersion(notification.getVersion());
        notificationObjectPresentable.setOriginalTime(String.valueOf(notification.getTimestamp()));

        String headerAndTime = TimeUtils.getTimeStampForNotificationHeader(notification.getTimestamp());
        notificationObjectPresentable.setHeaderTimeString(headerAndTime);

        // The thumbnail uses the first actor, whose actionsFrom entry must exist and whose
        // profile_image_version must parse as an int, or this call throws.
        setNotificationThumbnailDetails(notificationObjectPresentable, notification.getActionBy().get(0), Integer.parseInt(actionsFrom.get(notification.getActionBy().get(0)).get("profile_image_version")), actionsFrom.get(notification.getActionBy().get(0)).get("name"));

        setOnClickAction(notification, notificationObjectPresentable);

        // Integer flags become booleans by comparing with 1, so any other value means false.
        notificationObjectPresentable.setRead(notification.getIsRead() == 1);
        notificationObjectPresentable.setAction(notification.getAction());
        notificationObjectPresentable.setMuted(notification.getMuted() == 1);
        notificationObjectPresentable.setLiked(notification.getLiked() == 1);
        notificationObjectPresentable.setAtMentioned(notification.getIsAtMentioned() == 1);
        notificationObjectPresentable.setConversationUId(notification.getConversationUid());
        notificationObjectPresentable.setAppInstanceId(notification.getAppInstanceId());
        notificationObjectPresentable.setId(notification.getNotificationId());
        notificationObjectPresentable.setIsAcknowledgementPost(notification.getIsAcknowledgementPost() == 1);
        notificationObjectPresentable.setFeedId(notification.getFeedId());

    }

    private String getNotificationTextFromTemplate(String stringBuilder, String placeHolder, NotificationObject notification, HashMap<String, HashMap<String, String>> actionsFrom, String resourceLink) {
        // The count comes from the map size while the names come from the first actionBy ids, so
        // both must describe the same actors.
        int actionFromSize = actionsFrom.size();
        if (placeHolder.equals("{FROM}")) {
            String from = "";
            if (actionFromSize > 2) {
                String name1 = actionsFrom.get(notification.getActionBy().get(0)).get("name");
                String name2 = actionsFrom.get(notification.getActionBy().get(1)).get("name");
                int others = actionFromSize - 2;

                // Five actors give "<b>A, B</b> and <b>3 others</b>", and three give "... and <b>1
                // other</b>".
                from = "<b>" + name1 + ", " + name2 + "</b> and <b>" + others;
                if (others == 1) {
                    from += " other";
                } else {
                    from += " others";
                }
            } else if (actionFromSize == 2) {
                // Two actors give "<b>A</b> and <b>B</b>" once the closing tag below is added.
                from = "<b>" + actionsFrom.get(notification.getActionBy().get(0)).get("name") + "</b>" + " and " + "<b>" + actionsFrom.get(notification.getActionBy().get(1)).get("name");
            } else {
                // One actor gives "<b>A </b>", with a space inside the bold tag.
                from = "<b>" + actionsFrom.get(notification.getActionBy().get(0)).get("name") + " ";
            }
            from += "</b>";
            stringBuilder = stringBuilder.replace(placeHolder, from);
        } else if (placeHolder.equals("{DETAILS}")) {
            // Check if the Post description is there or not
            String description = notification.getDescription();
            // Tags are removed and any remaining "<" escaped, so "a<b>c</b> <d" becomes "ac
            // &lt;d".
            description = (description == null || description.isEmpty()) ? "" : stripHtmlTagsFromString(description);
            stringBuilder = stringBuilder.replace(placeHolder, description);
        } else {
            // Place holder is of Type - {USER} , {POST}, {COMMENT} and further
            // Get the {X} X part
            String client_place_holder = placeHolder.replace("{", "").replace("}", "");
            // Without a matching extras key the placeholder stays in the text.
            if (notification.getExtras() != null && notification.getExtras().containsKey(client_place_holder)) {
                String value = notification.getExtras().get(client_place_holder);
                // No Need to check if value is there or not, as we need to display the placeholder with whatever
                // server returned in extras with key as X as it is
                if(client_place_holder.equals("OWNER")){
                    value = "<b>"+value+"</b>";
                }
                stringBuilder = stringBuilder.replace(placeHolder, value);
            }
        }
        // The bracket markers are stripped after every substitution; a template with no
        // placeholders never reaches this method, so its markers remain.
        stringBuilder = stringBuilder.replace("[<<","").replace(">>]","");
        return stringBuilder;
    }

    private String getResourceLinkFormInProductNotificationVo(NotificationObject notificationObject) {
        String resourceLinkURLString = notificationObject.getResourceLink();
        // A stored link is returned as it is, except the literal text "null", which means no link.
        if (!TextUtils.isEmpty(resourceLinkURLString)) {
            if ("null".equals(resourceLinkURLString)) {
                return null;
            } else {
                return resourceLinkURLString;
            }
        }
        List<Hierarchy> hierarchies = new ArrayList<>();
        // Ids come comma separated while names and types are JSON arrays; the loop runs over the
        // ids, so names and types need at least as many entries.
        String[] resourceIds = notificationObject.getPathIds().split(",");
        String[] paths = JSONParserUtils.getSpecialGsonParser().fromJson(notificationObject.getPathNames(), new String[0].getClass());
        String[] pathTypes = JSONParserUtils.getSpecialGsonParser().fromJson(notificationObject.getPathTypes(), paths.getClass());
        int pathIdsLength = resourceIds.length;

        // The app instance falls back to the first path type when the notification carries none,
        // and to an empty string when there are no types.
        String appInstanceId = !TextUtils.isEmpty(notificationObject.getAppInstanceId()) ?
                notificationObject.getAppInstanceId() :
                (pathTypes != null && pathTypes.length > 0 ? pathTypes[0].toString() : "");


        AppInstance appInstance = new AppInstance(appInstanceId, "APPINSTANCE");

        for (int index = 0; index < pathIdsLength; index++) {
            Hierarchy hierarchy = new Hierarchy(resourceIds[index], pathTypes[index], paths[index]);
            hierarchies.add(hierarchy);
        }

        ResourcePath resourcePath = new ResourcePath(null, appInstance, hierarchies);
        ResourceLink resourceLink = new ResourceLink();
        resourceLink.setResourcePath(resourcePath);
        resourceLink.setAccount(notificationObject.getAccountId());
        // Collaboration info is attached only when a conversation uid is present, and that uid
        // becomes the replied-to comment id.
        if (!TextUtils.isEmpty(notificationObject.getConversationUid())) {
            CollaborationInfo collaborationInfo = new CollaborationInfo();
            collaborationInfo.setRepliedToCommentId(notificationObject.getConversationUid());
            resourceLink.setCollaborationInfo(collaborationInfo);
        }
        return resourceLink.getURLString();
    }

    private void setOnClickAction(NotificationObject notification, NotificationObjectPresentable notificationObjectPresentable) {
        // FOLLOW gives code 1 for MULTIPLE and 2 for SINGLE and sets none for other relationships;
        // group actions give 3, LIKE gives 5, and all other actions give 4.
        if (notification.getAction().equals(NotificationConstants.ACTION_FOLLOW)) {
            if (notification.getRelationship().equals(NotificationConstants.RELATIONSHIP_MULTIPLE)) {
                notificationObjectPresentable.setOnClickAction(1);
            } else if (notification.getRelationship().equals(NotificationConstants.RELATIONSHIP_SINGLE)) {
                notificationObjectPresentable.setOnClickAction(2);
            }
        } else if (notification.getAction().equals(NotificationConstants.ACTION_GROUP_SHARED) || notification.getAction().equals(NotificationConstants.ACTION_REQUESTED_GROUP_ACCESS) || notification.getAction().equals(NotificationConstants.ACTION_APPROVED_GROUP_ACCESS)) {
            notificationObjectPresentable.setOnClickAction(3);
        } else if (notification.getAction().equals(NotificationConstants.ACTION_LIKE)) {
            // For a like, the relationship picks the liked item, and comment is the fallback.
            notificationObjectPresentable.setOnClickAction(5);
            if (notification.getRelationship().equals(NotificationConstants.RELATIONSHIP_IMAGE)) {
                notificationObjectPresentable.setLikeItem(NotificationConstants.ITEM_IMAGE);
            } else if (notification.getRelationship().equals(NotificationConstants.RELATIONSHIP_POST)) {
                notificationObjectPresentable.setLikeItem(NotificationConstants.ITEM_POST);
            } else if (notification.getRelationship().equals(NotificationConstants.RELATIONSHIP_PROFILE_IMAGE)) {
                notificationObjectPresentable.setLikeItem(NotificationConstants.ITEM_PROFILE_IMAGE);
            } else {
                notificationObjectPresentable.setLikeItem(NotificationConstants.ITEM_COMMENT);
            }
        } else {
            notificationObjectPresentable.setOnClickAction(4);
        }
        // The click target always names the first actor in actionBy.
        notificationObjectPresentable.setOnClickActionByUserId(notification.getActionBy().get(0));
        notificationObjectPresentable.setOnClickResourceId(notification.getResourceId());
        notificationObjectPresentable.setOnClickSubResourceId(notification.getSubResourceId());
        notificationObjectPresentable.setOnClickResourceType(notification.getResourceType());
        notificationObjectPresentable.setOnClickConversationId(notification.getConversationUid());
    }

    /**
     * This method handles setting the initials and the displaypic for NotificationObjectPresentable
     *
     * @param notificationObjectPresentable
     * @param userId
     */
    private void setNotificationThumbnailDetails(NotificationObjectPresentable notificationObjectPresentable, String userId, int profileImageVersion, String displayName) {
        // If user is not found in UM, user new user object and set name and dp version
        User user = ConvoInstanceFactory.getInstance(ConvoMain.context).getUserManager().getUserFromId(userId);
        // When the user manager does not know the id, a new User is built from the notification's
        // name and image version, so initials and a picture URL can still be derived.
        if(user == null) {
            user = new User();
            user.setUserId(userId);
            user.setProfileImageVersion(profileImageVersion);
            user.setDisplayName(displayName);
         }
        if (user != null) {
            notificationObjectPresentable.setInitials(ImageUtil.getDrawableWithNameInitials(ConvoMain.context, user));
            notificationObjectPresentable.setDp(UserUtils.getUserImageUrl(user, null));
        }
    }

    private String getTypeIcon(NotificationObject notification) {
        String action = notification.getAction();
        String relationship = notification.getRelationship();

        // Matching is exact and case-sensitive; a TAGGED relationship gets the mention icon for
        // comment, update and add actions.
        if (action.equals("COMMENTED") || action.equals("COMMENT_UPDATED")) {
            if (relationship.equals("TAGGED")) {
                return "drawable/ncf_mention_icon";
            } else {
                return "drawable/ncf_comment_icon";
            }
        } else if (action.equals("LIKE")) {
            return "drawable/ncf_like_icon";
        } else if (action.equals("UPDATED")) {
            if (relationship.equals("DIRECTED")) {
                return "drawable/ncf_post_icon";
            } else if (relationship.equals("TAGGED")) {
                return "drawable/ncf_mention_icon";
            } else {
                return "drawable/ncf_edit_icon";
            }
        } else if (action.equals("SHARED")) {
            return "drawable/ic_share_with_others";
        } else if (action.equals("AT_MENTIONED")) {
            return "drawable/ncf_mention_icon";
        } else if (action.equals("FOLLOW")) {
            return "drawable/ncf_follow_icon";
        } else if (action.equals("GROUP_SHARED")) {
            return "drawable/ncf_group_icon";
        } else if (action.equals("ADDED")) {
            // For ADDED, a DIRECTED relationship counts as a mention only when the notification
            // version is 2.
            if (relationship.equals("TAGGED") || (notification.getVersion() == 2 && relationship.equals("DIRECTED"))) {
                return "drawable/ncf_mention_icon";
            } else {
                return "drawable/ncf_post_icon";
            }
        } else if (action.equals("INTEGRATION_DISABLED")) {
            return "drawable/integration";
        } else {
            return null;
        }
    }

    private String stripHtmlTagsFromString(String text) {
        // A ">" outside a tag is not escaped, so "a > b" is returned unchanged.
        return text.replaceAll("<[^>]+>", "").replaceAll("<", "&lt;");
    }

    /**
     * This function returns a arraylist of place holders in a String
     *
     * @param template The template from which the place-holder needs to be extracted
     * @return ArrayList<String> A list of place-holders
     */
    private ArrayList<String> getPlaceHolderArray (String template){
        ArrayList<String> testClass = new ArrayList<>();

        // Matches uppercase letters, then optional underscores, then one final uppercase letter
        // inside braces: "{FROM}" and "{USER_X}" match, while "{POST_NAME}", "{}" and lowercase
        // names do not.
        Pattern p = Pattern.compile("\\{[A-Z]*_*[A-ZX]\\}");
        Matcher m = p.matcher(template);

        // A repeated placeholder is returned once per occurrence; the first substitution replaces
        // every occurrence, so later passes change nothing.
        while (m.find()) {
            String match = m.group(0);
            testClass.add(match);
        }

        return testClass;
    }

}
