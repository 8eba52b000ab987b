/*
 * Turns feed items, detail responses, search suggestions and tag strings into display text and
 * precomputed layout values for the feed UI. An instance wraps one DetailResponse, and
 * getDetailViewTitle uses it to build a linked HTML title; all other public methods are static and
 * work on the objects passed in. The main path is scrubDetailText, which does several steps in
 * order and writes the results into the item's display properties. It wraps list items, escapes
 * the body and converts it to spans, and sizes thumbnails and containers through
 * setImageRelatedDimensions. It then picks the latest comment, sorts the addressees and formats
 * the names of matching files. Links carry pseudo-hrefs such as MORE, FILTER:, Group:, User: and
 * HASH_TAG: rather than web URLs.
 */
package com.synodor.android.util;

import android.content.Context;
import android.net.Uri;
import android.text.Html;
import android.text.TextUtils;

import com.synodor.android.ConvoInstanceFactory;
import com.synodor.android.ConvoMain;
import com.synodor.android.managers.UserManager;
import com.synodor.android.model.comments.Conversation;
import com.synodor.android.model.comments.snippet.SnippetImage;
import com.synodor.android.model.resource.DetailResponse;
import com.synodor.android.model.resource.feed.FeedItem;
import com.synodor.android.model.resource.feed.FeedItemData;
import com.synodor.android.model.resource.feed.FeedItemFile;
import com.synodor.android.model.resource.feed.SearchMatchingFile;
import com.synodor.android.model.search.SearchAutoCompleteSuggestion;
import com.synodor.android.model.search.SearchSuggestionChatMessage;
import com.synodor.android.model.share.PublishedToBase;
import com.synodor.android.model.share.ShareBase;
import com.synodor.android.model.share.group.Group;
import com.synodor.android.model.share.group.Groups;
import com.synodor.android.model.share.user.User;
import com.synodor.android.model.share.user.Users;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.jsoup.helper.StringUtil;

public class FeedDisplayUtils {
    /**
     * The response that getDetailViewTitle reads. It can be replaced through setDetailedItem, so
     * one instance can be reused for another detail view.
     */
    private DetailResponse detailedItem;

    public FeedDisplayUtils(DetailResponse detailedItem) {
        this.detailedItem = detailedItem;
    }

    public DetailResponse getDetailedItem() {
        return detailedItem;
    }

    public void setDetailedItem(DetailResponse detailedItem) {
        this.detailedItem = detailedItem;
    }

    /**
     * Builds "Creator to A, B" with each name wrapped as an anchor by convertDisplayNameToLink.
     * For example, creator Ann and shareTo [Bob, Team] give link(Ann) + " to " + link(Bob) + ", "
     * + link(Team). An empty shareTo gives only the creator link and no " to ". shareTo must not
     * be null.
     */
    public String getFullHTMLDisplayTitle(ShareBase creator, List<ShareBase> shareTo) {
        String displayTitle = "";

        displayTitle += convertDisplayNameToLink(creator, true);

        if(shareTo.size() > 0) {
            displayTitle += " to ";
        }
        for(int i=0; i<shareTo.size(); i++) {
            displayTitle += convertDisplayNameToLink(shareTo.get(i), true);
            // The separator is skipped after the last entry, so the title never ends with a comma.
            if(i != shareTo.size()-1) {
                displayTitle += ", ";
            }
        }

        return displayTitle;
    }

    /**
     * The href is the literal token MORE rather than a URL, and text is inserted as given, without
     * escaping.
     */
    public static String getMoreHtmlText(String text){
        return "<a href=\"MORE" + "\">"+ text + "</a>";
    }

    /**
     * Packs the id and type into the href as FILTER:id:type. For example, itemId 42 and type note
     * give href FILTER:42:note.
     */
    public static String getFilterHtmlText(String itemId, String itemType, String text){
        return "<a href=\"FILTER" + ":" + itemId + ":"+ itemType + "\">"+ text + "</a>";
    }

    /**
     * When isDetailView is false, the plain display name is returned. Otherwise it is wrapped in a
     * single-quoted anchor whose href comes from getConvoLink. The only call in this class passes
     * true.
     */
    private String convertDisplayNameToLink(ShareBase shareBase, boolean isDetailView) {
        String text = shareBase.getDisplayName();
        String link = isDetailView ?
                "<a href='" + getConvoLink(shareBase) + "'>" + text + "</a>" : text;
        return link;
    }

    /**
     * Produces Group:<id> for share type 1, and User:<id> for every other share type.
     */
    private String getConvoLink(ShareBase sb) {
        String link;
        // Share type 1 is a group
        if(sb.getShareType() == 1) {
            link = "Group:" + sb.getUniqueId();
        }
        else  {
            link = "User:" + sb.getUniqueId();
        }
        return link;
    }


    /**
     * Short title: the creator's name, plus " to <first addressee> +N" when there are two or more
     * addressees. For example, Ann sharing to [Bob (USER), Team, X] gives "Ann to Bob +2". With
     * exactly one addressee nothing is appended, so the title is just "Ann". It returns an empty
     * string when the creator is not in Users.userFeedList.
     */
    public static String getSummaryDisplayTitle(FeedItem feedItem) {
        User creator = Users.userFeedList.get(feedItem.getCreatedBy());

        if(feedItem == null || creator == null) { return ""; }
        String displayTitle = "" + creator.getName();
        if(feedItem.getSharingInfo() != null && feedItem.getSharingInfo().size() > 0) {
            int numAddressees = feedItem.getSharingInfo().size();
            String shareToText = "";
            if(feedItem.getSharingInfo().get(0).getPublishedTo() != null) {
                // Only the first sharing entry is named. Its type is compared case-sensitively
                // with USER and GROUP, and any other type leaves shareToText empty, so no suffix
                // is added.
                if(feedItem.getSharingInfo().get(0).getType().equals("USER")) {
                    User addressee = Users.userFeedList.get(feedItem.getSharingInfo().get(0).getPublishedTo());
                    shareToText = " to " + addressee.getName();
                }
                else if(feedItem.getSharingInfo().get(0).getType().equals("GROUP")) {
                    Group addressee = Groups.groupFeedList.get(feedItem.getSharingInfo().get(0).getPublishedTo());
                    shareToText = " to " + addressee.getName();
                }
            }


            // Both conditions must hold: the first entry yielded a name, and there are at least
            // two addressees in total.
            if(!shareToText.isEmpty() && numAddressees > 1) {
                displayTitle += shareToText + " +" + Integer.toString(numAddressees-1);
            }

        }

        return displayTitle;
    }

    /**
     * Reads the wrapped response. The creator comes from Users.userFeedList, user addressees are
     * resolved through the UserManager, and group addressees through Groups.groupList. The
     * resolved addressees feed getFullHTMLDisplayTitle. With no mappings the result is the plain
     * creator name, and it is empty when the creator is unknown.
     */
    public String getDetailViewTitle() {
        User creator = Users.userFeedList.get(detailedItem.getItem().getCreatedBy());
        String displayTitle = "";
        if(detailedItem == null || creator == null) { return displayTitle; }

        displayTitle += creator.getName();

        if(detailedItem.getMappings() != null && detailedItem.getMappings().getMappings().size() > 0) {
            String shareToText = "";

            List<ShareBase> shareToBase = new ArrayList<ShareBase>();
            int numAddressees = detailedItem.getMappings().getMappings().size();

            for(int i=0; i<detailedItem.getMappings().getMappings().size(); i++) {
                // Mappings with a null target, or with a type other than USER or GROUP, are
                // skipped. They get no link, but they still count in numAddressees.
                if (detailedItem.getMappings().getMappings().get(i).getPublishedTo() != null) {
                    if (detailedItem.getMappings().getMappings().get(i).getType().equals("USER")) {
                        User addressee = ConvoInstanceFactory.getInstance(null).getUserManager().getUserFromId(detailedItem.getMappings().getMappings().get(i).getPublishedTo());
                        shareToText += " to " + addressee.getName();
                        shareToBase.add(addressee);
                    } else if (detailedItem.getMappings().getMappings().get(i).getType().equals("GROUP")) {
                        Group addressee = Groups.groupList.get(detailedItem.getMappings().getMappings().get(i).getPublishedTo());
                        shareToText += " to " + addressee.getName();
                        shareToBase.add(addressee);
                    }
                }
            }

            if(!shareToText.isEmpty() && numAddressees > 1) {
                shareToText += " +" + Integer.toString(numAddressees-1);
            }

            // This replaces displayTitle completely, because getFullHTMLDisplayTitle restarts from
            // the creator. The value returned in this case is HTML with anchors.
            displayTitle = getFullHTMLDisplayTitle(creator, shareToBase);

        }

        return displayTitle;
    }

    /**
     * Overload with no user or group maps. The item's maps are set to null, and comment authors
     * are then always looked up through the UserManager.
     */
    public static void scrubDetailText(FeedItem feedItem,Context context) {
        scrubDetailText(feedItem,context,null,null);
    }

    /**
     * Returns the plain characters of the rendered HTML, because the span is turned into a String,
     * so any styling is dropped. Blank input returns an empty string.
     */
    public static String scrubDetailText(String detailText){
        String postProcessedTextSpan="";
        if (StringUtil.isBlank(detailText)) {
            return postProcessedTextSpan;
        }

        // Finds the first "<li" and the last "</li>" without regard to case, then inserts <ul>
        // before the first and </ul> before the last closing tag. For example, "a<li>x</li>"
        // becomes "a<ul><li>x</ul></li>".
        int indexOfOpenListTag = detailText.toLowerCase().indexOf("<li");
        if (indexOfOpenListTag != -1) {
            int indexOfCloseListTag = detailText.toLowerCase().lastIndexOf("</li>");
            if (indexOfCloseListTag == -1) {
                // When there is no closing tag, </ul> is inserted before the last character of the
                // text.
                indexOfCloseListTag = detailText.length() - 1;
            }
            detailText = detailText.substring(0, indexOfOpenListTag) + "<ul>" + detailText.substring(indexOfOpenListTag, indexOfCloseListTag) + "</ul>" + detailText.substring(indexOfCloseListTag);
        }

        String scrubbedText = HtmlParserUtil.escapeFeedText(detailText,true);
        scrubbedText = scrubbedText.trim();
        // The returned value is taken from the text as it stands at this point.
        postProcessedTextSpan=String.valueOf(Html.fromHtml(scrubbedText));

        scrubbedText = scrubbedText.replaceAll("<p>", "") // Removes opening p tag, if present
            .replaceAll("<\\/p>", "<br>"); // Replaces closing p tags with <br> tags

        return postProcessedTextSpan;
    }

    /**
     * Fills the item's display properties in place. getDetails must be non-null, because
     * toLowerCase is called on it, and getHierarchy must have at least one entry. Passing the maps
     * lets callers resolve comment authors and addressees without going through the UserManager.
     */
    public static void scrubDetailText(FeedItem feedItem, Context context,Map<String,User> users,Map<String,Group> groups) {

        feedItem.setUsers(users);
        feedItem.setGroups(groups);

        String htmlText = feedItem.getDetails();

        // Same list wrapping as the String overload: <ul> goes before the first "<li", and </ul>
        // before the last "</li>", or before the last character when there is no closing tag.
        int indexOfOpenListTag = htmlText.toLowerCase().indexOf("<li");
        if(indexOfOpenListTag != -1) {
            int indexOfCloseListTag = htmlText.toLowerCase().lastIndexOf("</li>");
            if(indexOfCloseListTag == -1) {
                indexOfCloseListTag = htmlText.length()-1;
            }

            htmlText = htmlText.substring(0, indexOfOpenListTag) +
                    "<ul>" + htmlText.substring(indexOfOpenListTag, indexOfCloseListTag) + "</ul>" +
                    htmlText.substring(indexOfCloseListTag);
        }

        String scrubbedText = "";

        // A non-blank search fragment takes precedence. The body span is then built from the
        // escaped fragment, and the details text is not rendered.
        boolean searchResultTextSpecified = !StringUtil.isBlank(feedItem.getSearchFragment());

        if (searchResultTextSpecified) {
            feedItem.setSearchFragment(HtmlParserUtil.escapeFeedText(feedItem.getSearchFragment(),false));

            feedItem.getDisplayProperties().setPostProcessedTextSpan(
                    Html.fromHtml(feedItem.getSearchFragment())
            );

        } else {

            scrubbedText = HtmlParserUtil.escapeFeedText(htmlText,true);
            scrubbedText = scrubbedText.trim();

            // A blank body leaves the existing text span unchanged.
            if (!StringUtil.isBlank(scrubbedText)) {
                feedItem.getDisplayProperties().setPostProcessedTextSpan(
                        Html.fromHtml(scrubbedText)
                );
            }

        }

        // Highlighting of the title uses only the first hierarchy entry, and it is escaped in
        // place before being parsed.
        htmlText = feedItem.getHierarchy().get(0).getSearched_title();
        if (!StringUtil.isBlank(htmlText)) {
            feedItem.getHierarchy().get(0).setSearched_title(HtmlParserUtil.escapeFeedText(htmlText, false));

            feedItem.getDisplayProperties().setPostProcessedTitleTextSpan(
                    Html.fromHtml(feedItem.getHierarchy().get(0).getSearched_title())
            );
        }

        // Must run before the comment handling, and it creates empty item data when none exists.
        setImageRelatedDimensions(feedItem, context);

        // The date is parsed here, and a value that cannot be parsed leaves the timestamp
        // untouched.
        if(feedItem.getLastModifiedDate()!=null&&TimeUtils.getDateObjectFromDateString(feedItem.getLastModifiedDate())!=null){
            Date date = TimeUtils.getDateObjectFromDateString(feedItem.getLastModifiedDate());
            if(date!=null){
                long lastModifiedTimestampMillis = date.getTime();
                feedItem.getDisplayProperties().setPostUpdatedTimestampLong(lastModifiedTimestampMillis);
            }
        }


        // Cleared first, so that an item with no qualifying conversation ends with no latest
        // comment and with hasConversations set to false.
        feedItem.setLatestComment(null);

        List<Conversation> conversations = feedItem.getConversations();

        if(conversations != null && conversations.size() > 0) {
            // Take the newest conversation whose update kind is not 2
            for (int k = conversations.size()-1; k >= 0; k--) {
                // The scan runs from the end, so the qualifying entry that is last in list order
                // wins.
                Conversation conversation = conversations.get(k);

                if (conversation.getUpdateKind() != 2) {
                    feedItem.setLatestComment(conversation);
                    conversation.computeDisplayProperties();

                    // The caller's users map is preferred. The UserManager is the fallback when
                    // the map is null or does not contain the author.
                    User conversationUser = users == null ? null : users.get(conversation.getFromUser());

                    if(conversationUser == null) {
                        conversationUser = ConvoInstanceFactory.getInstance(context).getUserManager().getUserFromId(conversation.getFromUser());
                    }

                    // The rendering uses ConvoMain.context rather than the context parameter.
                    conversation.setCommentUserNameTimeSpan(
                            ConversationRenderUtils.formatForRendering(ConvoMain.context, conversation, conversationUser,
                                    feedItem.canComment(true), true, true, 0));

                    boolean isLatestCommentImage =
                            StringUtil.isBlank(conversation.getDisplayProperties().getCommentImageUrl()) == false;

                    // For a comment that has an image URL but no files, the snippet's height and
                    // width are converted from dips to pixels. The cast means the snippet data
                    // must be a SnippetImage.
                    if(isLatestCommentImage && !conversation.hasFiles()) {
                        conversation.getDisplayProperties().setImageHeight((int) UnitConversionUtils
                                .dipToPixels(ConvoMain.context, (((SnippetImage)
                                        conversation.getResourceLink().getCollaborationInfo().getSnippetData().getData()).getHeight())));
                        conversation.getDisplayProperties().setImageWidth((int) UnitConversionUtils
                                .dipToPixels(ConvoMain.context, (((SnippetImage)
                                        conversation.getResourceLink().getCollaborationInfo().getSnippetData().getData()).getWidth())));
                    }

                    // computeImageSize runs after the snippet-based sizes above, for any comment
                    // that has an image URL.
                    if (!TextUtils.isEmpty(conversation.getDisplayProperties().getCommentImageUrl())) {

                        ConversationRenderUtils.computeImageSize(context, conversation);
                    }

                    // Only one conversation is processed.
                    break;
                }
            }
        }

        feedItem.getDisplayProperties().setHasConversations(feedItem.getLatestComment() != null);

        if(feedItem.getSharingInfo() != null) {
            // Sorts the item's own sharing list in place, using its natural ordering, before the
            // addressee text is built from it.
            Collections.sort(feedItem.getSharingInfo());
            String addresseesDisplayText = "";
            addresseesDisplayText = UIUtils.getFeedItemAddresseesDisplayText(ConvoMain.context, feedItem.getSharingInfo(), 1,users,groups);

            feedItem.getDisplayProperties().setAddresseesDisplayText(addresseesDisplayText);

        }

        Map<String, SearchMatchingFile> searchMatchingFileMap = feedItem.getMatchingFiles();

        // Each file's display title defaults to its raw name. It is replaced by a highlighted span
        // only for a title match with a non-empty matching name.
        if (searchMatchingFileMap != null && searchMatchingFileMap.size() > 0) {
            for(String s: searchMatchingFileMap.keySet()){
                SearchMatchingFile searchMatchingFile = searchMatchingFileMap.get(s);

                if (searchMatchingFile != null) {

                    CharSequence fileNameText = searchMatchingFile.getFileName();

                    String fileNameTextHighlight = searchMatchingFile.getFileMatchingName();

                    if (fileNameTextHighlight != null
                            && searchMatchingFile.isTitleMatch() == true && fileNameTextHighlight.length() > 0) {
                        fileNameTextHighlight = HtmlParserUtil.updateHighlightSpans(fileNameTextHighlight);
                        fileNameText = Html.fromHtml(fileNameTextHighlight);
                    }
                    searchMatchingFile.getDisplayProperties().setFileDisplayTitle(fileNameText);
                }
            }
        }


    }

    /**
     * Fits each file into a 284 by 299 box, then scales the result by the display density. The
     * sizes are appended to the thumb and container lists in file order, so index i in each list
     * belongs to file i. For example, a 600 by 300 image at density 2 gives a thumb of 568 by 284
     * and a container of 568 by 360.
     */
    private static void setImageRelatedDimensions(FeedItem feedItem, Context context) {
        // Make sure data exists before reading its files
        if(feedItem.getData() == null) {
            feedItem.setData(new FeedItemData());
        }

        List<FeedItemFile> files = feedItem.getData().getFiles();

        int maxImageWidth = 284;
        int maxImageHeight = 299;
        int imageWidth, imageHeight;
        int maxHeight = 0;
        int numImages = files.size();

        float appScaleFactor = context.getResources().getDisplayMetrics().density;


        // Minimum container size: 180 high and 170 wide before scaling, so 360 by 340 at density
        // 2.
        int currentHeightInSearch = (int)(180 * appScaleFactor);
        int currentWidthInSearch = (int)(170 * appScaleFactor);


        String resourceId = feedItem.getResourceId();
        for(int i=0; i<numImages; i++) {
            FeedItemFile itemFile = files.get(i);

            imageWidth = itemFile.getWidth();
            imageHeight = itemFile.getHeight();

            // A video that cannot be played is sized 0 by 0. It takes the first branch, ends with
            // a zero thumb, and still gets the minimum container.
            boolean canSetDimension = true;
            if (itemFile.isVideo() && !itemFile.isPlayableVideo()) {
                canSetDimension = false;
            }

            if(!canSetDimension) {
                imageWidth = 0;
                imageHeight = 0;
            }

            int targetWidth, targetHeight;
            // An image already inside the box is only scaled by density. For example, 200 by 100
            // at density 3 gives 600 by 300.
            if(imageWidth <= maxImageWidth && imageHeight <= maxImageHeight) {
                targetWidth = (int) (imageWidth * appScaleFactor);
                targetHeight = (int)(imageHeight * appScaleFactor);
            }
            else {
                float imageAspectRatio = (float)imageWidth/(float)imageHeight;
                float maxAspectRatio = (float)maxImageWidth/(float)maxImageHeight;

                // An image that is wider than the box in proportion is fitted to the width,
                // otherwise to the height. For example, 200 by 600 at density 1 has a ratio of
                // about 0.33, under about 0.95, so the thumb becomes 99 by 299. A height of 0 with
                // a width over 284 gives an infinite ratio, so the thumb has width 284 times the
                // density and height 0.
                if (imageAspectRatio >= maxAspectRatio) {
                    targetHeight = (int)((maxImageWidth/imageAspectRatio) * appScaleFactor);
                    targetWidth = (int)((float)maxImageWidth * appScaleFactor);
                } else {
                    targetHeight = (int)((float)maxImageHeight * appScaleFactor);
                    targetWidth = (int)(((float)maxImageHeight * imageAspectRatio) * appScaleFactor);
                }
            }

            feedItem.displayProperties.getThumbWidths().add(targetWidth);
            feedItem.displayProperties.getThumbHeights().add(targetHeight);

            // Containers are at least the minimum size
            int containerHeight = targetHeight >= currentHeightInSearch ? targetHeight : currentHeightInSearch;
            feedItem.displayProperties.getContainerWidths().add(targetWidth >= currentWidthInSearch ? targetWidth : currentWidthInSearch);
            feedItem.displayProperties.getContainerHeights().add(containerHeight);

            // Tracks the tallest container, which becomes the item's max height. It stays 0 when
            // there are no files.
            if(containerHeight > maxHeight) {
                maxHeight = containerHeight;
            }

            if (files != null) {

                if (null != itemFile) {
                    if (null != itemFile.getType()) {
                        // The gif flag is set when any file's type is exactly "gif", and it is
                        // never cleared here.
                        if (itemFile.getType().equals("gif")) {
                            feedItem.getDisplayProperties().setHasGif(true);
                        }
                    }
                }
            }

            // The id must be set before getFilePath reads it below.
            if (itemFile.getAppInstanceId() == null) {
                // Default to 0 when unset
                itemFile.setAppInstanceId(0);
            }
            // The thumbnail request uses the file's URL for this resource. The main request uses
            // the path built from the original name and the app instance id, and both use the
            // default cache.
            ImageRequest thumbRequest = ImageRequestBuilder
                    .newBuilderWithSource(Uri.parse(itemFile.getFileUrl(resourceId,
                            context, null)))
                    .setCacheChoice(ImageRequest.CacheChoice.DEFAULT)
                    .build();
            ImageRequest mainRequest = ImageRequestBuilder
                    .newBuilderWithSource(Uri.parse(FileUtils.getFilePath(resourceId, itemFile.getOriginalName(), itemFile.getAppInstanceId())))
                    .setCacheChoice(ImageRequest.CacheChoice.DEFAULT)
                    .build();

            itemFile.setRequestThumb(thumbRequest);
            itemFile.setRequestMain(mainRequest);
        }

        feedItem.displayProperties.setMaxHeight(maxHeight);
    }


    /**
     * Fills the suggestion's display properties only once. It returns true when they were already
     * set or have now been set. It returns false, leaving them unset, when no body text can be
     * found.
     */
    public static boolean scrubSearchSuggestion(Context context, SearchAutoCompleteSuggestion item) {

        if (item.getDisplayProperties() == null) {

            SearchAutoCompleteSuggestion.DisplayProperties displayProperties =
                    new SearchAutoCompleteSuggestion.DisplayProperties();

            List<Conversation> comments = item.getComments();
            SearchMatchingFile matchingFile = item.getMatchingFile();

            SearchAutoCompleteSuggestion.MatchType matchType = SearchAutoCompleteSuggestion.MatchType.Note;

            // Post matches stay Note. Otherwise a matching file gives NoteFile, ahead of comments,
            // and comments alone give Comment.
            if (item.isPostMatch() == false) {
                if (matchingFile != null) {
                    matchType = SearchAutoCompleteSuggestion.MatchType.NoteFile;
                } else if (comments != null && comments.size() > 0) {
                    matchType = SearchAutoCompleteSuggestion.MatchType.Comment;
                }
            }

            displayProperties.setMatchType(matchType);

            UserManager userManager = ConvoInstanceFactory.getInstance(context).getUserManager();

            User targetUser = userManager.getUserFromId(item.getCreatedBy());

            String resourceTitle = item.getResourceName();
            String bodyText;

            long timeStampInMillis;

            // A comment match takes the body, author, timestamp and id from the first comment. For
            // the id, the citem uid is preferred and the uid is the fallback.
            if (displayProperties.isCommentMatch()) {

                Conversation targetComment = comments.get(0);

                bodyText = targetComment.getCommentText();

                targetUser = userManager.getUserFromId(targetComment.getFromUser());

                timeStampInMillis = targetComment.getUpdateTimestamp();

                displayProperties.setCommentId(TextUtils.isEmpty(targetComment.getCitemUid()) ?
                                targetComment.getUid() : targetComment.getCitemUid());

            } else  {
                bodyText = item.getBody();

                // Otherwise the item's own body and last-modified date are used, and that date
                // must parse.
                timeStampInMillis = TimeUtils.getDateFromString(item.getLastModifiedDate()).getTime();
            }

            String cardTimeStamp = TimeUtils.getTimeStampWithStyle(1, timeStampInMillis);


            // The chat check comes before the note-file branch, so a chat suggestion keeps the
            // body chosen above. Without a chat title, the title names the first addressee who is
            // not the current user, and that addressee also becomes the card's user.
            if (ResourceUtils.isChat(item.getResourceType())) {

                SearchSuggestionChatMessage chatMessage = item.getChatMessage();

                if (chatMessage == null || TextUtils.isEmpty(chatMessage.getChatTitle())) {

                    String sharedAddressees = "Chat with ";

                    List<PublishedToBase> addreses = item.getPublishedTo();

                    for (PublishedToBase address : addreses) {

                        if (address.getPublishedTo().equals(userManager.getThisUser().getUserId()) == true) {
                            continue;
                        }

                        if (userManager != null && userManager.getUserFromId(address.getPublishedTo()) != null) {

                            targetUser = userManager.getUserFromId(address.getPublishedTo());

                            sharedAddressees = "Chat with " + targetUser.getDisplayName();
                        }

                        // The loop stops at the first addressee who is not the current user, even
                        // when that addressee cannot be resolved, which leaves "Chat with ".
                        break;
                    }

                    int totalMany = item.getPublishedTo().size();

                    // The count includes the current user and the named addressee. For example,
                    // [me, Bob, Carol, Dan] gives "Chat with Bob and 2 more".
                    if (totalMany > 2) {
                        sharedAddressees += " and " + (totalMany - 2) + " more";
                    }

                    resourceTitle = sharedAddressees;
                } else {
                    resourceTitle = chatMessage.getChatTitle();
                }
            }
            else if (displayProperties.isNoteFileMatch()) {

                // The body is chosen in this order: the search fragment, then the matching name,
                // then the file name.
                bodyText = matchingFile.getFileName();

                if (!TextUtils.isEmpty(matchingFile.getSearchFragment())) {
                    bodyText = matchingFile.getSearchFragment();
                } else if (!TextUtils.isEmpty(matchingFile.getFileMatchingName())) {
                    bodyText = matchingFile.getFileMatchingName();
                }

                if (matchingFile.isTitleMatch() == false) {

                    int totalWordMatches = matchingFile.getTotalWordOccurrences();
                    // Matches that are not in the title get a counter. For example, 5 occurrences
                    // give " (1 of 5)".
                    bodyText = bodyText + " (1 of " + totalWordMatches + ")";
                }
            }

            if (bodyText == null) {
                return false;
            }

            // The text is trimmed first, then all newlines are removed, so interior line breaks
            // join words directly.
            bodyText = bodyText.trim();
            bodyText = bodyText.replaceAll("\n", "");

            displayProperties.setTitle(resourceTitle);
            displayProperties.setBody(bodyText);
            displayProperties.setUser(targetUser);
            displayProperties.setTimestamp(cardTimeStamp);

            item.setDisplayProperties(displayProperties);
        }

        return true;
    }




    /**
     *  Builds a display string from comma separated tags,
     *  prefixing each tag with "#".
     */

    public static  String  generateTagsDisplayString(String tagsString, int maxItemsToDisplay,
                                                     String tagStringSeparator,boolean shouldAddModifications){

        // Tags are split on commas. With maxItemsToDisplay set to -1, every tag is shown
        // untrimmed. When there are more tags than the maximum, only max minus 1 tags are shown,
        // followed by ", +N more". For example, "a,b,c,d,e" with a maximum of 3 gives #a, #b and
        // ", +3 more".
        if(TextUtils.isEmpty(tagsString)){
            return null;
        }

        String tagsArray[]=tagsString.split(",");
        StringBuilder builder = new StringBuilder();
        int tagsLength = tagsArray.length;
        int sizeForTagsDisp = maxItemsToDisplay - 1 ;
        boolean showAll = false;
        if(maxItemsToDisplay != -1 && tagsLength > maxItemsToDisplay) {
            showAll = true;

        }
        final int numTagsToDisplay = showAll == true ? sizeForTagsDisp : tagsLength;
        // Tags are cut to 15 characters when only one is shown, otherwise to 10, and then "..." is
        // added.
        int valueForTrimming = numTagsToDisplay == 1
                ? 15
                : 10;

        String tagDisplay ;
        String anchorTagStart = "";
        String anchorTagEnd = "";
        for(int i=0;i<numTagsToDisplay;i++){

            tagDisplay = tagsArray[i];

            if(maxItemsToDisplay != -1 ){

                if(tagDisplay.length() > valueForTrimming ){
                    tagDisplay = tagDisplay.substring(0,valueForTrimming);
                    tagDisplay = tagDisplay + "...";
                }
            }

            if(shouldAddModifications){
                // The href carries the displayed tag, including any "..." added by trimming. The
                // non-breaking space sits inside the anchor.
                anchorTagStart = "<a href='HASH_TAG:"+tagDisplay+"'>";
                anchorTagEnd = "&nbsp;</a>";
            }

            builder.append(anchorTagStart);
            // The separator goes before every tag except the first.
            builder.append(i==0?"#":tagStringSeparator+"#");
            builder.append(tagDisplay);
            builder.append(anchorTagEnd);
        }

        if(showAll){
            builder.append(", +");
            builder.append(tagsLength-sizeForTagsDisp);
            builder.append(" more");
        }


        return builder.toString();
    }
}
