package com.synodor.android.util;

import android.content.Context;
import android.content.res.Resources;
import android.util.DisplayMetrics;
import android.view.View;

import com.synodor.android.model.share.user.User;

import java.util.Collections;
import java.util.List;

public class UserUtils {

    /**
     * Type (and version) of a profile image the user uploaded; 0 means no image.
     */
    public static final int USER_PROFILE_IMAGE_TYPE_CUSTOM = 1;

    public static String getUserImageUrl(User user, String defaultUrl) {
        return getUserImageUrl(user, defaultUrl, false);
    }

    /**
     * The URL of the user's uploaded picture, or defaultUrl when there is no user or no picture.
     * For example user 42 at version 3 on a normal-density screen gives
     * "…/user-images/42/thumbnails/42-thumbnail-96x96-3.jpg".
     */
    public static String getUserImageUrl(User user, String defaultUrl, boolean hd) {
        if (user == null || user.getProfileImageType() == 0 || user.getProfileImageVersion() == 0) {
            return defaultUrl;
        }
        return getImageUrl(user, getSizeByDensity(hd));
    }

    public static String getSmallUserImageUrl(User user, String defaultUrl) {
        if (user == null || user.getProfileImageType() == 0 || user.getProfileImageVersion() == 0) {
            return defaultUrl;
        }
        return getImageUrl(user, "48x48");
    }

    private static String getImageUrl(User user, String size) {
        String userId = user.getUserId();
        return Config.getConfig().AWS_FILE_DIR_BASE + "user-images/" + userId + "/thumbnails/" + userId
                + "-thumbnail-" + size + "-" + user.getProfileImageVersion() + ".jpg";
    }

    public static String getUserDefaultImageUrl(boolean hd) {
        return Config.getConfig().AWS_FILE_DIR_BASE + "webappImages/default-user-" + getSizeByDensity(hd) + ".png";
    }

    /**
     * Avatar of an invited user, numbered like the smileys from 1.
     */
    public static String getUserDefaultInvitedImageUrl(int index) {
        return Config.getConfig().AWS_FILE_DIR_BASE + "webappImages/invited-user-" + index + ".png";
    }

    /**
     * Thumbnail size for this screen: 96x96 up to xhdpi, 144x144 above; hd asks for 600x600.
     */
    public static String getSizeByDensity(boolean hd) {
        if (hd) {
            return "600x600";
        }
        return Resources.getSystem().getDisplayMetrics().densityDpi > DisplayMetrics.DENSITY_XHIGH ? "144x144" : "96x96";
    }

    /**
     * Sorted with User's own order: present users first, then by relevancy.
     */
    public static void sortUsers(List<User> users) {
        Collections.sort(users);
    }

    /**
     * Shows the presence shape of the user on the view; invited or imported users show none.
     */
    public static void toggleStatus(Context context, User user, View statusView) {
        if (User.STATUS_INVITED.equals(user.getStatus()) || "IMPORTED".equals(user.getStatus())) {
            statusView.setVisibility(View.GONE);
            return;
        }
        statusView.setVisibility(View.VISIBLE);
        statusView.setBackground(DrawableUtils.getStatusShape(context, user.getPresenceStatus(), user.getActivityScore()));
    }
}
