/*
 * Decides, each time handle is called, whether to offer the listener a link copied to the
 * clipboard or a strip of recent camera-roll thumbnails. The clipboard check runs on its own
 * thread, while the caller waits up to two seconds on the class monitor; the image path runs only
 * when no link was handed over in that time. That path either starts a background task that
 * queries MediaStore and builds full and half-size ImageViews, or, without storage permission,
 * shows a rate-limited permission dialog. State survives between calls in static fields and in one
 * private SharedPreferences file holding the last link, the last camera-roll time, and the dialog
 * count and time.
 */
package com.synodor.android.ui;

import android.Manifest;
import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.core.app.ActivityCompat;

import com.afollestad.materialdialogs.MaterialDialog;
import com.synodor.android.R;
import com.synodor.android.util.AlertSettingsUtils;
import com.synodor.android.util.DialogsUtil;
import com.synodor.android.util.HtmlParserUtil;
import com.synodor.android.util.Log;
import com.synodor.android.util.PermissionUtils;
import com.synodor.android.util.ThumbnailUtils;
import com.synodor.android.util.TimeUtils;
import com.synodor.android.util.UrlUtils;

import java.util.ArrayList;
import java.util.List;

import org.jsoup.helper.StringUtil;

public class FeedBottomReelHandler {
    /**
     * Keys of the private preferences file: the last handled link, the newest camera-roll date
     * handled, and when and how many times the permission dialog was shown.
     */
    private static final String  LINK_ACCESS = "LINK_ACCESS", CAMERA_ROLL_TIME_KEY = "CAMERA_ROLL", SHARED_PREFERENCES_ID = "FeedBottomReelHandlerSharedPreferences",
            PERMISSION_DIALOG_LAST_SHOWN_TIME_KEY = "PERMISSION_DIALOG_LAST_SHOWN_TIME", PERMISSION_DIALOG_SHOWN_COUNT_KEY = "PERMISSION_DIALOG_SHOWN_COUNT";
    /**
     * At most 30 thumbnails are built. Five new images, or fewer taken within the minutes gap, are
     * needed before any are shown, and the permission dialog is shown at most three times.
     */
    private static final int MAX_IMAGES_COUNT = 30, MIN_NEW_IMAGES_TO_HANDLE_COUNT = 5, PERMISSION_DIALOG_MAX_SHOW_COUNT = 3;
    /**
     * Filled on the first handle call from TimeUtils with 5 minutes, 7 days and 2 days; each is -1
     * until then.
     */
    private static long cameraRollMinutesGap = -1, cameraRollDaysGap = -1, permissionDialogShowInterval = -1;
    /**
     * isReelLoading stops a second camera-roll task from starting while one is running; it is
     * cleared in onPostExecute.
     */
    private static boolean isReelLoading = false, initialized = false;;
    /**
     * Null means the clipboard thread has not reported yet. It is reset to null at the start of
     * each handle call, and the clipboard thread stores its result under the class monitor.
     */
    private static Boolean isLinkHandled = null;


    /**
     * handleLink gets the clipboard link and whether no link was stored before. handleImages gets
     * the full and half-size views, whether no camera-roll time was stored before, and whether any
     * image was built.
     */
    public interface ReelListener {
        public void handleLink(String link, boolean isFirstAccess);
        public void handleImages(List<ImageView> images, List<ImageView> halfImages, boolean isFirstAccess, boolean handledImages);
    }

    /**
     * Runs on the caller's thread and can block it for up to two seconds when the image reel is
     * enabled. With only the link reel enabled, the thread is started and the call returns at
     * once, so the link is handed over asynchronously. Any exception is logged and swallowed.
     */
    public static void handle(final Context context, final ReelListener reelListener, final boolean handleMissingPermission, boolean disableCameraRoll) {
        boolean newImageReelEnabled, newLinkReelEnabled;
        try {
            newImageReelEnabled = AlertSettingsUtils.isNewImageReelEnabled(context);
            newLinkReelEnabled = AlertSettingsUtils.isNewLinkReelEnabled(context);

            //in case we not need to handle clipboard, and we not need to handle images
            //return now
            if (!newImageReelEnabled && !newLinkReelEnabled){
                return;
            }

            // The gaps are computed once per process and kept in static fields.
            if (!initialized) {
                cameraRollMinutesGap = TimeUtils.getMilisecondsForMins(5, context);
                cameraRollDaysGap = TimeUtils.getMilisecondsForDays(7, context);
                permissionDialogShowInterval = TimeUtils.getMilisecondsForDays(2, context);
                initialized = true;
            }
            // Cleared before the thread starts, so a result left over from an earlier call is not
            // mistaken for this one.
            isLinkHandled = null;
            Thread t = new Thread(new Runnable() {
                public void run() {
                    try {
                        if (Looper.myLooper() == null) {
                            Looper.prepare();
                        }
                        // Returns true only when the listener was given a link. An exception here
                        // leaves isLinkHandled null, so the caller waits out its full timeout and
                        // treats the call as no link.
                        Boolean handled = handleClipboardLink(context, reelListener);
                        //announce the thread finished handling the link.
                        synchronized (FeedBottomReelHandler.class) {
                            // The result is stored under the lock, so a caller that has not yet
                            // started waiting sees it and does not wait.
                            isLinkHandled = handled;
                            FeedBottomReelHandler.class.notify();
                        }
                    } catch (Exception e) {
                        Log.i("FeedBottomReelHandler:Thread", e.getMessage(), e);
                    }
                }
            });

            // When the link reel is disabled the thread is never started. The wait below then
            // always times out, and the call counts as no link.
            if (newLinkReelEnabled) {
                t.start();
            }

            if (newImageReelEnabled) {
                synchronized (FeedBottomReelHandler.class) {
                    try {
                        //wait up to 2 seconds to see if we have a new link to handle
                        if (isLinkHandled == null) {
                            // Because the null check runs under the lock, a result stored before
                            // this point is seen at once; otherwise the wait ends on notify or
                            // after 2000 ms.
                            FeedBottomReelHandler.class.wait(2000);
                        }
                    } catch (InterruptedException e) {
                        //ignored
                    }
                }

                //handle link hasn't been called
                if (isLinkHandled == null) {
                    // A timeout counts as no link, so the camera roll is tried next.
                    isLinkHandled = false;

                    //we don't need handling clipboard link anymore - interrupt
                    t.interrupt();
                }

                //we handle a link, no need to handle camera roll
                if (!isLinkHandled && !disableCameraRoll) {
                    // Skipped when a link was handed over or the caller disabled the camera roll.
                    handleCameraRoll(context, reelListener, handleMissingPermission);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            Log.e("FeedBottomReelHandler", e.getMessage(), e);
        }

    }

    /**
     * Only the first clip item is read. Its trimmed text is returned if HtmlParserUtil accepts it
     * as a URL; an empty clipboard, a clip with no text or a non-URL gives null.
     */
    private static String getLinkFromClipboard(Context context) {
        String link = null;
        ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        ClipData clip = clipboard.getPrimaryClip();
        if (clip != null && clip.getItemCount() > 0) {
            ClipData.Item item = clip.getItemAt(0);
            if (item != null && item.getText() != null) {
                String pasteData = item.getText().toString().trim();
                if (HtmlParserUtil.isValidUrl(pasteData)) {
                    link = pasteData;
                }
            }
        }
        return link;
    }

    /**
     * A link is handed over at most once in a row: the last handled link is stored, and identical
     * clipboard text is skipped. Links matched by UrlUtils.isWelrelorLink or containing the listed
     * host are also skipped. It is a first access when no link was stored before. With a null
     * listener it returns false.
     */
    private static Boolean handleClipboardLink(Context context, ReelListener reelListener) {
        if (reelListener != null) {
            String clipboardLink = getLinkFromClipboard(context);
            SharedPreferences sp = context.getSharedPreferences(SHARED_PREFERENCES_ID, Context.MODE_PRIVATE);
            String lastLinkAccess = sp.getString(LINK_ACCESS, null);
            if (!StringUtil.isBlank(clipboardLink) && !UrlUtils.isWelrelorLink(clipboardLink)
                    && !clipboardLink.contains("app.sample-host.example") && !clipboardLink.equals(lastLinkAccess)) {
                reelListener.handleLink(clipboardLink, StringUtil.isBlank(lastLinkAccess));
                // Stored with commit, which writes before returning, so the next call already sees
                // this link as handled.
                sp.edit().putString(LINK_ACCESS, clipboardLink).commit();
                return true;
            }
        }

        return false;
    }

    private static void handleCameraRoll(Context context, ReelListener reelListener, boolean handleMissingPermission) {
        final SharedPreferences sp = context.getSharedPreferences(SHARED_PREFERENCES_ID, Context.MODE_PRIVATE);
        // With read permission the task is started. Without it, the dialog branch runs only if the
        // caller asked for it and the dialog has been shown fewer than three times.
        if (PermissionUtils.isReadStoragePermitted(context)) {
            if (!isReelLoading) {
                CameraRollAsyncTask cameraRollAsyncTask = new CameraRollAsyncTask();
                cameraRollAsyncTask.setReelListener(reelListener);
                cameraRollAsyncTask.execute(context);
                // Set right after execute on the calling thread; onPostExecute clears it, so a
                // task that fails still lets later calls start another.
                isReelLoading = true;
            }
        } else if (handleMissingPermission && sp.getInt(PERMISSION_DIALOG_SHOWN_COUNT_KEY, 0) < PERMISSION_DIALOG_MAX_SHOW_COUNT) {
            // Defaults to 0, so the interval never holds back the first dialog. E.g. count 2 and
            // last shown three days ago: the dialog shows, the count becomes 3, and it is never
            // shown again.
            long lastPermissionShown = sp.getLong(PERMISSION_DIALOG_LAST_SHOWN_TIME_KEY, 0);

            //This dialog will show up at most every 2 days, up to 3 times
            if (System.currentTimeMillis() - lastPermissionShown >= permissionDialogShowInterval) {
                final String[] buttonText = new String[]{"DON\'T ALLOW", "OK"};
                MaterialDialog dialog = DialogsUtil.getMaterialDialogBuilder(context)
                        .title(context.getString(R.string.storage_permission))
                        .content(context.getResources().getString(R.string.storage_permission_doalog_camera_roll))
                        .negativeText(buttonText[0])
                        .positiveText(buttonText[1])
                        .callback(new MaterialDialog.ButtonCallback() {
                            @Override
                            public void onPositive(MaterialDialog dialog) {
                                super.onPositive(dialog);
                                // Needs context to be an Activity; the result of request code 5 is
                                // delivered to that Activity, not here.
                                ActivityCompat.requestPermissions((Activity)context, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, 5);
                            }
                        })
                        .build();
                dialog.show();

                // Counted when the dialog is shown, whichever button the user then taps.
                updatePermissionDialogShownTimeAndCount(context);
            }
        }
    }

    /**
     * Reads the stored count, adds one, and stores it together with the current time in one
     * commit.
     */
    private static void updatePermissionDialogShownTimeAndCount(Context context) {
        final SharedPreferences sp = context.getSharedPreferences(SHARED_PREFERENCES_ID, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        int existingCount = sp.getInt(PERMISSION_DIALOG_SHOWN_COUNT_KEY, 0);
        editor.putInt(PERMISSION_DIALOG_SHOWN_COUNT_KEY, ++existingCount);
        editor.putLong(PERMISSION_DIALOG_LAST_SHOWN_TIME_KEY, System.currentTimeMillis());
        editor.commit();
    }

    /**
     * Runs the MediaStore query and thumbnail building off the main thread and hands both lists to
     * the listener in onPostExecute. The result is null after an error; otherwise it is a two-item
     * list of full and half-size views, where both items are null when no images qualified.
     */
    private static class CameraRollAsyncTask extends AsyncTask<Context, Object, List<List<ImageView>>> {

        private ReelListener reelListener;
        private Context context;
        /**
         * Set in doInBackground and read in onPostExecute; true only when no camera-roll time was
         * stored before.
         */
        private boolean isFirstAccess = false;

        public void setReelListener(ReelListener reelListener) {
                this.reelListener = reelListener;
            }

        @Override
        protected List<List<ImageView>> doInBackground(final Context... contexts) {
            List<List<ImageView>> imagesHolder = null;
            Cursor cursor = null;
            try {
                if (Looper.myLooper() == null) {
                    Looper.prepare();
                }
                context = contexts[0];
                List<ImageView> shownImages = null, halfShownImages = null;
                imagesHolder = new ArrayList<List<ImageView>>(2);
                SharedPreferences sp = context.getSharedPreferences(SHARED_PREFERENCES_ID, Context.MODE_PRIVATE);
                // 0 when nothing was handled before, so every dated image counts as new.
                Long lastAccessTime = sp.getLong(CAMERA_ROLL_TIME_KEY, 0);
                Long currentTime = System.currentTimeMillis();
                String[] projection = null;
                // Matches images whose file path contains a DCIM or Screenshots folder, newest
                // date taken first, so the first row is the newest image.
                String selectionClause =  MediaStore.Images.Media.DATA + " like ? OR " + MediaStore.Images.Media.DATA + " like ? ";

                String[] selectionArgs = new String[] {"%/DCIM/%", "%/Screenshots/%"};

                cursor = context.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, projection, selectionClause, selectionArgs,
                        MediaStore.Images.Media.DATE_TAKEN + " desc");
                int cursorCount = cursor != null ? cursor.getCount() : 0;
                if (cursorCount > 0) {
                    cursor.moveToFirst();
                    int dateColumn = cursor.getColumnIndex(MediaStore.Images.Media.DATE_TAKEN);
                    // Newest date taken among the matching images, in milliseconds like the stored
                    // access time and System.currentTimeMillis.
                    Long lastTakenTime = Long.parseLong(cursor.getString(dateColumn));
                    String imagePath;
                    int recentImagesCount = 0;
                    // Counts rows taken after the last handled time and stops once five are found;
                    // rows with a blank date are not counted.
                    for (int i = 0; i < cursorCount; i++) {
                        cursor.moveToPosition(i);
                        imagePath = cursor.getString(dateColumn);
                        if (!StringUtil.isBlank(imagePath) && Long.parseLong(imagePath) > lastAccessTime) {
                            recentImagesCount++;
                        }
                        if (recentImagesCount >= MIN_NEW_IMAGES_TO_HANDLE_COUNT) {
                            break;
                        }
                    }

                    //Only handle camera roll images in case we have not-shown images to show
                    //and (recent images exist in last 5 minutes or recent images amount is at least 5)
                    if (recentImagesCount >= MIN_NEW_IMAGES_TO_HANDLE_COUNT || (recentImagesCount > 0 && currentTime - lastTakenTime <= cameraRollMinutesGap)) {
                        // Reached with five or more new images, or with one to four new ones when
                        // the newest was taken within the minutes gap. E.g. two new photos, the
                        // newest taken 3 minutes ago: handled; the same two taken an hour ago:
                        // nothing is built and the stored time is unchanged.
                        cursor.moveToFirst();
                        int imagesCount = 0;
                        //new images to show
                        if (lastTakenTime > lastAccessTime) {
                            isFirstAccess = lastAccessTime == 0;
                            //update last access time for handling next.
                            sp.edit().putLong(CAMERA_ROLL_TIME_KEY, lastTakenTime).commit();
                            shownImages = new ArrayList<ImageView>();
                            halfShownImages = new ArrayList<ImageView>();
                            int listItemHeight;
                            // Thumbnails are scaled to this height, keeping their aspect ratio.
                            listItemHeight = context.getResources().getDimensionPixelOffset(R.dimen.feed_bottom_reel_thumbnail_height);
                            Uri imageUri = null;
                            // Walks the rows from the newest, up to 30 built images; once the reel
                            // qualifies, rows older than the last access time are included too.
                            for (int i = 0; i < cursorCount && imagesCount < MAX_IMAGES_COUNT; i++) {
                                cursor.moveToPosition(i);
                                try {
                                    int columnIndex = cursor.getColumnIndex(MediaStore.Images.Media._ID);
                                    String photoId = cursor.getString(columnIndex);
                                    // Content URI of the image, built from its MediaStore id.
                                    imageUri = Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, photoId);
                                    final ImageView currImageView = new ImageView(context);
                                    final ImageView halfImageView = new ImageView(context);
                                    Bitmap bmp = ThumbnailUtils.generateThumbnail(imageUri);
                                    // Target size that fits the thumbnail to the list item height;
                                    // the layout params made below start at the bitmap size and
                                    // are resized to this.
                                    ThumbnailUtils.Dimension size = ThumbnailUtils.getSizeWithAspectRatio(bmp.getHeight(), bmp.getWidth(), listItemHeight, bmp.getWidth());
                                    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(bmp.getWidth(), bmp.getHeight());
                                    LinearLayout.LayoutParams paramsHalfShown = new LinearLayout.LayoutParams(bmp.getWidth(), bmp.getHeight());
                                    int leftMargin = context.getResources().getDimensionPixelSize(R.dimen.camera_roll_image_left_margin);
                                    int leftMarginSmall = context.getResources().getDimensionPixelSize(R.dimen.camera_roll_image_left_margin_small);

                                    // The last built image, at the final cursor row or the 30th
                                    // built image, also gets a right margin.
                                    if (i == cursorCount - 1 || imagesCount == MAX_IMAGES_COUNT - 1) {
                                        //Last image also gets a right margin
                                        params.setMargins(leftMargin, 0, leftMargin, 0);
                                        paramsHalfShown.setMargins(leftMarginSmall, 0, leftMargin, 0);
                                    } else {
                                        params.setMargins(leftMargin, 0, 0, 0);
                                        // Half-size views use the small left margin, except the
                                        // first, which takes the full one like the first full-size
                                        // view.
                                        if (imagesCount == 0) {
                                            paramsHalfShown.setMargins(leftMargin, 0, 0, 0);
                                        } else {
                                            paramsHalfShown.setMargins(leftMarginSmall, 0, 0, 0);
                                        }
                                    }
                                    bmp = ThumbnailUtils.generateThumbnail(imageUri);
                                    params.gravity = Gravity.CENTER_VERTICAL;
                                    params.height = size.getHeight();
                                    params.width = size.getWidth();
                                    currImageView.setLayoutParams(params);
                                    currImageView.setScaleType(ImageView.ScaleType.FIT_XY);
                                    currImageView.setImageBitmap(bmp);
                                    shownImages.add(currImageView);
                                    //Adding uri as tag for opening this photo when the user clicks on it
                                    currImageView.setTag(R.id.uri, imageUri);
                                    paramsHalfShown.gravity = Gravity.CENTER_VERTICAL;
                                    // Half-size views are half the target size, rounded down by
                                    // integer division: 201 by 150 becomes 100 by 75.
                                    paramsHalfShown.height = size.getHeight()/2;
                                    paramsHalfShown.width = size.getWidth()/2;
                                    halfImageView.setLayoutParams(paramsHalfShown);
                                    halfImageView.setScaleType(ImageView.ScaleType.FIT_XY);
                                    halfImageView.setImageBitmap(bmp);
                                    halfShownImages.add(halfImageView);
                                    // Only images built without error are counted, so a failing
                                    // row does not use up one of the 30 places.
                                    imagesCount++;

                                } catch (Exception e) {
                                    // A failed image is logged and skipped, and the loop goes on
                                    // to the next row.
                                    Log.e("CameraRollAsyncTask", e.getMessage(), e);
                                }
                            }
                            // The right margin goes on whichever view ended up last in each list,
                            // which covers the case where the final rows threw and were skipped.
                            if (!shownImages.isEmpty()) {
                                int rightMargin = context.getResources().getDimensionPixelSize(R.dimen.camera_roll_image_left_margin);
                                ((LinearLayout.LayoutParams) shownImages.get(shownImages.size() - 1).getLayoutParams()).rightMargin = rightMargin;
                                ((LinearLayout.LayoutParams) halfShownImages.get(halfShownImages.size() - 1).getLayoutParams()).rightMargin = rightMargin;
                            }
                        }
                    }
                }
                // Both entries stay null when the reel did not qualify or there were no rows.
                imagesHolder.add(shownImages);
                imagesHolder.add(halfShownImages);
            } catch (Exception e) {
                Log.e("CameraRollAsyncTask", e.getMessage(), e);
                // Returning null here makes onPostExecute skip the listener.
                return null;
            } finally {
                // Closed on every path, including after an error.
                if (cursor != null) {
                    cursor.close();
                }
            }
            return imagesHolder;
        }


        @Override
        protected void onPostExecute(List<List<ImageView>> images) {
            // A null or wrong-sized result reaches no listener, but the loading flag is still
            // cleared below.
            if (images != null && images.size() == 2) {
                List<ImageView> shownImages = images.get(0);
                List<ImageView> halfShownImages = images.get(1);
                if (reelListener != null) {
                    // The last flag is true only when at least one full-size view was built; when
                    // nothing qualified, the listener gets null lists.
                    reelListener.handleImages(shownImages, halfShownImages, isFirstAccess, shownImages != null && shownImages.size() > 0);
                }
            }

            isReelLoading = false;
        }
    }

}
