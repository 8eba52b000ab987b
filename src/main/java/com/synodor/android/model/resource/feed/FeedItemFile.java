/*
 * Describes one attachment of a feed item. Gson fills its JSON fields (format, id, size, version
 * string, preview flags, thumbnail name). Transient client state sits beside them and Gson neither
 * reads nor writes it: image requests, a cached URL and per-item display properties. The type
 * checks (isImage, isDocument, isVideo) look for a substring in the lower-cased file format, while
 * isAudio and isPlayableVideo defer to FileUtils. getFileUrl and getFileUrlType both branch on the
 * version string and screen density to pick a thumbnail kind, and getFileUrl caches its answer.
 * DisplayProperties is created lazily and carries view state such as thumbnail URL, dimensions and
 * likes.
 */
package com.synodor.android.model.resource.feed;

import android.content.Context;
import android.text.TextUtils;

import com.synodor.android.model.file.FileConversionItem;
import com.synodor.android.model.share.user.User;
import com.synodor.android.util.FileUtils;
import com.synodor.android.util.ResourceUtils;
import com.synodor.android.util.ThumbnailUtils;
import com.facebook.imagepipeline.request.ImageRequest;
import com.google.gson.annotations.SerializedName;

import java.util.List;

import org.jsoup.helper.StringUtil;

public class FeedItemFile extends FileConversionItem {

    @SerializedName("file_format")
    private String fileFormat;

    @SerializedName("sub_resource_id")
    private String sub_resource_id;

    @SerializedName("sub_resource_type")
    private int sub_resource_type;

    /**
     * Transient properties
     */
    private transient boolean isImage;

    @SerializedName("height")
    private int height;

    @SerializedName("is_desktop_preview_available")
    private boolean isDesktopPreviewAvailable;

    @SerializedName("is_mobile_preview_available")
    private boolean isMobilePreviewAvailable;

    @SerializedName("is_tablet_preview_available")
    private boolean isTabletPreviewAvailable;

    @SerializedName("is_web_preview_available")
    private boolean isWebPreviewAvailable;

    @SerializedName("id")
    private String id;

    @SerializedName("insert_revision")
    private String insertRevision;

    @SerializedName("no_of_pages")
    private String noOfPages;

    @SerializedName("preview_name")
    private String previewName;

    @SerializedName("set_name")
    private String setName;

    @SerializedName("status")
    private String status;

    @SerializedName("thumbnail_name")
    private String thumbnailName;

    @SerializedName("ver")
    private String ver;

    @SerializedName("pageNumber")
    private int pageNumber;

    @SerializedName("width")
    private int width;

    /**
     * Transient, so Gson skips both. They only hold image-pipeline requests that callers set and
     * read back.
     */
    private transient ImageRequest requestMain;
    private transient ImageRequest requestThumb;

    /**
     * Cache for getFileUrl. Once it is non-blank, later calls return it whatever accountId,
     * context or type they pass.
     */
    private transient String fileUrl;

    /**
     * Created on the first getDisplayProperties call. DisplayProperties is an inner class, so each
     * instance keeps a reference back to this file.
     */
    public transient DisplayProperties displayProperties;

    private int oldHeight, oldWidth;

    public String getFileFormat() {
        return fileFormat;
    }

    /**
     * fileFormat must be non-null here, because toLowerCase is called on it; the isImage field is
     * refreshed in the same step.
     */
    public void setFileFormat(String fileFormat) {
        this.fileFormat = fileFormat;
        this.isImage = fileFormat.toLowerCase().contains("image");
    }

    public String getSub_resource_id() {
        return sub_resource_id;
    }

    public void setSub_resource_id(String sub_resource_id) {
        this.sub_resource_id = sub_resource_id;
    }

    public int getSub_resource_type() {
        return sub_resource_type;
    }

    public void setSub_resource_type(int sub_resource_type) {
        this.sub_resource_type = sub_resource_type;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getInsertRevision() {
        return insertRevision;
    }

    public void setInsertRevision(String insertRevision) {
        this.insertRevision = insertRevision;
    }

    public String getNoOfPages() {
        return noOfPages;
    }

    public void setNoOfPages(String noOfPages) {
        this.noOfPages = noOfPages;
    }

    public String getPreviewName() {
        return previewName;
    }

    public void setPreviewName(String previewName) {
        this.previewName = previewName;
    }

    public String getSetName() {
        return setName;
    }

    public void setSetName(String setName) {
        this.setName = setName;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getThumbnailName() {
        return thumbnailName;
    }

    public void setThumbnailName(String thumbnailName) {
        this.thumbnailName = thumbnailName;
    }

    public String getVer() {
        return ver;
    }

    /**
     * Parses ver leniently: any exception from null, blank or non-numeric text yields 0. So "3"
     * gives 3, while "" or "2a" give 0.
     */
    public int getVerInt() {
        int ver = 0;
        try {
            ver = Integer.parseInt(this.ver);
        } catch (Exception e) {
        }
        return ver;
    }

    public void setVer(String ver) {
        this.ver = ver;
    }

    public int getHeight() {
        return height;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public int getWidth() {
        return width;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public boolean isMobilePreviewAvailable() {
        return isMobilePreviewAvailable;
    }

    public void setIsMobilePreviewAvailable(boolean isMobilePreviewAvailable) {
        this.isMobilePreviewAvailable = isMobilePreviewAvailable;
    }

    public boolean isDesktopPreviewAvailable() {
        return isDesktopPreviewAvailable;
    }

    public void setIsDesktopPreviewAvailable(boolean isDesktopPreviewAvailable) {
        this.isDesktopPreviewAvailable = isDesktopPreviewAvailable;
    }

    public boolean isTabletPreviewAvailable() {
        return isTabletPreviewAvailable;
    }

    public void setIsTabletPreviewAvailable(boolean isTabletPreviewAvailable) {
        this.isTabletPreviewAvailable = isTabletPreviewAvailable;
    }

    public boolean isWebPreviewAvailable() {
        return isWebPreviewAvailable;
    }

    public void setIsWebPreviewAvailable(boolean isWebPreviewAvailable) {
        this.isWebPreviewAvailable = isWebPreviewAvailable;
    }

    public ImageRequest getRequestMain() {
        return requestMain;
    }

    public void setRequestMain(ImageRequest requestMain) {
        this.requestMain = requestMain;
    }

    public ImageRequest getRequestThumb() {
        return requestThumb;
    }

    public void setRequestThumb(ImageRequest requestThumb) {
        this.requestThumb = requestThumb;
    }

    /**
     * Starts every string field as "", and sizes and preview flags at 0 and false. A directly
     * built file therefore returns empty values rather than null, and its isImage flag is false.
     */
    public FeedItemFile() {
        this.fileFormat = "";
        this.isImage = this.fileFormat.toLowerCase().contains("image");
        this.height = 0;
        this.id = "";
        this.insertRevision = "";
        this.noOfPages = "";
        this.previewName = "";
        this.setName = "";
        this.status = "";
        this.thumbnailName = "";
        this.ver = "";
        this.isMobilePreviewAvailable = false;
        this.isDesktopPreviewAvailable = false;
        this.isWebPreviewAvailable = false;
        this.isTabletPreviewAvailable = false;
        this.width = 0;
    }

    /**
     * Passes otherFile to the superclass constructor, then copies the fields listed here.
     * Sub-resource id and type, page number, old sizes and all transient state (requests, fileUrl,
     * displayProperties) keep their defaults. If the source format is null, the isImage field
     * keeps false.
     */
    public FeedItemFile(FeedItemFile otherFile) {
        super(otherFile);
        this.fileFormat = otherFile.getFileFormat();
        if(fileFormat != null) {
            this.isImage = this.fileFormat.toLowerCase().contains("image");
        }
        this.height = otherFile.getHeight();
        this.id = otherFile.getId();
        this.insertRevision = otherFile.getInsertRevision();
        this.noOfPages = otherFile.getNoOfPages();
        this.previewName = otherFile.getPreviewName();
        this.setName = otherFile.getSetName();
        this.status = otherFile.getStatus();
        this.thumbnailName = otherFile.getThumbnailName();
        this.ver = otherFile.getVer();
        this.width = otherFile.getWidth();
        this.isMobilePreviewAvailable = otherFile.isMobilePreviewAvailable();
        this.isDesktopPreviewAvailable = otherFile.isDesktopPreviewAvailable();
        this.isWebPreviewAvailable = otherFile.isWebPreviewAvailable();
        this.isTabletPreviewAvailable = otherFile.isTabletPreviewAvailable();
    }

    /**
     * Recomputes from fileFormat on each call instead of reading the isImage field. A null or
     * empty format gives false, and the lower-casing lets a format containing "Image" in any case
     * match.
     */
    public boolean isImage() {
        return !TextUtils.isEmpty(this.fileFormat) && this.fileFormat.toLowerCase().contains("image");
    }

    public boolean isDocument() {
        return !TextUtils.isEmpty(this.fileFormat) && this.fileFormat.toLowerCase().contains("doc");
    }

    /**
     * The inherited conversion check runs first and short-circuits. Only when it is false does
     * FileUtils decide from getType() and fileFormat.
     */
    public boolean isPlayableVideo() {
        return isConvertedToSupportedFormat() || FileUtils.isPlayableVideo(getType(), this.fileFormat);
    }

    public boolean isVideo() {
        return !TextUtils.isEmpty(this.fileFormat) && this.fileFormat.toLowerCase().contains("video");
    }

    /**
     * Uses the original name when it is non-empty and otherwise falls back to getName(). Only one
     * name is passed to FileUtils.isPlayableAudio, and fileFormat plays no part.
     */
    public boolean isAudio() {
        String originalName = getOriginalName();
        if (!TextUtils.isEmpty(originalName)) {
            return FileUtils.isPlayableAudio(originalName);
        }

        return FileUtils.isPlayableAudio(getName());
    }

    /**
     * A blank type is replaced by ResourceUtils.TYPE_NOTE before use. A blank ver, or a ver below
     * 2, selects the note thumbnail path. Otherwise ver 4 or more on a screen of density 3 or more
     * selects the large preview path, and any other ver of 2 or more selects the image thumbnail
     * path. ver must be blank or an integer string, and on the last two branches type is also
     * parsed with Integer.valueOf.
     */
    public String getFileUrl(String accountId, Context context, String type) {
        if (TextUtils.isEmpty(type)) {
            type = ResourceUtils.TYPE_NOTE;
        }
        boolean isLink = ResourceUtils.isLink(type);
        // The path is computed only while the cache is blank, and the first result is kept for the
        // object's lifetime.
        if (StringUtil.isBlank(fileUrl)) {
            if (StringUtil.isBlank(getVer()) ||
                    Integer.parseInt(getVer()) < 2) {
                fileUrl =  FileUtils.getNoteThumbnailPath(accountId,
                        getThumbnailName(), type);
            } else {
                float density = context.getResources().getDisplayMetrics().density;

                // Example: ver "5" at density 2.0 fails the density test and takes the image
                // thumbnail path, while ver "4" at density 3.0 takes the large one.
                if (Integer.parseInt(getVer()) >= 4 && density >= 3) {
                    fileUrl = FileUtils.getLargeImagePreviewThumbPath(accountId,
                            getThumbnailName(), type, Integer.valueOf(type));

                } else {
                    fileUrl = FileUtils.getImageThumbnailPath(accountId,
                            getThumbnailName(), isLink, Integer.valueOf(type));

                }
            }
        }

        return fileUrl;
    }

    /**
     * Follows the ver and density tests of getFileUrl but returns a size class. ver "1" gives
     * SMALL, "2" or "3" gives MEDIUM, and "4" at density 3.0 gives LARGE. A blank ver yields
     * MEDIUM here, whereas getFileUrl treats a blank ver like versions below 2.
     */
    public FileUtils.thumbnailType getFileUrlType(Context context) {
        if (StringUtil.isBlank(getVer())) {
            return FileUtils.thumbnailType.MEDIUM;
        } else if (Integer.parseInt(getVer()) >= 2) {
            float density = context.getResources().getDisplayMetrics().density;
            if (Integer.parseInt(getVer()) >= 4 && density >= 3) {
                return FileUtils.thumbnailType.LARGE;

            } else {
                return FileUtils.thumbnailType.MEDIUM;
            }
        } else {
            return FileUtils.thumbnailType.SMALL;
        }
    }

    /**
     * Never returns null; after setDisplayProperties(null), the next call creates a fresh, empty
     * instance.
     */
    public DisplayProperties getDisplayProperties() {
        if(null == displayProperties) {
            displayProperties = new DisplayProperties();
        }
        return displayProperties;
    }

    public void setDisplayProperties(DisplayProperties displayProperties) {
        this.displayProperties = displayProperties;
    }

    public int getPageNumber() {
        return pageNumber;
    }

    public void setPageNumber(int pageNumber) {
        this.pageNumber = pageNumber;
    }

    public void setMobilePreviewAvailable(boolean mobilePreviewAvailable) {
        isMobilePreviewAvailable = mobilePreviewAvailable;
    }

    public void setDesktopPreviewAvailable(boolean desktopPreviewAvailable) {
        isDesktopPreviewAvailable = desktopPreviewAvailable;
    }

    public void setTabletPreviewAvailable(boolean tabletPreviewAvailable) {
        isTabletPreviewAvailable = tabletPreviewAvailable;
    }

    public void setWebPreviewAvailable(boolean webPreviewAvailable) {
        isWebPreviewAvailable = webPreviewAvailable;
    }

    public int getOldHeight() {
        return oldHeight;
    }

    public void setOldHeight(int oldHeight) {
        this.oldHeight = oldHeight;
    }

    public int getOldWidth() {
        return oldWidth;
    }

    public void setOldWidth(int oldWidth) {
        this.oldWidth = oldWidth;
    }

    /**
     * Inner, non-static holder for per-view state of this file. The outer field is transient, so
     * none of this ever reaches the JSON.
     */
    public class DisplayProperties {
        private String fileThumbnailUrl = null;
        private ThumbnailUtils.Dimension thumbDimensions;
        private List<User> likedUsersList;
        private boolean likedByMe;

        public void setLikedUsersList(final List<User> likedUsersList) {
            this.likedUsersList = likedUsersList;
        }

        public List<User> getLikedUsersList() {
            return likedUsersList;
        }

        public void setLikedByMe(boolean likedByMe) {
            this.likedByMe = likedByMe;
        }

        public boolean isLikedByMe() {
            return likedByMe;
        }

        public String getFileThumbnailUrl() {
            return fileThumbnailUrl;
        }

        public void setFileThumbnailUrl(String fileThumbnailUrl) {
            this.fileThumbnailUrl = fileThumbnailUrl;
        }

        public ThumbnailUtils.Dimension getThumbDimensions() {
            return thumbDimensions;
        }

        public void setThumbDimensions(ThumbnailUtils.Dimension thumbDimensions) {
            this.thumbDimensions = thumbDimensions;
        }

        /**
         * The array is stored and returned as the same reference, with no copy.
         */
        private int[] positionData;
        public int[] getPositionData() {
            return positionData;
        }

        public void setPositionData(int[] positionData) {
            this.positionData = positionData;
        }
    }
}
