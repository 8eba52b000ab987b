/*
 * Static helpers for file handling: they build storage URLs and upload keys, pick file icons, and
 * read the name, MIME type, size and dimensions behind content URIs. They also assemble upload
 * form fields, snippet and gallery models, and local folders. Most URL builders share one prefix:
 * the configured domain plus awsd when a stored login response exists, otherwise
 * AWS_FILE_DIR_BASE, followed by the current account id and the word from getResourceType joined
 * directly to the user id. Nearly every builder dereferences
 * LoginInformation.getCurrentLoginData() without a null check, so login data must be loaded before
 * they are called. buildConvoFileFromUri chains getOrignalSize and the host checks, and
 * createGalleryImageFile reuses getFilePath and getImageThumbnailPath.
 */
package com.synodor.android.util;

import android.content.ContentResolver;
import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ExifInterface;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Build;
import android.provider.OpenableColumns;
import android.text.TextUtils;
import android.webkit.MimeTypeMap;
import android.webkit.URLUtil;
import android.widget.Toast;

import com.synodor.android.ConvoInstanceFactory;
import com.synodor.android.ConvoMain;
import com.synodor.android.R;
import com.synodor.android.managers.FileUploadManager;
import com.synodor.android.model.CropResult;
import com.synodor.android.model.GalleryImageFile;
import com.synodor.android.model.SelectionRect;
import com.synodor.android.model.base.ConvoFile;
import com.synodor.android.model.comments.snippet.SnippetData;
import com.synodor.android.model.comments.snippet.SnippetDataItem;
import com.synodor.android.model.comments.snippet.SnippetImage;
import com.synodor.android.model.giphy.GiphyResponseDataItem;
import com.synodor.android.model.giphy.GiphyResponseDataItemImage;
import com.synodor.android.model.resource.feed.FeedItemFile;
import com.synodor.android.model.session.LoginInformation;
import com.synodor.android.ui.snippettools.DrawingTool;
import com.synodor.android.util.file.ResourceApi;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Every member is static, so callers use the class directly and keep no per-instance state.
 */
public class FileUtils {

    /**
     * Log tag; buildConvoFileFromUri uses it when reporting a failure.
     */
    private static final String TAG = FileUtils.class.getSimpleName();
    public static final int MAX_PIXELS_DIMS = 300;
    /**
     * Icon names used as values in fileExtension, read by index: 0 for word files, 1 for
     * spreadsheets, 2 for JPEG, and 3 as a marker meaning "use the extension itself as the icon
     * name".
     */
    private static final String[] exts = {"doc", "xls", "jpg", "ASIS"};
    /**
     * Lookups come from isPlayableVideo, which lowercases the extension first, so the upper-case
     * entry is never matched there.
     */
    public static final Set<String> SUPPORTED_VIDEO_TYPES = new HashSet<>(Arrays.asList("mkv", "mp4", "webm", "3gp", "flv",
            "m4v", "MP4", "mov", "mpg", "mpeg4", "mpe", "wmv", "avi", "mpeg", "asf", "dat", "divx", "qt"));
    public static final Set<String> SUPPORTED_AUDIO_TYPES = new HashSet<>(Arrays.asList("mp3", "m4a", "aac", "wav"));
    /**
     * Read by isVideo with the extension exactly as given, so "MP4" is not found here while "mp4"
     * is.
     */
    public static final Set<String> VIDEO_TYPES = new HashSet<>(Arrays.asList("mkv", "mp4", "webm", "3gp", "flv",
            "m4v", "mov", "wmv", "avi", "mov","mpg", "mpeg4", "mpe", "mpeg", "asf", "dat", "divx", "qt"));
    /**
     * Maps a lower-case extension to an icon base name for getFileIconByType. For example, "docx"
     * becomes "doc", "pptx" becomes "ppt", and "png" maps to the marker exts[3], so the icon is
     * named after "png" itself.
     */
    private static final Map<String, String> fileExtension = new HashMap<String, String>() {
        {
            put("docx", exts[0]);
            put("doc", exts[0]);
            put("rtf", exts[0]);
            put("xls", exts[1]);
            put("xlsx", exts[1]);
            put("xlsm", exts[1]);
            put("xlsb", exts[1]);
            put("jpg", exts[2]);
            put("jpeg", exts[2]);
            put("pdf", exts[3]);
            put("avi", exts[3]); //Video
            put("mp3", exts[3]); //Audio
            put("mpeg", exts[3]);
            put("wav", exts[3]);
            put("wma", exts[3]);
            put("ppt", exts[3]);
            put("pptx", "ppt");
            put("gif", exts[3]);
            put("air", exts[3]);
            put("bmp", exts[3]);
            put("flv", exts[3]);
            put("mp4", exts[3]);
            put("pps", exts[3]);
            put("psd", exts[3]);
            put("rar", exts[3]);
            put("png", exts[3]);
        }
    };

    /**
     * Non-chat variant of the four-argument getFilePath; the flag it passes is not read there.
     */
    public static String getFilePath(String user_id, String val, int app_instance_id) {
        return getFilePath(user_id, val, false, app_instance_id);
    }
    /**
     * A status that ResourceUtils.isLink accepts selects the "link" folder; anything else selects
     * "note".
     */
    public static String getFilePathPdf(String user_id, String val, int pageIndex, String status) {
        boolean isLink=false;
        if(ResourceUtils.isLink(status)){
            isLink=true;
        }
        return getPdfFilePath(user_id, val, isLink, pageIndex);
    }

    /**
     * Builds prefix + resource type + user id + "/" + val, adding the slash only when val does not
     * already start with one. Example: type "note", user "42" and val "a.png" give
     * ".../<account>/note42/a.png". An empty val ends the URL with "/". The isChatFile flag does
     * not change the result.
     */
    public static String getFilePath(String user_id, String val, boolean isChatFile, int app_instance_id) {
        String ret = "";
        if (Config.getConfig().loginResponseFromsp != null) {
            ret = Config.getConfig().domain + Config.getConfig().loginResponseFromsp.awsd + "/" + LoginInformation.getCurrentLoginData().getAccountId() + "/";
        } else {
            ret = Config.getConfig().AWS_FILE_DIR_BASE + LoginInformation.getCurrentLoginData().getAccountId() + "/";
        }
        ret += getResourceType(app_instance_id);

        ret += user_id;
        if (TextUtils.isEmpty(val) || val.charAt(0) != '/')
            ret += "/" + val;
        else
            ret += val;
        return ret;
    }

    /**
     * Returns "" only when a session manager exists and reports no valid session; with no manager
     * the URL is still built. Example result: prefix + "awards/gold/icon-3x.png".
     */
    public static String getAwardIcon(String awardType) {
        if (ConvoInstanceFactory.getInstance().getAppSessionManager() != null && !ConvoInstanceFactory.getInstance().getAppSessionManager().isHasValidSession()) {
            return "";
        }
        String ret = "";
        if (Config.getConfig().loginResponseFromsp != null) {
            ret = Config.getConfig().domain + Config.getConfig().loginResponseFromsp.awsd + "/" + LoginInformation.getCurrentLoginData().getAccountId() + "/";
        } else {
            ret = Config.getConfig().AWS_FILE_DIR_BASE + LoginInformation.getCurrentLoginData().getAccountId() + "/";
        }
        ret += "awards/";

        ret += awardType;
        ret += "/icon-3x.png";
        return ret;
    }

    /**
     * Always starts from AWS_FILE_DIR_BASE, never the domain/awsd prefix. The user, path and page
     * part is appended only when val contains "preview". Example: user "42", val "preview/abc",
     * page 3, not a link gives base + account + "/note42/preview/abc/pdf/3.pdf". Without "preview"
     * the result ends at "note" or "link".
     */
    public static String getPdfFilePath(String user_id, String val, boolean isLink, int pageNo) {
        String ret = "";
        ret = Config.getConfig().AWS_FILE_DIR_BASE + LoginInformation.getCurrentLoginData().getAccountId() + "/";
        if (isLink) {
            ret += "link";
        } else {
            ret += "note";
        }


        // Normalises val to start with "/" so the concatenation below puts exactly one slash after
        // the user id.
        if (TextUtils.isEmpty(val) || val.charAt(0) != '/')
            val = "/" + val;
        if (val.contains("preview")) {
            ret += user_id + val + "/pdf/" + pageNo + ".pdf";
        }
        return ret;
    }

    /**
     * Returns "" when id or filename is empty. A missing resource type id falls back to "note";
     * otherwise the id is turned into a lower-case name.
     */
    public static String generateConvertedVideoURL(String id, String filename, String resourceTypeId, String format) {
        if (TextUtils.isEmpty(id) || TextUtils.isEmpty(filename))
            return "";
        String resourceType = "note";
        if (!TextUtils.isEmpty(resourceTypeId)) {
            resourceType = ResourceUtils.resourceTypeToString(resourceTypeId).toLowerCase();
        }
        // Forces an mp4 name. With no format, ".mp4" is appended. Otherwise the trailing format
        // text is swapped, so "clip.mov" with format "mov" becomes "clip.mp4". This assumes the
        // filename really ends with the format string.
        if (TextUtils.isEmpty(format)) {
            filename += ".mp4";
        } else {
            if (!format.equals("mp4")) {
                filename = filename.substring(0, filename.length() - format.length()) + "mp4";
            }
        }
        if (filename.charAt(0) != '/') {
            filename = '/' + filename;
        }
        // The pattern joins resource type and id with no slash between them, e.g. base + account +
        // "/note" + id + "/videos/clip.mp4".
        return String.format("%s%s/%s%s/videos%s", Config.getConfig().AWS_FILE_DIR_BASE, LoginInformation.getCurrentLoginData().getAccountId(), resourceType, id, filename);
    }

    public static void getChatIconPath() {

    }

    /**
     * Example: iconname "star", size 2 and density label "hdpi" give base +
     * "chat_icons/<account>/star/thumbnails/star-thumbnail-hdpi-2.jpg". The label comes from
     * UserUtils.getSizeByDensity(false).
     */
    public static String getChatIconThumbnailPath(String iconname, int size) {
        String device = UserUtils.getSizeByDensity(false);
        String basePath = String.format("%schat_icons/%s/%s/thumbnails/%s-thumbnail-%s-%d.jpg",
                Config.getConfig().AWS_FILE_DIR_BASE, LoginInformation.getCurrentLoginData().getAccountId(), iconname, iconname, device, size);
        return basePath;
    }

    /**
     * Account-level path with no resource type or user: base + account + "/" + val, with the same
     * single-slash rule as the longer overload.
     */
    public static String getFilePath(String val) {
        String ret = "";
        ret = Config.getConfig().AWS_FILE_DIR_BASE + LoginInformation.getCurrentLoginData().getAccountId();
        if (TextUtils.isEmpty(val) || val.charAt(0) != '/')
            ret += "/" + val;
        else
            ret += val;
        return ret;
    }

    /**
     * resourceTypeId must parse as an integer; a non-numeric value throws NumberFormatException
     * from Integer.valueOf.
     */
    public static String getNoteThumbnailPath(String user_id, String val, String resourceTypeId) {
        String ret = "";
        if (Config.getConfig().loginResponseFromsp != null) {
            ret = Config.getConfig().domain + Config.getConfig().loginResponseFromsp.awsd + "/" + LoginInformation.getCurrentLoginData().getAccountId() + "/";
        } else {
            ret = Config.getConfig().AWS_FILE_DIR_BASE + LoginInformation.getCurrentLoginData().getAccountId() + "/";
        }
        ret += getResourceType(Integer.valueOf(resourceTypeId));

        ret += user_id + "/thumbnails/" + val;
        return ret;
    }

    public static String getChatImageThumbnailPath(String userId, String val, int app_instance_id) {
        return getImageThumbnailPath(userId, val, false, app_instance_id);
    }

    /**
     * Not scoped to an account: the URL sits under base + "user-images/", and the size number goes
     * after the fixed 48x48 label.
     */
    public static String getProfilePicUrl(String user_id, int size) {
        return Config.getConfig().AWS_FILE_DIR_BASE + "user-images/" + user_id + "/thumbnails/" + user_id + "-thumbnail-48x48-" + size + ".jpg";
    }

    /**
     * Adds the fixed 566x600 thumbnail folder; createGalleryImageFile keeps its default thumb size
     * at those same numbers.
     */
    public static String getImageThumbnailPath(String user_id, String val, boolean isChatFile, int app_instance_id) {
        String ret = "";
        if (Config.getConfig().loginResponseFromsp != null) {
            ret = Config.getConfig().domain + Config.getConfig().loginResponseFromsp.awsd + "/" + LoginInformation.getCurrentLoginData().getAccountId() + "/";
        } else {
            ret = Config.getConfig().AWS_FILE_DIR_BASE + LoginInformation.getCurrentLoginData().getAccountId() + "/";
        }
        ret += getResourceType(app_instance_id);
        ret += user_id + "/thumbnails/566x600/" + val;
        return ret;
    }

    /**
     * Same layout as getImageThumbnailPath but uses the larger 855x900 folder.
     */
    public static String getLargeImagePreviewThumbPath(String user_id, String val, String path, int app_instance_id) {
        String ret = "";
        if (Config.getConfig().loginResponseFromsp != null) {
            ret = Config.getConfig().domain + Config.getConfig().loginResponseFromsp.awsd + "/" + LoginInformation.getCurrentLoginData().getAccountId() + "/";
        } else {
            ret = Config.getConfig().AWS_FILE_DIR_BASE + LoginInformation.getCurrentLoginData().getAccountId() + "/";
        }
        ret += getResourceType(app_instance_id);
        ret += user_id + "/thumbnails/855x900/" + val;
        return ret;
    }

    /**
     * The type is turned into a string before lowercasing, so a null type becomes "null" and ends
     * up with the default icon.
     */
    public static String getFileIcon(FeedItemFile file, String size) {
        String type = (file.getType() + "").toLowerCase();
        return getFileIconByType(type, size);
    }

    public static String getFileIcon(FeedItemFile file) {
        String type = (file.getType() + "").toLowerCase();
        return getFileIconByType(type, null);
    }

    /**
     * Only builds a time-stamped File object in the app's internal files directory; nothing is
     * written to disk until saveImageToFile runs. Returns null when the directory is unavailable.
     */
    public static File createFileForImage(Context context) {
        File file = null;
        File dir = context.getFilesDir();
        if (dir != null) {
            long timeStamp = new Date().getTime();
            file = new File(dir.getPath() + File.separator + "image_" + timeStamp + ".jpg");
        }
        return file;
    }

    /**
     * Resizes the bitmap with ThumbnailUtils, then writes it as JPEG at quality 100. Any failure
     * is reported with a Toast instead of being thrown. The finally block closes the stream again
     * so it is released on the error path too. A null bitmap does nothing.
     */
    public static void saveImageToFile(Context context, File file, Bitmap bitmapImage) {

        if (bitmapImage != null) {
            FileOutputStream out = null;
            try {
                ThumbnailUtils.Dimension d = ThumbnailUtils.getScaledSize(100, 250, bitmapImage.getHeight(), bitmapImage.getWidth(), true, false);
                Bitmap scaledImage = ThumbnailUtils.getResizedBitmap(bitmapImage, d.getHeight(), d.getWidth());
                out = new FileOutputStream(file);
                scaledImage.compress(Bitmap.CompressFormat.JPEG, 100, out);
                out.flush();
                out.close();
            } catch (Exception e) {
                Toast.makeText(context, "Unable to save image to file.", Toast.LENGTH_LONG).show();
            } finally {
                if (out != null) {
                    try {
                        out.close();
                    } catch (IOException ignored) {
                    }
                }
            }
        }
    }

    /**
     * Returns the file URI whenever a file could be named, even if saveImageToFile failed and only
     * showed its Toast. Returns null only when no file could be created.
     */
    public static Uri saveBitmat(Bitmap bitmap, Context context) {

        File file = FileUtils.createFileForImage(context);
        if (file != null) {
            FileUtils.saveImageToFile(context, file, bitmap);
            return Uri.fromFile(file);
        }
        return null;
    }

    /**
     * Turns a type into an icon URL base + "fileIcons/<name>_<size>.png", using 32 when size is
     * null. Unknown or null types use "default". A match on the exts[3] marker uses the
     * lower-cased type itself. Example: ("XLSX", "64") gives "fileIcons/xls_64.png".
     */
    public static String getFileIconByType(String type, String size) {

        String ret = null;

        if (type != null) {
            type = type.toLowerCase();
            ret = fileExtension.get(type);
        }

        if (ret == null) {
            ret = "default";
        } else if (ret.equals(exts[3])) {
            ret = type;
        }

        if (size == null) {
            size = "32";
        }

        ret = Config.getConfig().AWS_FILE_DIR_BASE + "fileIcons/" + ret + "_" + size + ".png";

        return ret;
    }

    /**
     * Appends the domain name unchanged to the favicon folder; a null domain yields null instead
     * of a URL.
     */
    public static String getFaviconIconPath(String domainName) {

        if (domainName == null) {
            return null;
        }

        String path = Config.getConfig().AWS_FILE_DIR_BASE + "favicon/";

        path += domainName;

        return path;

    }

    /**
     * Returns base + account + "/links-thumbnails/" + path. When a thumbnail is requested, the
     * instance id is not -1 and the path has a dot, a size tag is inserted before the extension.
     * With a context and an id above 3, density 3 or higher or a tablet picks 1194x665, otherwise
     * 718x400. Ids of 3 or less, or a null context, pick 340x260. Example: "abc.jpg" on a phone
     * gives "abc-thumbnail-718x400.jpg".
     */
    public static String getLinkThumbnailPath(String path, int app_instance_id, boolean isThumbnail, Context context) {
        if (path == null) {
            return null;
        }
        String ret = Config.getConfig().AWS_FILE_DIR_BASE + LoginInformation.getCurrentLoginData().getAccountId() + "/";

        ret += "links-thumbnails/";
        if (isThumbnail && app_instance_id != -1) {
            int pos = path.lastIndexOf(".");
            if (pos != -1) {
                if (context != null && app_instance_id > 3) {
                    if (DeviceUtils.getDeviceDensity(context) >= 3 || DeviceUtils.isTablet()) {
                        return ret + path.substring(0, pos) + "-thumbnail-1194x665" + path.substring(pos);
                    } else {
                        return
                                ret + path.substring(0, pos) + "-thumbnail-718x400" + path.substring(pos);
                    }
                } else {
                    return
                            ret + path.substring(0, pos) + "-thumbnail-340x260" + path.substring(pos);
                }
            }
        }
        ret += path;
        return ret;
    }


    /**
     * Picks the upload endpoint from the login's storage type, compared case-insensitively. "S3"
     * gives the bucket's https host, and "minio" gives server path + "/minio/" + bucket + "/". Any
     * other value, or missing login or storage data, gives "".
     */
    public static String getFileUploadUrl() {
        String ret = "";
        if (LoginInformation.getCurrentLoginData() != null && LoginInformation.getCurrentLoginData().getFileStorageInfo() != null) {
            if (LoginInformation.getCurrentLoginData().getFileStorageInfo().getDefaultType() != null) {
                if (LoginInformation.getCurrentLoginData().getFileStorageInfo().getDefaultType().equalsIgnoreCase("S3")) {
                    ret = "https://" + LoginInformation.getCurrentLoginData().getAwsData().getBucketName() + ".s3.amazonaws.com/";
                } else if (LoginInformation.getCurrentLoginData().getFileStorageInfo().getDefaultType().equalsIgnoreCase("minio")) {
                    ret = LoginInformation.getCurrentLoginData().getFileStorageInfo().getData().getMinio().getServerPath() + "/minio/" +
                            LoginInformation.getCurrentLoginData().getFileStorageInfo().getData().getMinio().getBucketName() + "/";
                }

            }
        }
        return ret;
    }

    /**
     * Without prefixReq the result is a relative key starting with the account id, as used for
     * upload keys. With it, the storage base URL is prepended.
     */
    public static String getSnippetPath(String prefix, String filePath, boolean prefixReq) {
        String ret = LoginInformation.getCurrentLoginData().getAccountId() + "/snippets/" + prefix + "/" + filePath;
        if (prefixReq) {
            ret = Config.getConfig().AWS_FILE_DIR_BASE + ret;
        }
        return ret;
    }

    /**
     * Relative upload key account + "/" + resource type + user id + "/" + val, with no base URL
     * and no slash check on val. The isLink argument does not affect the result.
     */
    public static String getFileUploadPath(String user_id, String val, boolean isLink, int app_instance_id) {
        String ret = "";
        String resourceType = getResourceType(app_instance_id);
        ret = LoginInformation.getCurrentLoginData().getAccountId() + "/" + resourceType;


        ret += user_id + "/" + val;
        return ret;
    }

    /**
     * Profile pictures upload to a temporary requests area, not under the account id.
     */
    public static String getProfilePicUploadPath(String prefix, String filePath) {
        return "temp/requests/" + prefix + "/" + filePath;
    }

    /**
     * Builds the form fields for a browser-style POST upload with a policy and signature. The key
     * depends on the file kind: profile pictures use the temp path, markup files use the relative
     * snippet path, and others use getFileUploadPath. A null app instance id is set to 0 on the
     * passed file itself, which changes the caller's object.
     */
    public static JSONObject createAWSParams(com.synodor.android.model.file.File file) {
        JSONObject payload = new JSONObject();
        try {
            if (file.getAppInstanceId() == null) {
                file.setAppInstanceId(0);
            }
            payload.put("key", file.isProfilePic() ? getProfilePicUploadPath(file.getFileNameId(), file.getOriginalName()) :
                    (file.isMarkupFile() ? getSnippetPath(file.getConversationUid(), file.getOriginalName(), false) :
                            getFileUploadPath(file.getItemId(), file.getOriginalName(), file.getAppInstanceId() != null && file.getAppInstanceId() == 4, file.getAppInstanceId())));
            payload.put("AWSAccessKeyId", LoginInformation.getCurrentLoginData().getAwsData().getAccessKey());
            payload.put("Filename", file.getOriginalName());
            payload.put("success_action_status", "201");
            payload.put("acl", "private");
            payload.put("policy", LoginInformation.getCurrentLoginData().getAwsData().getS3Policy());
            payload.put("signature", LoginInformation.getCurrentLoginData().getAwsData().getS3Signature());
            payload.put("Content-Type", file.getFormat());
            // Default encryption header; it is overwritten below when the account enables its own
            // algorithm, flagged by the string "1".
            payload.put("x-amz-server-side-encryption", "AES256");
            if (LoginInformation.getCurrentLoginData().getAwsData().getS3EnableDarEncryption() != null && LoginInformation.getCurrentLoginData().getAwsData().getS3EnableDarEncryption().equals("1")) {
                payload.put("x-amz-server-side-encryption", LoginInformation.getCurrentLoginData().getAwsData().getS3DarEncryptionAlgo());
            }
        } catch (JSONException je) {
            je.printStackTrace();
        }
        return payload;
    }

    /**
     * Asks the content resolver first. An empty answer falls back to getMimeType, which guesses
     * from the extension for non-content URIs. A null context returns "".
     */
    public static String getURIMimeType(Context ctx, Uri uri) {
        String ret = "";
        if (ctx != null) {
            ret = ctx.getContentResolver().getType(uri);
            if (ret == null || ret.isEmpty()) {
                ret = getMimeType(ctx, uri);
            }
        }
        return ret;
    }

    /**
     * Content URIs rely on the resolver and may still yield null. Other URIs are resolved by
     * extension, so they always get at least "application/octet-stream".
     */
    public static String getMimeType(Context context, Uri uri) {
        String mimeType;
        if (uri.toString().startsWith("content://")) {
            ContentResolver cR = context.getContentResolver();
            mimeType = cR.getType(uri);
        } else {
            mimeType = getMimeTypeForExtension(uri.getPath());
        }
        return mimeType;
    }

    /**
     * Takes the text after the last dot, or the whole path when there is none, and lowercases it.
     * "3ga" is answered directly because it is handled here before the platform map. Example:
     * "/x/Song.3GA" gives "audio/3gpp", and an unknown "file.zzz" gives
     * "application/octet-stream".
     */
    public static String getMimeTypeForExtension(String path) {
        int lastDot = path.lastIndexOf('.');
        if (lastDot != -1) {
            path = path.substring(lastDot + 1);
        }
        final String result;
        path = path.toLowerCase(Locale.getDefault());
        if (path.equals("3ga")) {
            result = "audio/3gpp";
        } else {
            final String mimeType = MimeTypeMap.getSingleton()
                    .getMimeTypeFromExtension(path);
            if (mimeType == null) {
                result = "application/octet-stream";
            } else {
                result = mimeType;
            }
        }
        return result;
    }

    /**
     * Tries three sources in turn until a name is found: a query for just DISPLAY_NAME, then a
     * full-row query looking up the DISPLAY_NAME column, then the last path segment for file: URIs
     * only. Returns "" when all three fail.
     */
    public static String getURIName(Context ctx, Uri uri) {
        String nameResult = "";
        ContentResolver cR = ctx.getContentResolver();
        Cursor cursor;
        cursor = cR.query(uri, new String[]{
                OpenableColumns.DISPLAY_NAME
        }, null, null, null);
        if (cursor != null) {
            try {
                if (cursor.moveToFirst()) {
                    nameResult = cursor.getString(0);
                }
            } finally {
                cursor.close();
            }
        }

        if (TextUtils.isEmpty(nameResult)) {
            // The second query runs inside try/catch because a missing column gives index -1 and
            // an empty cursor cannot move to a first row; either failure is printed and the name
            // stays empty.
            Cursor returnCursor = cR.query(uri, null, null, null, null);
            if (returnCursor != null) {
                try {
                    int nameIndex = returnCursor.getColumnIndex(OpenableColumns.DISPLAY_NAME);
                    returnCursor.moveToFirst();
                    nameResult = returnCursor.getString(nameIndex);

                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    if (!returnCursor.isClosed()) {
                        returnCursor.close();
                    }
                }
            }
        }

        if (TextUtils.isEmpty(nameResult)) {
            nameResult = "";
            String scheme = uri.getScheme();
            if (scheme != null && scheme.equals("file")) {
                nameResult = uri.getLastPathSegment();
            }
        }

        return nameResult;
    }

    /**
     * Derives an extension in three steps: the platform MIME map, then the file name after its
     * last dot (only when that dot is not the first character), then the MIME subtype after "/".
     * Example: MIME null and name "Report.PDF" give "pdf"; an unmapped "application/x-foo" gives
     * "x-foo".
     */
    public static String getURIType(Context ctx, Uri uri, String mimeType, String fileName) {
        MimeTypeMap mime = MimeTypeMap.getSingleton();
        ContentResolver cR = ctx.getContentResolver();
        String extension = mime.getExtensionFromMimeType(mimeType);
        String[] projection = {
                OpenableColumns.DISPLAY_NAME
        };
        if (extension == null && fileName != null && fileName.length() > 0 && fileName.lastIndexOf('.') > 0) {
            extension = fileName.substring(fileName.lastIndexOf('.') + 1).toLowerCase();
        } else if (extension == null && mimeType != null && mimeType.length() > 0) {
            extension = mimeType.substring(mimeType.lastIndexOf('/') + 1).toLowerCase();
        }
        return extension;
    }

    /**
     * Counts the size by reading the whole stream in 1 KB chunks, so the cost grows with the file.
     * The total is held in an int.
     */
    public static int getURISize(Context ctx, Uri uri) {
        int sizeResult = 0;
        ContentResolver cR = ctx.getContentResolver();

        try {
            InputStream is = cR.openInputStream(uri);
            // Reports the number of bytes read from the stream; 0 is also returned when the stream
            // can't be opened.
            byte[] buf = new byte[1024];
            int len;
            while ((len = is.read(buf)) != -1) {
                sizeResult += len;
            }
            Log.d("FileUtils", "File Size: " + sizeResult);
            is.close();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

        return sizeResult;
    }

    /**
     * Returns true for any content: or file: URL string, whatever the file's content.
     */
    public static boolean isTextFileURI(String uri) {
        if (URLUtil.isContentUrl(uri) || URLUtil.isFileUrl(uri)) {
            return true;
        }
        return false;
    }

    /**
     * Names up to 25 characters are returned unchanged. Longer ones keep their first 12 characters
     * plus the last 6 before the extension and the extension itself. An extension longer than 4
     * characters, or no dot at all, falls back to the last 6 characters. Example:
     * "a_very_long_document_name_here.pdf" (34 chars, dot at 30) becomes "a_very_long_...
     * e_here.pdf".
     */
    public static String truncateFileName(String name) {
        if (name.length() > 25) {

            int dotIndex = name.lastIndexOf(".");
            if (dotIndex == -1 || dotIndex < name.length() - 5) {
                dotIndex = name.length();
            }

            String startT = name.substring(0, 12);

            String endT = name.substring(dotIndex - 6);

            name = startT + "... " + endT;

        }
        return name;
    }

    /**
     * True if the MIME type mentions "video", or if the extension, with its case unchanged, is in
     * VIDEO_TYPES. Either one is enough.
     */
    public static boolean isVideo(String ext, String mimeType) {
        return (!TextUtils.isEmpty(mimeType) && mimeType.toLowerCase().contains("video") || VIDEO_TYPES.contains(ext));
    }

    public static boolean isPdf(String mimeType) {
        return (!TextUtils.isEmpty(mimeType) && mimeType.toLowerCase().contains("pdf"));
    }

    /**
     * Stricter than isVideo: the MIME type must mention "video" and the lower-cased extension must
     * be in SUPPORTED_VIDEO_TYPES.
     */
    public static boolean isPlayableVideo(String ext, String mimeType) {
        return (!TextUtils.isEmpty(mimeType) && mimeType.toLowerCase().contains("video")) &&
                !TextUtils.isEmpty(ext) && SUPPORTED_VIDEO_TYPES.contains(ext.toLowerCase());
    }

    /**
     * Uses the text after the last dot, with its case unchanged, so "song.MP3" is not playable
     * while "song.mp3" is. A name without a dot returns false.
     */
    public static boolean isPlayableAudio(String fileName) {
        if (!TextUtils.isEmpty(fileName)) {
            String[] split = fileName.split("\\.");
            if (split.length > 1) {
                return SUPPORTED_AUDIO_TYPES.contains(split[split.length - 1]);
            }
        }
        return false;
    }

    /**
     * Recognises only "mp3" and "wav", case-sensitively.
     */
    public static boolean isAudio(String ext) {
        return (!TextUtils.isEmpty(ext) && (ext.equals("mp3") || ext.equals("wav")));
    }

    /**
     * Builds a local upload model from a picked URI. It first takes a persistable permission, then
     * loads metadata and size, then reads dimensions and a thumbnail by format. Exceptions in the
     * dimension step are only logged, so the file is still returned with whatever was set before
     * the failure.
     */
    public static com.synodor.android.model.file.File buildConvoFileFromUri(Context context, Uri uri) {
        ConvoMain.takePersistableUriPermission(uri);

        com.synodor.android.model.file.File file = new com.synodor.android.model.file.File(uri);

        file.setLocal(true);
        file.setThumbnailImage(ThumbnailUtils.getDefaultThumbnail(context));
        file.updateMetaData(context);
        file.setOrignalSize(getOrignalSize(uri, context));

        try {
            BitmapFactory.Options opt = new BitmapFactory.Options();
            // Bounds-only decoding fills outWidth/outHeight without allocating the pixel buffer,
            // so large images are cheap to measure.
            opt.inJustDecodeBounds = true;
            if (file.getFormat().contains("image")) {
                try (InputStream imageStream = context.getContentResolver().openInputStream(uri)) {
                    BitmapFactory.decodeStream(imageStream, null, opt);
                }

                file.setHeight(opt.outHeight);
                file.setWidth(opt.outWidth);
                // A content URI has no file path, so the picture is read through the resolver where
                // the platform can (API 24); before that only a file path can be read.
                ExifInterface exif;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    try (InputStream exifStream = context.getContentResolver().openInputStream(uri)) {
                        exif = new ExifInterface(exifStream);
                    }
                } else {
                    exif = new ExifInterface(uri.getPath());
                }
                int rotate = exif.getAttributeInt(
                        ExifInterface.TAG_ORIENTATION,
                        ExifInterface.ORIENTATION_NORMAL);

                // For 90 or 270 degree EXIF orientations, width and height are swapped so they
                // describe the image as displayed. Example: a 4000x3000 photo tagged ROTATE_90 is
                // stored as 3000 wide and 4000 high.
                switch (rotate) {
                    case ExifInterface.ORIENTATION_ROTATE_90:
                    case ExifInterface.ORIENTATION_ROTATE_270:
                        file.setHeight(opt.outWidth);
                        file.setWidth(opt.outHeight);
                }
            } else if (file.getFormat().contains("video") && !isFileFromGoogleDrive(uri) && !isFileFromOneDrive(uri)) {
                AssetFileDescriptor attachmentDescriptor = context.getContentResolver().openAssetFileDescriptor(uri, "r", null);
                MediaMetadataRetriever metaRetriever = new MediaMetadataRetriever();
                try {
                metaRetriever.setDataSource(attachmentDescriptor.getFileDescriptor());
                metaRetriever.getFrameAtTime();
                // The frame at 1 microsecond becomes the thumbnail. Missing height or width
                // metadata becomes 0 instead of failing the parse.
                file.setThumbnailImage(metaRetriever.getFrameAtTime(1));

                String heightString = metaRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT);
                String widthString = metaRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH);
                String rotation = metaRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION);

                int height = TextUtils.isEmpty(heightString) ? 0 : Integer.parseInt(heightString);
                int width = TextUtils.isEmpty(widthString) ? 0 : Integer.parseInt(widthString);

                file.setHeight(height);
                file.setWidth(width);

                switch (rotation) {
                    case "90":
                    case "270":
                        file.setHeight(width);
                        file.setWidth(height);
                        break;
                }
                } finally {
                    metaRetriever.release();
                    if (attachmentDescriptor != null) {
                        attachmentDescriptor.close();
                    }
                }
            } else {
                // Formats that are neither image nor video get a fixed 200x200 size and the
                // bundled default file icon.
                file.setWidth(200);
                file.setHeight(200);
                file.setThumbnailImage(BitmapFactory.decodeResource(context.getResources(), R.drawable.default_file_icon));
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            Log.e(TAG, "addFile" + ex.getMessage());
        }
        // The thumbnail URL is always the URI string, set after the try so it is present even when
        // the block above failed.
        file.setThumbnailURL(file.getUri().toString());
        return file;
    }

    /**
     * Uses ResourceApi's numeric URI type. Type 0 reads the length of the file at the URI path,
     * and type 2 reads the resolver's SIZE column from the first row. Any other type reports 0.
     */
    private static long getOrignalSize(Uri uri, Context context) {
        int uriType = ResourceApi.getUriType(uri);
        switch (uriType) {
            case 0: {
                final java.io.File file = new java.io.File(uri.getPath());
                return file.length();
            }
            case 2: {
                Cursor returnCursor = context.getContentResolver().query(uri, null, null, null, null);
                try {
                    returnCursor.moveToFirst();
                    return returnCursor.getLong(returnCursor.getColumnIndex(OpenableColumns.SIZE));
                } finally {
                    returnCursor.close();
                }
            }
            default:
                return 0L;
        }
    }

    /**
     * Matches on the URI authority; a URI without a host is treated as not from this source.
     */
    private static boolean isFileFromGoogleDrive(Uri uri) {
        return uri.getHost() != null && uri.getHost().contains("com.google.android.apps");
    }

    private static boolean isFileFromOneDrive(Uri uri) {
        return uri.getHost() != null && uri.getHost().contains("com.microsoft.skydrive");
    }

    /**
     * Unlike the two checks above, a URI without a host makes Objects.requireNonNull throw
     * NullPointerException.
     */
    private static boolean isFileFromDropbox(Uri uri) {
        return Objects.requireNonNull(uri.getHost()).contains("com.dropbox.android.FileCache");
    }

    /**
     * Returns null for files without markup. Otherwise it wraps the crop result, file identity and
     * size into a version 2 image snippet. attachmentUid must be blank or numeric, because a
     * non-blank value goes through Integer.parseInt.
     */
    public static SnippetData buildSnippetData(com.synodor.android.model.file.File file, String currentUserName, String attachmentUid) {
        if (!file.isMarkupFile()) {
            return null;
        }

        SnippetData snippetData = new SnippetData();
        SnippetImage snippetImage = new SnippetImage();
        snippetData.setData(snippetImage);

        CropResult cropResult = file.getMarkupData();

        SelectionRect selectionRect = cropResult.getSelectionRect();
        snippetImage.setSelectionRect(selectionRect);
        snippetImage.setRect(cropResult.getRect());
        snippetData.setType("welrelor.components.snippet.MarkupBitmapSnippet");

        if (attachmentUid != null && !attachmentUid.trim().equals("")) {
            snippetImage.setFileId(Integer.parseInt(attachmentUid));
        }
        snippetImage.setFileName(file.getOriginalName());
        snippetImage.setVersion(2);
        snippetImage.setScale(1.0);
        snippetImage.setPagename(currentUserName);
        snippetImage.setWidth(file.getWidth());
        snippetImage.setHeight(file.getHeight());
        snippetImage.setJPG(true);
        snippetImage.setPageNo(file.getPageNumber());
        snippetImage.setSnippetId(file.getFileNameId());
        snippetImage.setForVideo(cropResult.isForVideo() ? 1 : 0);
        snippetImage.setVideoHeight(cropResult.getVideoHeight());
        snippetImage.setVideoWidth(cropResult.getVideoWidth());
        snippetImage.setCurrentTime(cropResult.getCurrentTime());
        snippetImage.setCurrentTimeString(cropResult.getCurrentTimeString());

        SnippetDataItem snippetDataItem = new SnippetDataItem();
        snippetDataItem.setVersion(2);

        snippetDataItem.setType(20);

        // Video snippets carry a single item holding the selection rectangle. Image snippets
        // instead take one item from each drawing tool, in the crop result's order.
        if (cropResult.isForVideo()) {
            snippetDataItem.setColor(12582912);
            snippetDataItem.setCoordinates(new float[]{selectionRect.getX(), selectionRect.getY(), selectionRect.getWidth(), selectionRect.getHeight()});
            snippetImage.setItems(Collections.singletonList(snippetDataItem));
        } else {
            snippetDataItem.setCoordinates(new float[]{selectionRect.getX(), selectionRect.getY(),
                    selectionRect.getWidth(), selectionRect.getHeight()});
            snippetDataItem.setColor(String.valueOf(31));

            List<SnippetDataItem> items = new ArrayList<>();
            for (DrawingTool tool : file.getMarkupData().getDrawingTools()) {
                items.add(tool.getSnippetDataItem());
            }
            snippetImage.setItems(items);
        }
        return snippetData;
    }

    /**
     * Returns the location only; the directory is not created here.
     */
    public static File getVideoCachePath(Context context) {
        return new File(context.getCacheDir(), "video-cache");
    }

    /**
     * Checking also creates the Convo folder and the named subfolder, because getVoiceNoteFolder
     * makes them when missing.
     */
    public static boolean doesVoiceNoteFileExists(Context context, String folderName, String voiceNoteFileName) {
        String parentFolderPath = getVoiceNoteFolder(context, folderName);
        File parentFolder = new File(parentFolderPath);
        File file = new File(parentFolder.getAbsolutePath(), voiceNoteFileName);
        return file.exists();
    }

    /**
     * Uses the downsized rendition as the file and the small still image as its thumbnail. The
     * name is the last URL segment, and the original name is the file name id plus ".gif".
     */
    public static com.synodor.android.model.file.File getFileFromGiphyData(GiphyResponseDataItem data) {
        GiphyResponseDataItemImage image = data.getImages().getDownsized();

        com.synodor.android.model.file.File file=new com.synodor.android.model.file.File(Uri.parse(image.getUrl()));
        file.setFile_url(image.getUrl());
        file.setLocal(false);
        file.setFileSource("url");
        String[] fileNameParts=image.getUrl().split("/");
        file.setName(fileNameParts[fileNameParts.length-1]);
        file.setType("gif");
        file.setOriginalName(file.getFileNameId()+"."+file.getType());
        file.setThumbnailURL(data.getImages().getFixedHeightSmallStill().getUrl());
        file.setHeight(image.getHeightInt());
        file.setWidth(image.getWidthInt());
        file.setFormat("image");
        file.setSize(image.getSizeInt());

        return file;
    }

    /**
     * Checks the URL flag before the camera flag, so any URL file is labelled as coming from the
     * GIF search, and everything else that is not a camera image counts as a gallery photo.
     */
    public static String getFileAttachmentSource(com.synodor.android.model.file.File file) {
        if (file.isUrlFile()) {
            return "Giphy";
        } else if (file.isCameraImage()) {
            return "Camera Photo";
        } else {
            return "Gallery Photo";
        }
    }

    /**
     * Waiting, uploading and converting all count as still in progress.
     */
    public static boolean isFileUploading(com.synodor.android.model.file.File file) {
        return file.getLocalStatus() == FileUploadManager.Status.StatusWaiting ||
                file.getLocalStatus() == FileUploadManager.Status.StatusUploading ||
                file.getLocalStatus() == FileUploadManager.Status.StatusConverting;
    }

    /**
     * Case-insensitive match against a fixed list of image type words and extensions; empty or
     * null gives false.
     */
    public static boolean isImageType(String type) {
        return !TextUtils.isEmpty(type) && (type.equalsIgnoreCase("image") ||
                type.equalsIgnoreCase("images") || type.equalsIgnoreCase("jpg") ||
                type.equalsIgnoreCase("jpeg") || type.equalsIgnoreCase("gif") || type.equalsIgnoreCase("bmp")
                || type.equalsIgnoreCase("pps") || type.equalsIgnoreCase("psd") || type.equalsIgnoreCase("png"));
    }

    /**
     * Builds a gallery entry with asset and thumbnail URLs. GIFs use the original name for the
     * asset and the standard thumbnail. Other files use the preview name, and the FEED type takes
     * the thumbnail from the file's own URL and sizes it from getFileUrlType: LARGE gives 855x900,
     * SMALL gives 180x180, else 566x600. PDFs use the stored file URL. A null app instance id is
     * set to 0 on the passed object.
     */
    public static GalleryImageFile createGalleryImageFile(ConvoFile convoFile, String userId, String awsd, String fileId, String realFileId, boolean isChatFile, FileUtils.thumbnailType feed, int[] imageInitialState) {
        if (convoFile == null) {
            return null;
        }
        GalleryImageFile galleryImage;
        String thumb_url;
        String asset_url;
        int thumbWidth = 566, thumbHeight = 600;
        if (convoFile.getAppInstanceId() == null) {
            convoFile.setAppInstanceId(0);
        }
        if (convoFile.isGif()) {

            asset_url = convoFile.getPdf() ? convoFile.getFile_url() : FileUtils.getFilePath(userId, convoFile.getOriginalName(), isChatFile, convoFile.getAppInstanceId());
            thumb_url = FileUtils.getImageThumbnailPath(userId, convoFile.getThumbnailName(), isChatFile, convoFile.getAppInstanceId());
            galleryImage = new GalleryImageFile(asset_url, thumb_url, convoFile.getType(), convoFile.getFileId(), false);
        } else {
            if (feed != thumbnailType.FEED) {
                if (convoFile.getAppInstanceId() == null) {
                    convoFile.setAppInstanceId(0);
                }
                thumb_url = FileUtils.getImageThumbnailPath(userId, convoFile.getThumbnailName(), isChatFile, convoFile.getAppInstanceId());
            } else {
                if (convoFile.getPdf()) {
                    thumb_url = convoFile.getFile_url();
                } else {
                    thumb_url = convoFile.getFileUrl(awsd, ConvoMain.context, fileId);
                }
                thumbnailType type = convoFile.getFileUrlType(ConvoMain.context);
                if (type == thumbnailType.LARGE) {
                    thumbWidth = 855;
                    thumbHeight = 900;
                } else if (type == thumbnailType.SMALL) {
                    thumbWidth = 180;
                    thumbHeight = 180;
                }
            }
            asset_url = convoFile.getPdf() ? convoFile.getFile_url() : FileUtils.getFilePath(userId, convoFile.getPreviewName(), isChatFile, convoFile.getAppInstanceId());
            // The last constructor argument is true only when the file's status is the empty
            // string; a null status throws here.
            galleryImage = new GalleryImageFile(asset_url, thumb_url, convoFile.getType(), convoFile.getFileId(), convoFile.getStatus().equalsIgnoreCase("") ? true : false);
        }
        // Images wider or taller than 4096 pixels are flagged as large.
        if (convoFile.getWidth() > 4096 || convoFile.getHeight() > 4096) {
            galleryImage.setIsLargeImage(true);
        } else {
            galleryImage.setIsLargeImage(false);
        }
        galleryImage.setWidth(convoFile.getWidth());
        galleryImage.setHeight(convoFile.getHeight());
        galleryImage.setThumbWidth(thumbWidth);
        galleryImage.setThumbHeight(thumbHeight);
        galleryImage.setFileId(convoFile.getFileId());
        // The saved view state is applied only to the entry whose file id equals realFileId.
        if (imageInitialState != null && convoFile.getFileId().equals(realFileId)) {
            galleryImage.setInitialState(imageInitialState);
        }
        return galleryImage;
    }

    /**
     * Ensures filesDir/Convo/<folderName> exists and returns its absolute path. mkdirs results are
     * not checked, so a failed creation still returns the path.
     */
    public static String getParentFolder(Context context, String folderName) {
        File folderFile =new File(context.getFilesDir(), "Convo");
        if(!folderFile.exists()){
            folderFile.mkdirs();
        }
        folderFile=new File(folderFile,folderName);
        if(!folderFile.exists()){
            folderFile.mkdirs();
        }
        return folderFile.getAbsolutePath();
    }

    /**
     * Builds and creates the same folder as getParentFolder for the same name.
     */
    public static String getVoiceNoteFolder(Context context, String folderName) {
        File folderFile =new File(context.getFilesDir(), "Convo");
        if(!folderFile.exists()){
            folderFile.mkdirs();
        }
        folderFile=new File(folderFile,folderName);
        if(!folderFile.exists()){
            folderFile.mkdirs();
        }
        return folderFile.getAbsolutePath();
    }

    /**
     * Copies until read returns 0 or less. It closes both streams, including the caller's input,
     * so the input cannot be reused afterwards. An existing destination file is overwritten.
     */
    public static void copy(InputStream in, File dst) throws IOException {
        try {
            OutputStream out = new FileOutputStream(dst);
            try {
                // Transfer bytes from in to out
                byte[] buf = new byte[1024];
                int len;
                while ((len = in.read(buf)) > 0) {
                    out.write(buf, 0, len);
                }
            } finally {
                out.close();
            }
        } finally {
            in.close();
        }
    }

    /**
     * createGalleryImageFile uses FEED to pick the feed thumbnail path, and LARGE or SMALL from
     * getFileUrlType to set the thumbnail size.
     */
    public enum thumbnailType {
        FEED, DETAIL, CHAT,
        LARGE, MEDIUM, SMALL
    }

    /**
     * Maps an app instance id to the folder word joined before the user id in paths: 4 gives
     * "link", 23 gives "poll", and every other id, including 6, gives "note".
     */
    public static String getResourceType(int appInstanceId){
        if (appInstanceId == 4) {
            return "link";
        }
        if (appInstanceId == 6) {
            return "note";
        }
        if (appInstanceId == 23) {
            return "poll";
        }
        return "note";
    }
}
