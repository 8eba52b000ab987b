/*
 * Supplies Direct Share targets to the system chooser, built from at most three users cached in
 * SharedPreferences. persist saves those users and the login data as JSON under a version key,
 * then downloads each user's profile image with Fresco into files named by user id. After every
 * user's download has finished, failed or been skipped, it rebuilds dynamic app shortcuts from the
 * same target list. Each target icon comes from the saved image file, or from a rounded
 * name-initials bitmap when no file exists yet. clear removes both the cached preferences and the
 * saved image files.
 */
package com.synodor.android.service;

import android.content.ComponentName;
import android.content.Context;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Icon;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.service.chooser.ChooserTarget;
import android.service.chooser.ChooserTargetService;
import android.text.TextUtils;

import com.synodor.android.ConvoMain;
import com.synodor.android.R;
import com.synodor.android.managers.AppShortcutHelper;
import com.synodor.android.model.session.LoginData;
import com.synodor.android.model.share.user.User;
import com.synodor.android.util.BitmapUtil;
import com.synodor.android.util.DeviceUtils;
import com.synodor.android.util.HtmlParserUtil;
import com.synodor.android.util.ImageUtil;
import com.synodor.android.util.JSONParserUtils;
import com.synodor.android.util.Log;
import com.synodor.android.util.UserUtils;
import com.synodor.xmpp.utils.XMPPUtils;
import com.facebook.common.executors.CallerThreadExecutor;
import com.facebook.common.references.CloseableReference;
import com.facebook.datasource.DataSource;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.imagepipeline.core.ImagePipeline;
import com.facebook.imagepipeline.datasource.BaseBitmapDataSubscriber;
import com.facebook.imagepipeline.image.CloseableImage;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

public class ConvoChooserTargetService extends ChooserTargetService {
    /**
     * This folder name is resolved under the app's internal files directory by
     * getDirectShareDpsFolder.
     */
    private static final String directShareDPsFolder = "direct_share_dps";

    @Override
    public List<ChooserTarget> onGetChooserTargets(ComponentName targetActivityName, IntentFilter matchedFilter) {
        return getChooserTargets(this);
    }

    /**
     * Builds targets from the cached data and returns an empty list when nothing is cached, when
     * the list is empty or when login data is missing. Any exception is logged, and the targets
     * built up to that point are still returned.
     */
    private static List<ChooserTarget> getChooserTargets(Context context) {
        List<ChooserTarget> chooserTargetList = new ArrayList<ChooserTarget>();

        try {
            Data data = PreferenceUtil.loadPreferences(context);

            if(data != null) {

                List<User> usersList = data.usersList;
                LoginData loginData = data.loginData;

                if (usersList != null) {
                    int usersCount = usersList.size();
                    if (usersCount > 0 && loginData != null) {
                        // persist stores at most three users, so this sort orders those stored
                        // ones, and the i >= 3 check keeps the cap even if more were stored.
                        UserUtils.sortUsers(usersList);

                        for (int i = 0; i < usersCount; i++) {
                            if (i >= 3)
                                break;

                            User user = usersList.get(i);

                            String displayName = user.getDisplayName();
                            Icon icon = getIcon(context, user);

                            ComponentName componentName = new ComponentName(context.getPackageName(),
                                    ConvoMain.class.getCanonicalName());

                            // Every target gets the same score of 1, the top of the chooser's 0 to
                            // 1 range, so this service ranks none above another.
                            int rank = 1;

                            // These extras travel with the share into ConvoMain: a chat id built
                            // from the account id, the logged-in user's id and the target's unique
                            // id, stored under a resource-defined key, plus the target's user id
                            // and a flag marking the launch as external.
                            Bundle bundle = new Bundle();
                            bundle.putString(context.getResources().getString(R.string.chat_id_key),
                                    XMPPUtils.generateChatId(loginData.getAccountId(),
                                            loginData.getUser().getUserId(), user.getUniqueId()));
                            bundle.putString("userId", user.getUserId());
                            bundle.putBoolean("isFromExternalIntent", true);

                            ChooserTarget chooserTarget = new ChooserTarget(displayName, icon, rank,
                                    componentName, bundle);

                            chooserTargetList.add(chooserTarget);
                        }
                    }
                }
            }
        } catch (Exception e) {
            Log.e(LOG_TAG, e.getMessage(), e);
        }

        return chooserTargetList;
    }

    /**
     * Uses the saved image file for the user when it exists and decodes. Otherwise it draws an
     * initials bitmap and rounds it. If the file exists but fails to decode, the result is null.
     */
    private static Icon getIcon(Context context, User user) {
        Icon icon = null;

        String filePathForUserDP = getFileNamePathForUserDp(context, user);

        if (TextUtils.isEmpty(filePathForUserDP) || !(new File(filePathForUserDP).exists())) {
            Bitmap bitmap = null;
            try {
                bitmap = ImageUtil.getBitmapWithNameInitials(context, user);
                icon = Icon.createWithBitmap(BitmapUtil.getRoundBitmap(context, bitmap));
            } catch (Exception e) {
                // If the initials bitmap itself threw, it is drawn once more. A second throw
                // propagates to getChooserTargets, which logs it and returns the targets built so
                // far.
                if(bitmap == null)
                    bitmap = ImageUtil.getBitmapWithNameInitials(context, user);

                icon = Icon.createWithBitmap(bitmap);
            }
        } else {
            File file = new File(filePathForUserDP);
            BitmapFactory.Options options = new BitmapFactory.Options();
            Bitmap bitmap = BitmapFactory.decodeFile(file.getAbsolutePath(), options);

            if (bitmap != null) {
                icon = Icon.createWithBitmap(bitmap);
            }
        }

        return icon;
    }

    /**
     * With users non-empty and login data present, it saves up to three users and starts the image
     * download. Otherwise it only clears the cached preferences and leaves saved image files in
     * place.
     */
    public static void persist(Context context, List<User> users, LoginData loginData) {
        try {
            if (users != null && users.size() > 0 && loginData != null) {

                int usersCount = users.size();

                // For example, five users keep only indices 0 to 2. The same trimmed list goes to
                // both the preferences and the download task.
                if (usersCount > 3)
                    users = users.subList(0, 3);

                Data data = new Data(users, loginData);

                // Saving with the current VERSION lets loadPreferences accept this data later.
                PreferenceUtil.savePreferences(context, data, VERSION);

                // Downloads run off the calling thread, and shortcuts are refreshed only after the
                // last user is accounted for.
                new SaveFileAsyncTask().execute(new SaveFileAsyncTask.Data(context, users));
            } else {
                PreferenceUtil.clearPreferences(context);
            }
        } catch (Exception e) {
            Log.e(LOG_TAG, e.getMessage(), e);
        }
    }

    /**
     * Wipes the cached preferences, then deletes each file directly inside the image folder. The
     * folder itself is kept.
     */
    public static void clear(Context context) {
        try {
            PreferenceUtil.clearPreferences(context);

            File folder = getDirectShareDpsFolder(context);

            if(folder.exists()) {
                File[] files = folder.listFiles();
                int filesCount = files.length;
                if(filesCount > 0) {
                    File file;
                    for(int i = 0; i < filesCount; i++) {
                        file = files[i];
                        file.delete();
                    }
                }
            }
        } catch (Exception e) {
            Log.e(LOG_TAG, e.getMessage(), e);
        }
    }

    /**
     * The two parts are stored as separate JSON strings under separate keys, not as one serialized
     * object.
     */
    private static class Data {
        public List<User> usersList;
        public LoginData loginData;

        public Data(List<User> usersList, LoginData loginData) {
            this.usersList = usersList;
            this.loginData = loginData;
        }
    }

    /**
     * All cached values live in a private preferences file named with the package name followed by
     * PREFERENCE_NAME, under three keys: users, login data and version.
     */
    private static class PreferenceUtil {
        private static final String KEY_DATA_USERS = "data_users";
        private static final String KEY_LOGIN_DATA = "login_data";
        private static final String KEY_VERSION = "version";

        private static Gson gson = new Gson();
        /**
         * The TypeToken keeps the generic List<User> type at runtime so Gson builds User elements,
         * not plain maps.
         */
        private static Type typeUsersList = new TypeToken<List<User>>() {}.getType();
        private static Type typeLoginData = new TypeToken<LoginData>(){}.getType();

        public static Data loadPreferences(Context context) {
            Data data = null;

            try {
                SharedPreferences sharedPreferences = getSharedPreferences(context);

                // A missing version reads as 0, which never equals VERSION 1, so preferences never
                // written, or written by a different version, go through versionChanged and load
                // as no data.
                int version = sharedPreferences.getInt(KEY_VERSION, 0);
                String usersListDataJson = sharedPreferences.getString(KEY_DATA_USERS, null);
                String loginDataJson = sharedPreferences.getString(KEY_LOGIN_DATA, null);

                data = (version != VERSION) ? versionChanged(version, VERSION, usersListDataJson,
                        loginDataJson, context) : preferencesLoaded(usersListDataJson, loginDataJson);
            } catch (Exception e) {
                Log.e(LOG_TAG, e.getMessage(), e);
            }

            return data;
        }

        private static SharedPreferences getSharedPreferences(Context context) {
            SharedPreferences sharedPreferences = null;

            try {
                sharedPreferences = context.getSharedPreferences(context.getPackageName() + PREFERENCE_NAME,
                        Context.MODE_PRIVATE);
            } catch (Exception e) {
                Log.e(LOG_TAG, e.getMessage(), e);
            }

            return sharedPreferences;
        }

        private static Data preferencesLoaded(String usersListDataJson, String loginDataJson) {
            Data data = null;

            try {
                // Both strings must be non-empty; otherwise, or when Gson fails to parse either
                // one, the result is null.
                if (!TextUtils.isEmpty(usersListDataJson) && !TextUtils.isEmpty(loginDataJson)) {
                    List<User> usersList = gson.fromJson(usersListDataJson, typeUsersList);
                    LoginData loginData = gson.fromJson(loginDataJson, typeLoginData);
                    data = new Data(usersList, loginData);
                }
            } catch (Exception e) {
                Log.e(LOG_TAG, e.getMessage(), e);
            }

            return data;
        }

        /**
         * Clears everything and returns null, so no cached targets are shown until persist writes
         * again with the current version.
         */
        private static Data versionChanged(int oldVersion, int newVersion, String usersListDataJson, String loginDataJson, Context context) {
            clearPreferences(context);
            return null;
        }

        private static void clearPreferences(Context context) {
            try {
                SharedPreferences sharedPreferences = getSharedPreferences(context);
                // apply writes in the background, and the version key is removed too, so the next
                // load also finds no data.
                sharedPreferences.edit().clear().apply();
            } catch (Exception e) {
                Log.e(LOG_TAG, e.getMessage(), e);
            }
        }

        /**
         * Values are written with JSONParserUtils.toJSON but read back with Gson in
         * preferencesLoaded, so both must produce compatible JSON for User and LoginData.
         */
        public static void savePreferences(Context context, Data data, int version) {
            try {

                SharedPreferences sharedPreferences = getSharedPreferences(context);

                SharedPreferences.Editor editor = sharedPreferences.edit();

                editor.putInt(KEY_VERSION, version);
                editor.putString(KEY_DATA_USERS, JSONParserUtils.toJSON(data.usersList));
                editor.putString(KEY_LOGIN_DATA, JSONParserUtils.toJSON(data.loginData));

                editor.apply();
            } catch (Exception e) {
                Log.e(LOG_TAG, e.getMessage(), e);
            }
        }
    }

    /**
     * Downloads each user's profile image, saves it as a rounded PNG, and counts users down so the
     * shortcut update runs once, after the last one.
     */
    private static class SaveFileAsyncTask extends AsyncTask<SaveFileAsyncTask.Data, Integer, Object> {

        @Override
        protected Object doInBackground(SaveFileAsyncTask.Data... dataAll) {
            try {
                // Only the first Data argument is processed.
                if(dataAll != null && dataAll.length >= 1) {
                    SaveFileAsyncTask.Data data = dataAll[0];

                    final Context context = data.context;
                    List<User> usersList = data.users;

                    // With no context or users the task returns at once, and shortcuts are not
                    // updated.
                    if((context == null) || (usersList == null) || (usersList.size() < 1))
                        return null;

                    int count = usersList.size();
                    // The count starts at the number of users, and each path that ends a user's
                    // work takes one off. For example, with three users and one invalid URL, the
                    // count goes 3 to 2 at once, then the two image callbacks take it to 1 and 0,
                    // and the callback that reaches 0 updates shortcuts.
                    final AtomicInteger remaining = new AtomicInteger(count);
                    for(int i = 0; i < count; i++) {
                        final User user = usersList.get(i);

                        String url = user.getProfileImageUrl();

                        // Users without a usable URL are skipped and counted as done here, since
                        // no image callback will run for them.
                        if(TextUtils.isEmpty(url) || !HtmlParserUtil.isValidUrl(url)) {
                            if(remaining.decrementAndGet() == 0) {
                                updateAppShortcuts(context);
                            }

                            continue;
                        }

                        ImageRequest imageRequest = ImageRequestBuilder.newBuilderWithSource(Uri.parse(url))
                                .setAutoRotateEnabled(true)
                                .build();

                        ImagePipeline imagePipeline = Fresco.getImagePipeline();

                        // The task is passed as the caller context for this request.
                        final DataSource<CloseableReference<CloseableImage>> dataSource = imagePipeline.fetchDecodedImage(imageRequest, this);

                        dataSource.subscribe(new BaseBitmapDataSubscriber() {

                            @Override
                            public void onNewResultImpl(Bitmap bitmap) {
                                // Results that are not yet final are ignored and do not count
                                // down; only a finished result ends this user's work.
                                if(dataSource.isFinished() && (bitmap != null)) {

                                    Bitmap bitmapToWrite;
                                    try {
                                        // If rounding throws, a plain copy of the downloaded
                                        // bitmap is written instead.
                                        bitmapToWrite = BitmapUtil.getRoundBitmap(context, bitmap);
                                    } catch (Exception outOfMemory) {
                                        bitmapToWrite = Bitmap.createBitmap(bitmap);
                                    }

                                    // Closed only after the bitmap has been rounded or copied into
                                    // bitmapToWrite, which is what gets written.
                                    dataSource.close();

                                    FileOutputStream fileOutputStream = null;

                                    try {
                                        // This is the same path getIcon reads, so the next
                                        // getChooserTargets call, including the one in
                                        // updateAppShortcuts, picks up the new image.
                                        String fileName = getFileNamePathForUserDp(context, user);

                                        if(!TextUtils.isEmpty(fileName)) {
                                            File file = new File(fileName);
                                            fileOutputStream = new FileOutputStream(file);
                                            bitmapToWrite .compress(Bitmap.CompressFormat.PNG, 100, fileOutputStream);
                                        }
                                    }
                                    catch (Exception e) {
                                    }
                                    finally {
                                        if (fileOutputStream != null) {
                                            try {
                                                fileOutputStream.close();
                                            } catch (Exception e) {

                                            }
                                        }
                                    }

                                    // Whichever user finishes last refreshes shortcuts.
                                    if(remaining.decrementAndGet() == 0) {
                                        updateAppShortcuts(context);
                                    }
                                } else if(dataSource.isFinished() && remaining.decrementAndGet() == 0) {
                                    updateAppShortcuts(context);
                                }
                            }

                            @Override
                            public void onFailureImpl(DataSource dataSource) {
                                // A failed download closes its source and still counts down, so
                                // one bad image does not block the shortcut update.
                                if(dataSource != null)
                                    dataSource.close();
                                if(remaining.decrementAndGet() == 0) {
                                    updateAppShortcuts(context);
                                }
                            }

                        }, CallerThreadExecutor.getInstance() );
                    }
                }
            } catch (Exception e) {
                Log.e(LOG_TAG, e.getMessage(), e);
            }

            return null;
        }

        /**
         * Does nothing when DeviceUtils reports an API level below N_MR1. Otherwise it rebuilds
         * dynamic shortcuts from the current chooser targets, so shortcuts and Direct Share show
         * the same users and images.
         */
        private void updateAppShortcuts(Context context) {
            if (DeviceUtils.isBelowApiLevel(Build.VERSION_CODES.N_MR1))
                return;

            final List<ChooserTarget> chooserTargetList = getChooserTargets(context);
            AppShortcutHelper.updateDynamicShortcuts(context, chooserTargetList);
        }

        /**
         * Carries the context and the trimmed user list from persist into the background task.
         */
        public static class Data {
            public Context context;
            public List<User> users;

            public Data(Context context, List<User> users) {
                this.context = context;
                this.users = users;
            }
        }
    }

    /**
     * Only builds the path; getFileNamePathForUserDp creates the folder when needed.
     */
    private static File getDirectShareDpsFolder(Context context) {
        return new File(context.getFilesDir(), directShareDPsFolder);
    }

    /**
     * Creates the folder if it is missing and returns its path joined with the user id and ".png",
     * for example user id 42 gives direct_share_dps/42.png under the files directory. It returns
     * null on an exception, which makes getIcon fall back to initials and the download skip
     * writing.
     */
    private static String getFileNamePathForUserDp(Context context, User user) {
        try {
            File folder = getDirectShareDpsFolder(context);

            if (!folder.exists()) {
                folder.mkdir();
            }

            return folder.getPath() + File.separator + user.getUserId() + ".png";
        } catch (Exception e) {
            Log.e(LOG_TAG, "Exception while executing ConvoChooserTargetService.getFileNamePathForUserDp " + e.getMessage());
        }

        return null;
    }

    private static final String LOG_TAG = ConvoChooserTargetService.class.getSimpleName();
    private static final String PREFERENCE_NAME = "ConvoChooserTargetService";
    /**
     * Stored alongside the cached data; changing this value makes loadPreferences clear anything
     * saved under the old value.
     */
    private static final int VERSION = 1;
}
