/*
 * Holds one comment as Gson maps it from JSON, plus the state needed to show it: cached
 * Spannables, an inner DisplayProperties object and an attachment adapter. The resource link
 * supplies two things. Its hierarchy names the file the comment belongs to, and entry 1 is read as
 * that file. Its collaboration info holds an optional snippet, which can be text, note or image.
 * computeDisplayProperties fills DisplayProperties and the content spans in one pass. It and each
 * compute method it calls dereference displayProperties, which both constructors and update() set
 * to a fresh instance. Edits and likes change the object in place, and update() clears the caches
 * so they must be rebuilt.
 */
package com.synodor.android.model.comments;

import android.text.Spannable;
import android.text.TextUtils;

import com.synodor.android.emailIntegtration.adapters.CommentMultipleAttachmentsAdapter;
import com.synodor.android.emailIntegtration.model.EICustomDataModel;
import com.synodor.android.model.base.ConvoFile;
import com.synodor.android.model.base.ConvoObject;
import com.synodor.android.model.comments.snippet.SnippetData;
import com.synodor.android.model.comments.snippet.SnippetImage;
import com.synodor.android.model.comments.snippet.SnippetText;
import com.synodor.android.model.file.File;
import com.synodor.android.model.like.LikeInfo;
import com.synodor.android.model.post.PostComment;
import com.synodor.android.model.share.user.User;
import com.synodor.android.ui.span.URLSpanNoUnderline;
import com.synodor.android.util.ConversationRenderUtils;
import com.synodor.android.util.FileUtils;
import com.synodor.android.util.HtmlParserUtil;
import com.synodor.android.util.ResourceUtils;
import com.synodor.android.util.TimeUtils;
import com.google.gson.annotations.SerializedName;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class Conversation extends ConvoObject implements Comparable<Conversation> {


    private static final int UPDATE_KIND_REPLY = 3;

    @SerializedName("uid")
    private String uid;

    @SerializedName("comment_text")
    private String commentText;

    @SerializedName("custom_data")
    private EICustomDataModel custom_data;

    @SerializedName("from_user")
    private String fromUser;

    @SerializedName("post_date")
    private String postDate;

    @SerializedName("resource_id")
    private String resourceId;

    @SerializedName("updated_by")
    private String updatedBy;

    @SerializedName("like_info")
    private LikeInfo likeInfo = new LikeInfo();

    @SerializedName(value = "citem_uid")
    private String citemUid;

    @SerializedName("type")
    private int type;

    @SerializedName("app_instance_id")
    private int appInstanceId;

    @SerializedName("update_kind")
    private int updateKind;

    @SerializedName("resource_link")
    private ResourceLink resourceLink = new ResourceLink();

    @SerializedName("creation_timestamp")
    private long creationTimestamp;

    @SerializedName("update_timestamp")
    private long updateTimestamp;

    @SerializedName("origin")
    private int origin = 0;

    @SerializedName("state")
    private String state;

    @SerializedName("files")
    private List<File> files;

    /**
     * Derived display values, transient so Gson skips them. update() replaces them with an empty
     * instance, and the compute methods fill them.
     */
    private transient DisplayProperties displayProperties;

    private boolean isBlurred = false;
    private boolean isSelectedBySwipingOther = false;

    /**
     * Cached rendered text, where null means not yet built or cleared by update(). The two content
     * getters rebuild themselves lazily, while the two user-name/time spans are only ever set from
     * outside.
     */
    private transient Spannable commentUserNameTimeSpan = null;
    private transient Spannable commentUserNameTimeSpanDetail = null;
    private transient Spannable commentContentTextSpan = null;
    private transient Spannable commentContentTextSpanFeed = null;
    private transient boolean publishing;

    private transient boolean isDummy;

    @SerializedName("links")
    private List<ResolvedLink> links;

    List<ConvoFile> orignalFiles;

    private transient CommentMultipleAttachmentsAdapter imagesAdapter;

    public CommentMultipleAttachmentsAdapter getImagesAdapter() {
        return imagesAdapter;
    }

    public void setImagesAdapter(CommentMultipleAttachmentsAdapter imagesAdapter) {
        this.imagesAdapter = imagesAdapter;
    }

    /**
     * True only when the hierarchy has at least two entries, so index 1 exists for fileId, name
     * and the annotation getters. With a one-entry hierarchy each of them returns null.
     */
    private boolean isResourceLinkValid() {
        return resourceLink != null && resourceLink.getResourcePath() != null && resourceLink.getResourcePath().getHierarchy() != null && resourceLink.getResourcePath().getHierarchy().size() > 1;
    }

    /**
     * Same hierarchy entry as getAnnotationFileId, but with its uid passed through
     * FileUtils.truncateFileName.
     */
    public String fileId() {
        return isResourceLinkValid() ? FileUtils.truncateFileName(resourceLink.getResourcePath().getHierarchy().get(1).getUid()) : null;
    }

    public String getAnnotationFileType() {
        return isResourceLinkValid() ? resourceLink.getResourcePath().getHierarchy().get(1).getType() : null;
    }

    public String getAnnotationFileId() {
        return isResourceLinkValid() ? resourceLink.getResourcePath().getHierarchy().get(1).getUid() : null;
    }

    public String name() {
        return isResourceLinkValid() ? FileUtils.truncateFileName(resourceLink.getResourcePath().getHierarchy().get(1).getTitle()) : null;
    }

    /**
     * Upper-cased extension of name(): "report.final.pdf" splits into three parts and gives "PDF".
     * A name with no dot falls back to the hierarchy entry's type, also upper-cased. Returns null
     * whenever name() does, which includes an invalid resource link.
     */
    public String getSnippetFileType() {
        String name = name();
        if (name != null) {
            String[] nameParts = name.split("\\.");
            if (nameParts.length > 1) {
                return nameParts[nameParts.length - 1].toUpperCase();
            } else {
                return resourceLink.getResourcePath().getHierarchy().get(1).getType().toUpperCase();
            }
        }
        return null;
    }

    /**
     * The comment counts as edited when the two timestamps differ, except for type 10, which is
     * never edited. updateTime makes the timestamps equal again, while update() moves only
     * updateTimestamp.
     */
    public boolean isEdited() {
        return (creationTimestamp != updateTimestamp) && (type != 10);
    }

    /**
     * A reply is recognised only by a non-empty replied-to comment id in the collaboration info.
     * resourceLink itself must be non-null here.
     */
    public boolean isReplied() {
        CollaborationInfo collaborationInfo = this.resourceLink.getCollaborationInfo();

        if (collaborationInfo != null
                && !TextUtils.isEmpty(collaborationInfo.getRepliedToCommentId())) {
            return true;
        }
        return false;
    }

    public void setLikeInfo(LikeInfo likeInfo) {
        this.likeInfo = likeInfo;
    }

    public ResourceLink getResourceLink() {
        return resourceLink;
    }

    public void setResourceLink(ResourceLink resourceLink) {
        this.resourceLink = resourceLink;
    }

    /**
     * Sets both timestamps and the formatted postDate from one time, so isEdited becomes false.
     */
    public void updateTime(long time) {
        updateTimestamp = time;
        creationTimestamp = time;
        postDate = TimeUtils.getDateTimeString(time);
    }

    /**
     * Applies an edit from commentToPost: text, files and collaboration info are taken from it,
     * updateKind becomes 1 and creationTimestamp is kept. Display properties are replaced by an
     * empty instance and all four spans are cleared. Run computeDisplayProperties again before
     * showing the comment, or rely on the lazy content getters.
     */
    public void update(PostComment commentToPost, long time) {
        commentText = commentToPost.getCommentText();
        updateKind = 1;
        updateTimestamp = time;
        setFiles(commentToPost.getFiles());
        resourceLink.setCollaborationInfo(commentToPost.getCollaborationInfo());
        displayProperties = new DisplayProperties();
        commentContentTextSpan = commentContentTextSpanFeed = commentUserNameTimeSpan = commentUserNameTimeSpanDetail = null;
    }


    /**
     * Flips likedByMe and moves likesCount by one in the same step. For example, liked with 5
     * likes becomes unliked with 4. A null likeInfo is replaced by a new one first. Returns the
     * new liked state.
     */
    public boolean toggleLike() {
        if (likeInfo == null) {
            likeInfo = new LikeInfo();
        }
        likeInfo.likesCount = (likeInfo.likedByMe) ? (likeInfo.likesCount - 1) : (likeInfo.likesCount + 1);
        likeInfo.likedByMe = !likeInfo.likedByMe;
        return likeInfo.likedByMe;
    }


    /**
     * Sorts the given list in place by creation timestamp and returns it.
     */
    public static List<Conversation> getSortedComments(List<Conversation> objects) {
        // Oldest first. Collections.sort is stable, so comments with equal timestamps keep their
        // input order.
        Collections.sort(objects, new Comparator<Conversation>() {
            @Override
            public int compare(Conversation lhs, Conversation rhs) {
                return Long.compare(lhs.creationTimestamp, rhs.creationTimestamp);
            }
        });

        return objects;
    }


    public Spannable getCommentUserNameTimeSpan() {
        return commentUserNameTimeSpan;
    }

    public void setCommentUserNameTimeSpan(Spannable commentUserNameTimeSpan) {
        this.commentUserNameTimeSpan = commentUserNameTimeSpan;
    }

    public Spannable getCommentUserNameTimeSpanDetail() {
        return commentUserNameTimeSpanDetail;
    }

    public void setCommentUserNameTimeSpanDetail(Spannable commentUserNameTimeSpanDetail) {
        this.commentUserNameTimeSpanDetail = commentUserNameTimeSpanDetail;
    }

    /**
     * Built on the first call by computeCommentContentTextSpan, which also rebuilds the feed span
     * as a side effect.
     */
    public Spannable getCommentContentTextSpan() {
        if (commentContentTextSpan == null) {
            computeCommentContentTextSpan();
        }
        return commentContentTextSpan;
    }

    public void setCommentContentTextSpan(Spannable commentContentTextSpan) {
        this.commentContentTextSpan = commentContentTextSpan;
    }

    /**
     * Rendered from the whole conversation in feed mode. Built once and kept until update() or the
     * setter clears it.
     */
    public Spannable getCommentContentTextSpanFeed() {
        if (commentContentTextSpanFeed == null) {
            commentContentTextSpanFeed = ConversationRenderUtils.formatTextForRendering(this, true);
        }
        return commentContentTextSpanFeed;
    }

    public void setCommentContentTextSpanFeed(Spannable commentContentTextSpanFeed) {
        this.commentContentTextSpanFeed = commentContentTextSpanFeed;
    }

    /**
     * The detail span is rendered from commentText after linkifying. Underlines are stripped from
     * the same Spannable after it is stored, so the cached object is the stripped one. The feed
     * span is rebuilt too, keeping both in step with commentText.
     */
    public void computeCommentContentTextSpan() {
        Spannable htmlSpannable = ConversationRenderUtils.formatTextForRendering(HtmlParserUtil.linkifyForWebview(commentText), false, true);
        this.commentContentTextSpan = htmlSpannable;
        URLSpanNoUnderline.stripUnderlines(htmlSpannable);
        commentContentTextSpanFeed = ConversationRenderUtils.formatTextForRendering(this, true);

    }

    public String getResourceId() {
        return resourceId;
    }

    public void setResourceId(String resourceId) {
        this.resourceId = resourceId;
    }

    public long getCreationTimestamp() {
        return this.creationTimestamp;
    }

    public void setCreationTimestamp(long creationTimestamp) {
        this.creationTimestamp = creationTimestamp;
    }

    public long getUpdateTimestamp() {
        return updateTimestamp;
    }

    public void setUpdateTimestamp(long updateTimestamp) {
        this.updateTimestamp = updateTimestamp;
    }

    public String getCommentText() {
        return commentText;
    }

    public void setCommentText(String commentText) {
        this.commentText = commentText;
    }

    public int getAppInstanceId() {
        return appInstanceId;
    }

    public void setAppInstanceId(int appInstanceId) {
        this.appInstanceId = appInstanceId;
    }

    public String getFromUser() {
        return this.fromUser;
    }

    public void setFromUser(String fromUser) {
        this.fromUser = fromUser;
    }

    public String getPostDate() {
        return this.postDate;
    }

    public void setPostDate(String postDate) {
        this.postDate = postDate;
    }

    public int getType() {
        return this.type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getUpdatedBy() {
        return updatedBy;
    }

    public void setUpdatedBy(String updatedBy) {
        this.updatedBy = updatedBy;
    }

    public int getUpdateKind() {
        return updateKind;
    }

    public void setUpdateKind(int updateKind) {
        this.updateKind = updateKind;
    }

    public boolean isBlurred() {
        return isBlurred;
    }

    public void setBlurred(boolean isBlurred) {
        this.isBlurred = isBlurred;
    }

    public boolean isSelectedBySwipingOther() {
        return isSelectedBySwipingOther;
    }

    public void setSelectedBySwipingOther(boolean isSelectedBySwipingOther) {
        this.isSelectedBySwipingOther = isSelectedBySwipingOther;
    }

    public LikeInfo getLikeInfo() {
        return likeInfo;
    }

    public String getCitemUid() {
        return citemUid;
    }

    public void setCitemUid(String citemUid) {
        this.citemUid = citemUid;
    }

    /**
     * Same order as getSortedComments: ascending creationTimestamp, with equal timestamps
     * comparing as 0.
     */
    @Override
    public int compareTo(Conversation another) {
        long v1 = this.creationTimestamp;
        long v2 = another.creationTimestamp;
        return (v1 < v2) ? -1 : ((v1 > v2) ? 1 : 0);
    }

    public DisplayProperties getDisplayProperties() {
        return displayProperties;
    }

    public void setDisplayProperties(DisplayProperties displayProperties) {
        this.displayProperties = displayProperties;
    }


    /**
     * Empty string unless the snippet type equals the fixed notes snippet type name. In that case
     * it returns the note text as formatted for the comment box.
     */
    public String getAnnotation() {
        String annotation = "";
        if (isCollaborationInfoValid(this)
                && getResourceLink().getCollaborationInfo().getSnippetData().getType()
                .equals("welrelor.components.snippet.NotesSnippet")) {
            annotation = ConversationRenderUtils.getNoteSnipetTextForCommentBox(getResourceLink()
                    .getCollaborationInfo().getSnippetData());
        }
        return annotation;
    }

    /**
     * The text snippet this comment was made on, or null when it has none.
     */
    public SnippetText getSnippetText() {
        if (isCollaborationInfoValid(this)
                && getResourceLink().getCollaborationInfo().getSnippetData().getData() instanceof SnippetText) {
            return (SnippetText) getResourceLink().getCollaborationInfo().getSnippetData().getData();
        }
        return null;
    }

    /**
     * Checks the whole chain up to the snippet type, so callers may dereference
     * getSnippetData().getType() after a true result. It tests the argument rather than this, and
     * each call here passes this.
     */
    public boolean isCollaborationInfoValid(Conversation comment) {

        if (comment == null
                || comment.getResourceLink() == null
                || comment.getResourceLink().getCollaborationInfo() == null
                || comment.getResourceLink().getCollaborationInfo()
                .getSnippetData() == null
                || comment.getResourceLink().getCollaborationInfo()
                .getSnippetData().getType() == null) {
            return false;
        } else {
            return true;
        }

    }

    /**
     * Needs displayProperties to be non-null. Stores an empty string when there is no note
     * snippet.
     */
    public void computeAnnotation() {
        displayProperties.setCommentAnnotation(getAnnotation());

    }

    /**
     * Local path of the image snippet, keyed by citemUid and the image's file name. Returns an
     * empty string when collaboration info is incomplete or the snippet is not an image.
     */
    public String getImageSnippet() {

        String commentImageUrl = "";
        if (isCollaborationInfoValid(this)) {
            SnippetData snippetData = getResourceLink().getCollaborationInfo().getSnippetData();
            if (snippetData.isImageSnippet() && snippetData.getData() instanceof SnippetImage) {
                String imageLocalName = ((SnippetImage) snippetData.getData()).getFileName();
                commentImageUrl = FileUtils.getSnippetPath(getCitemUid(), imageLocalName,
                        true);
            }
        }


        return commentImageUrl;

    }


    /**
     * With no files, the URL is the image snippet path, which may be empty. Otherwise each file
     * gets its own thumbnail URL: images and playable videos use the thumbnail path, and other
     * types use a size-32 type icon with their name stored as the comment file title. Only the
     * last file's URL reaches displayProperties.
     */
    public void computeFileProperties(int applicationInstanceId) {

        String commentImageUrl = null;
        if (!hasFiles()) {
            commentImageUrl = getImageSnippet();
        } else {

            for (ConvoFile convoFile : files) {

                // files without an app instance fall back to instance 6
                if (convoFile.getAppInstanceId() == null) {
                    convoFile.setAppInstanceId(6);
                }

                // ResourceUtils.isLink receives the conversation's instance id as a string, while
                // the file's own instance id picks the path.
                if ((convoFile.getAppInstanceId() != null) && (convoFile.isImage() || convoFile.isPlayableVideo())) {
                    String imageLocalName = convoFile.getThumbnailName();
                    commentImageUrl = FileUtils.getImageThumbnailPath(resourceId,
                            imageLocalName, ResourceUtils.isLink(applicationInstanceId + ""), convoFile.getAppInstanceId());
                    // For GIFs the thumbnail path just computed is replaced by the original file's
                    // path.
                    if (convoFile.isGif()) {
                        commentImageUrl = FileUtils.getFilePath(resourceId,
                                convoFile.getOriginalName(), ResourceUtils.isLink(applicationInstanceId + ""), convoFile.getAppInstanceId().intValue());
                    }
                } else {
                    commentImageUrl = FileUtils.getFileIconByType(convoFile.getType(), "32");
                    displayProperties.setCommentFileTitle(convoFile.getName());
                }
                convoFile.getDisplayProperties().setFileThumbnailUrl(commentImageUrl);

            }
        }
        displayProperties.setCommentFileUrl(commentImageUrl);

    }

    /**
     * A comment with attached files never reports an image snippet. This matches
     * computeFileProperties, which uses the snippet only when there are no files.
     */
    public boolean hasImageSnippet() {
        return !hasFiles() && isCollaborationInfoValid(this)
                && getResourceLink().getCollaborationInfo().getSnippetData().isImageSnippet();
    }

    public boolean hasNoteSnippet() {
        return isCollaborationInfoValid(this)
                && getResourceLink().getCollaborationInfo().getSnippetData().isNoteSnippet();
    }

    /**
     * Uses the id of the snippet's attached file when there is one, otherwise the image data's
     * file id as a string. Returns null when there is no image snippet or the data is not a
     * SnippetImage.
     */
    public String getImageSnippetFileId() {
        if (hasImageSnippet()) {
            SnippetData snippetData = getResourceLink().getCollaborationInfo().getSnippetData();
            ConvoFile file = snippetData.getFile();
            if (snippetData.getData() instanceof SnippetImage){
                return file == null ? (""+((SnippetImage)snippetData.getData()).getFileId()) : file.getFileId();
            }
        }
        return null;
    }

    /**
     * Stores the name and type, then marks them initialised so a computed null name can be told
     * apart from one never computed.
     */
    public void computeConversationName() {
        String fileName = name();
        displayProperties.setFileName(fileName);
        displayProperties.setFileType(getSnippetFileType());
        displayProperties.setConversationNameInitialized(true);

    }

    /**
     * Picks the icon from the text after the last dot of the truncated title; a title with no dot
     * is used whole as the type. The length check covers titles made only of dots, for which split
     * returns an empty array.
     */
    public void computeFileIconUrl() {
        if (isResourceLinkValid()) {
            String fileName = FileUtils.truncateFileName(resourceLink.getResourcePath().getHierarchy().get(1).getTitle());

            String[] nameParts = fileName.split("\\.");
            if (nameParts.length > 0) {
                String fileNamePart = nameParts[nameParts.length - 1];
                displayProperties.setFileIconUrl(FileUtils.getFileIconByType(fileNamePart, "32"));

            }
        }
    }

    public boolean hasFiles() {
        return files != null && files.size() > 0;
    }

    /**
     * fileId must be non-null when files exist, since equals is called on it. Returns the first
     * match.
     */
    public boolean hasFile(String fileId) {

        if (!hasFiles()) {
            return false;
        }
        for (File file : files) {
            if (fileId.equals(file.getFileId())) {

                return true;
            }
        }
        return false;
    }

    /**
     * Runs the five compute steps. Each writes its own DisplayProperties fields or spans, and all
     * of them need displayProperties to be non-null.
     */
    public void computeDisplayProperties() {
        computeAnnotation();
        computeFileProperties(getAppInstanceId());
        computeConversationName();
        computeCommentContentTextSpan();
        computeFileIconUrl();
    }

    /**
     * Unlike hasFile, calls equals on each file's id, so every file id must be non-null. Returns
     * the first match, or null when files is null or nothing matches.
     */
    public ConvoFile getFile(String fileId) {
        if (files != null) {
            for (ConvoFile file : files) {
                if (file.getFileId().equals(fileId)) {
                    return file;
                }
            }
        }
        return null;

    }

    public void setPublishing(boolean publishing) {
        this.publishing = publishing;
    }

    public boolean isPublishing() {
        return publishing;
    }


    public List<File> getFiles() {
        return files;
    }

    public void setFiles(List<File> files) {
        this.files = files;
    }

    public boolean hasSnippet(){
        return isCollaborationInfoValid(this) &! TextUtils.isEmpty(displayProperties.getCommentImageUrl())
                | !TextUtils.isEmpty(displayProperties.getCommentAnnotation()) ;
    }

    public List<ResolvedLink> getLinks() {
        return links;
    }

    public void setLinks(List<ResolvedLink> links) {
        this.links = links;
    }

    public boolean hasLinks() {
        return getLinks() != null && getLinks().size() > 0 ;
    }


    /**
     * Non-static inner class, so each instance belongs to a Conversation. Width and height start
     * at -1 until a size is set.
     */
    public class DisplayProperties {


        private String commentUserImageUrl = null;
        private String commentAnnotation = null;
        private String commentImageUrl = null;
        private String commentGifUrl = null;
        private String fileIconUrl = null;
        private boolean snippetUpdated = false;
        private String commentFileTitle = null;
        private String fileName = null;
        private String fileType = null;
        private boolean conversationNameInitialized = false;
        private int imageHeight = -1;
        private int imageWidth = -1;

        public boolean isSnippetUpdated() {
            return snippetUpdated;
        }

        public void setSnippetUpdated(boolean snippetUpdated) {
            this.snippetUpdated = snippetUpdated;
        }

        public String getCommentFileTitle() {
            return commentFileTitle;
        }

        public void setCommentFileTitle(String commentFileTitle) {
            this.commentFileTitle = commentFileTitle;
        }

        public String getFileType() {
            return fileType;
        }

        public void setFileType(String fileType) {
            this.fileType = fileType;
        }

        public String getCommentUserImageUrl() {
            return commentUserImageUrl;
        }

        public void setCommentUserImageUrl(String commentUserImageUrl) {
            this.commentUserImageUrl = commentUserImageUrl;
        }

        public String getCommentAnnotation() {
            return commentAnnotation;
        }

        public void setCommentAnnotation(String commentAnnotation) {
            this.commentAnnotation = commentAnnotation;
        }

        public String getCommentImageUrl() {
            return commentImageUrl;
        }

        /**
         * Writes commentImageUrl, the same field as setCommentImageUrl, so the value from
         * computeFileProperties is read back with getCommentImageUrl.
         */
        public void setCommentFileUrl(String commentFileUrl) {
            this.commentImageUrl = commentFileUrl;
        }

        public String getFileName() {
            return fileName;
        }

        public void setFileName(String fileName) {
            this.fileName = fileName;
        }

        public boolean isConversationNameInitialized() {
            return conversationNameInitialized;
        }

        public void setConversationNameInitialized(boolean conversationNameInitialized) {
            this.conversationNameInitialized = conversationNameInitialized;
        }

        public String getFileIconUrl() {
            return fileIconUrl;
        }

        public void setFileIconUrl(String fileIconUrl) {
            this.fileIconUrl = fileIconUrl;
        }

        public int getImageHeight() {
            return imageHeight;
        }

        public void setImageHeight(int imageHeight) {
            this.imageHeight = imageHeight;
        }

        public int getImageWidth() {
            return imageWidth;
        }

        public void setImageWidth(int imageWidth) {
            this.imageWidth = imageWidth;
        }


        /**
         * Height comes first in the parameter order, although width is assigned first.
         */
        public void setImageDisplaySize(int imageHeight, int imageWidth) {
            this.imageWidth = imageWidth;
            this.imageHeight = imageHeight;

        }


        public void setCommentImageUrl(String commentImageUrl) {
            this.commentImageUrl = commentImageUrl;

        }


        public String getCommentGifUrl() {
            return commentGifUrl;
        }


        public void setCommentGifUrl(String commentGifUrl) {
            this.commentGifUrl = commentGifUrl;

        }


    }


    public boolean isDummy() {
        return isDummy;
    }


    public void setDummy(boolean isDummy) {
        this.isDummy = isDummy;
    }

    public EICustomDataModel getCustom_data() {
        return custom_data;
    }

    public void setCustom_data(EICustomDataModel custom_data) {
        this.custom_data = custom_data;
    }
    public int getOrigin() {
        return origin;
    }

    public void setOrigin(int origin) {
        this.origin = origin;
    }

    public String getState() {
        return state;
    }

    public void setState(String state) {
        this.state = state;
    }


    public List<ConvoFile> getOrignalFiles() {
        return orignalFiles;
    }

    public void setOrignalFiles(List<ConvoFile> orignalFiles) {
        this.orignalFiles = orignalFiles;
    }

    /**
     * Starts string fields as empty strings rather than null and creates displayProperties, so the
     * compute methods can run on a new object.
     */
    public Conversation() {
        uid = "";
        commentText = "";
        fromUser = "";
        postDate = "";
        resourceId = "";
        updatedBy = "";
        displayProperties = new DisplayProperties();
    }


    /**
     * Builds a local comment from a post. uid and citemUid share the conversation uid, both
     * timestamps are the given time, updatedBy is null and likes start at zero. Integer.parseInt
     * throws NumberFormatException when the resource type is not numeric.
     */
    public Conversation(PostComment encodedComment, User currentUser, long timestamp) {

        resourceId = encodedComment.getResourceId();
        appInstanceId = Integer.parseInt(encodedComment.getResourceType());
        citemUid = encodedComment.getConversationUid();
        uid = citemUid;
        type = 20;
        commentText = encodedComment.getCommentText();
        updatedBy = null;
        updateKind = 0;
        updateTimestamp = timestamp;
        creationTimestamp = timestamp;
        setFiles(encodedComment.getFiles());
        fromUser = currentUser.getUserId();
        postDate = TimeUtils.getDateTimeString(timestamp);
        likeInfo = new LikeInfo();
        likeInfo.LikedBy = null;
        likeInfo.likesCount = 0;
        likeInfo.likedByMe = false;
        likeInfo.likeTimestamp = 0;
        likeInfo.subResLikeCount = 0;

        resourceLink = encodedComment.getResourceLink();


        displayProperties = new DisplayProperties();

    }

}
