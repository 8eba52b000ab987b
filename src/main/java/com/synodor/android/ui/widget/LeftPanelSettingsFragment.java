/*
 * Builds the settings panel that shows the signed-in user's picture, email or phone, profile
 * fields, and rows that open other settings screens or log out. On creation it wires each row to a
 * click listener and registers with the settings-panel manager and the default-view manager. Each
 * resume while visible asks the manager for fresh user info and profile data, which come back
 * through userInfoUpdated and userProfileUpdated. Changing the picture runs in order: pick a file,
 * start its upload and a crop screen, then on a successful crop request a thumbnail for the crop
 * rectangle. The manager's upload, thumbnail and update callbacks then step a circular progress
 * ring toward full, and the picture taps stay disabled while the change is in flight. One cached
 * user bitmap feeds both a background task that paints a blurred strip behind the header and the
 * edit-profile screens opened from here.
 */
package com.synodor.android.ui.widget;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.camera.CropImageIntentBuilder;
import com.synodor.android.ConvoInstanceFactory;
import com.synodor.android.ConvoMain;
import com.synodor.android.R;
import com.synodor.android.emailIntegtration.EmailPreferences;
import com.synodor.android.listeners.DefaultViewCallback;
import com.synodor.android.listeners.FileSelectionManagerCallback;
import com.synodor.android.listeners.SettingsPanelCallBack;
import com.synodor.android.managers.FileSelectionManager;
import com.synodor.android.managers.SettingsPanelManager;
import com.synodor.android.model.DefaultViewDataModel.DefaultViewListModel;
import com.synodor.android.model.DefaultViewDataModel.DefaultViewRequestModel;
import com.synodor.android.model.file.File;
import com.synodor.android.model.profile.userprofile.UserPfrofileModel;
import com.synodor.android.model.session.DefaultViewLoginModel;
import com.synodor.android.model.session.LoginInformation;
import com.synodor.android.model.share.group.Group;
import com.synodor.android.model.share.user.User;
import com.synodor.android.ptcl_noc.prefrences.SubscriptionPrefrences;
import com.synodor.android.sharedPreferences.NotificationPreference;
import com.synodor.android.standarddizedHashTag.SHashTagManager;
import com.synodor.android.ui.ConvoBaseFragment;
import com.synodor.android.ui.EditProfileFragment;
import com.synodor.android.ui.adapter.SettingProfileFieldsAdapter;
import com.synodor.android.ui.touch_id.BiometricAuthenticationManager;
import com.synodor.android.util.BitmapUtil;
import com.synodor.android.util.DrawableUtils;
import com.synodor.android.util.FontsUtil;
import com.synodor.android.util.FrescoLoader;
import com.synodor.android.util.ImageUtil;
import com.synodor.android.util.Log;
import com.synodor.android.util.MixPanelEventSender;
import com.synodor.android.util.ThemeUtil;
import com.synodor.android.util.UIUtils;
import com.synodor.android.util.UserUtils;
import com.facebook.drawee.drawable.ScalingUtils;
import com.facebook.drawee.view.SimpleDraweeView;

import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;

public class LeftPanelSettingsFragment extends ConvoBaseFragment implements SettingsPanelCallBack, FileSelectionManagerCallback, DefaultViewCallback {

    /**
     * Request code for the crop screen started in onFileSelected; onActivityResult acts only on
     * results carrying this code.
     */
    private static final int REQUEST_CODE_CROP_PROFILE_PIC = 10010;

    private final String TAG = LeftPanelSettingsFragment.class.getSimpleName();
    /**
     * Name of the private shared-preferences file opened by restorePreferences and
     * storePreferences.
     */
    public final String PREFS_NAME = "userInfo";
    TextView default_vale;
    ImageView icon_custom;
    /**
     * Set from ConvoMain.context in onCreate and used for resources, preferences and manager
     * lookups throughout the class.
     */
    public Context context;
    private SettingsPanelManager settingsPanelManager;
    private SimpleDraweeView userImage;
    private View upperHalf, lowerHalf;
    private ListView f_fieldsListView;
    private TextView doneButton, email, logout;
    private LinearLayout changePassword, editAdditionalInfo, default_view, notificationSettings, touchIDsettings, touchIDSeparator, about;
    /**
     * Ring drawn around the picture to show picture-change progress; it stays hidden unless a
     * change is running or has just failed.
     */
    private HoloCircularProgressBar mHoloCircularProgressBar;
    /**
     * Picture chosen in onFileSelected; onActivityResult reads its URI and passes it either to
     * thumbnail generation or to the upload abort.
     */
    private File selectedFile;
    /**
     * Cached profile bitmap, shared with the background task: ProcessBGUserImage fills it when
     * null, every EditProfileFragment opened here receives it, and profileImageUpdated clears it
     * so the next blur downloads the new picture.
     */
    private Bitmap userImageBM;
    private RelativeLayout cameraIcon;
    public View activityIndicator;
    /**
     * Latest profile from userProfileUpdated; it is null until that first callback, so the
     * edit-info row does nothing before then.
     */
    public UserPfrofileModel userPfrofileModel;
    SettingProfileFieldsAdapter fixedProfileFieldsListAdapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The shared ConvoMain.context, not this fragment's own activity, backs resources,
        // preferences and managers in this class.
        context = ConvoMain.context;
        // Locks the host activity to portrait while this panel is created.
        getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Base-class flag; together with isBottomBarAllowed() returning false it marks this panel
        // as not allowing the bottom bar.
        isBottomBarAllowed = false;

        settingsPanelManager = ConvoInstanceFactory.getInstance(context).getSettingsPanelManager();
        // Registers for the manager callbacks implemented below: user info, profile data and the
        // stages of a picture change.
        settingsPanelManager.registerListener(this);


        // Inflate the fragment layout
        android.widget.ScrollView scrollView = (android.widget.ScrollView) inflater.inflate(R.layout.settings_left_panel_fragment, null, false);

        upperHalf = scrollView.findViewById(R.id.upper_half_plus_topbar);
        lowerHalf = scrollView.findViewById(R.id.lower_half);
        // Only the lower half takes the theme container colour; the upper half's background is
        // left for the blurred picture strip that ProcessBGUserImage sets.
        lowerHalf.setBackgroundColor(ThemeUtil.getContainerBackgroundColor(getActivity()));

        doneButton = scrollView.findViewById(R.id.done_btn);
        doneButton.setOnClickListener(doneOnClickListener);

        changePassword = scrollView.findViewById(R.id.change_password);
        changePassword.setOnClickListener(changePasswordOnClickListener);

        editAdditionalInfo = scrollView.findViewById(R.id.editProfile);
        editAdditionalInfo.setOnClickListener(additionalInfoOnClickListener);

        default_vale = scrollView.findViewById(R.id.default_vale);
        icon_custom = scrollView.findViewById(R.id.icon_custom);

        // SSO sessions hide the change-password row.
        if (ConvoInstanceFactory.getInstance(getActivity()).getAppSessionManager().isSSoLogin()) {
            changePassword.setVisibility(View.GONE);
        }

        notificationSettings = scrollView.findViewById(R.id.notification_settings);
        notificationSettings.setOnClickListener(notificationSettingsOnClickListener);

        touchIDsettings = scrollView.findViewById(R.id.touch_id_settings);
        touchIDSeparator = scrollView.findViewById(R.id.touch_id_seprator);

        // SSO sessions also hide the touch ID row; its listener is still attached below but a gone
        // row cannot be tapped.
        if (ConvoInstanceFactory.getInstance(context).getAppSessionManager().isSSoLogin()) {
            touchIDsettings.setVisibility(View.GONE);
        }


        touchIDsettings.setOnClickListener(touchIDSettingsOnClickListener);

        // Without biometric hardware both the touch ID row and its separator are hidden, whatever
        // the login type.
        if (!BiometricAuthenticationManager.Companion.isHardWareSupported(getContext())) {
            touchIDsettings.setVisibility(View.GONE);
            touchIDSeparator.setVisibility(View.GONE);
        }

        default_view = scrollView.findViewById(R.id.default_view);
        default_view.setOnClickListener(defaultVioewOnClickListener);

        about = scrollView.findViewById(R.id.about);
        about.setOnClickListener(aboutOnClickListener);

        logout = scrollView.findViewById(R.id.logout_button);
        logout.setTypeface(FontsUtil.getTypeFace(ConvoMain.context, FontsUtil.Font.SourceSansProSemiBold));
        logout.setOnClickListener(logoutOnClickListener);

        f_fieldsListView = scrollView.findViewById(R.id.f_listView);
        f_fieldsListView.smoothScrollBy(0, 0);


        activityIndicator = scrollView.findViewById(R.id.activity_indicator);
        // The spinner stays visible until userProfileUpdated delivers the profile and hides it.
        activityIndicator.setVisibility(View.VISIBLE);

        email = scrollView.findViewById(R.id.email_content);
        email.setTypeface(FontsUtil.getTypeFace(ConvoMain.context, FontsUtil.Font.SourceSansProLight));
        email.setTag("email");
        TextView email_label = scrollView.findViewById(R.id.email_label);
        email_label.setTypeface(FontsUtil.getTypeFace(ConvoMain.context, FontsUtil.Font.SourceSansProReg));

        // When the login user's sign-up identity is 3, the row shows that user's phone number from
        // the user manager and the label becomes "Phone "; a null phone leaves the text as
        // inflated. Otherwise the row shows this user's email.
        if (ConvoInstanceFactory.getInstance().getAppSessionManager().getLoginData().getUser().getSign_up_identity() == 3) {

            String user_id = LoginInformation.getCurrentLoginData().getUser().getUserId();
            User user = ConvoInstanceFactory.getInstance().getUserManager().
                    getUserFromId(user_id);
            if (user.getPhone_no() != null) {
                email.setText(user.getPhone_no());
            }
            email_label.setText("Phone ");
        } else {

            email.setText(ConvoInstanceFactory.getInstance(context).getUserManager().getThisUser().getEmail());
        }

        email_label.setVisibility(View.VISIBLE);

        userImage = scrollView.findViewById(R.id.user_image_left_panel_settings);
        // Sets up the drawee view's display hierarchy with fit-center scaling before any image is
        // loaded into it.
        FrescoLoader.setHierarchy(userImage, null, 1, ScalingUtils.ScaleType.FIT_CENTER, ConvoMain.context);
        userImage.setOnClickListener(userImageOnClickListener);

        cameraIcon = scrollView.findViewById(R.id.camera_icon);
        // The camera badge and the picture share one listener, so the code disables and restores
        // both together around a picture change.
        cameraIcon.setOnClickListener(userImageOnClickListener);

        // Falls back to an empty User for the initials placeholder if the login data has no user.
        User user = new User();
        if (LoginInformation.getCurrentLoginData().getUser() != null)
            user = LoginInformation.getCurrentLoginData().getUser();

        String url = UserUtils.getUserImageUrl(ConvoInstanceFactory.getInstance(context).getUserManager().getThisUser(), null);
        // Loads the picture URL into the drawee with an initials drawable as the placeholder.
        FrescoLoader.setImages(userImage, url, ImageUtil.getDrawableWithNameInitials(context, user));

        // Starts the blurred header background; this does nothing while the user still has the
        // default picture.
        updateImageBlur();

        mHoloCircularProgressBar = scrollView.findViewById(R.id.holoCircularProgressBar);
        mHoloCircularProgressBar.setProgressColor(ThemeUtil.getThemeColor(getActivity()));
        mHoloCircularProgressBar.setProgressBackgroundColor(this.context.getResources().getColor(R.color.light_grey));
        // Hidden by default; shown further down only if a picture change is already in progress.
        mHoloCircularProgressBar.setVisibility(View.GONE);

        logout.setTextColor(ThemeUtil.getTextColor(context));

        // Fills the default-view row from the login data; onDefaultViewImplementedSuccess reruns
        // it after a change.
        setDefaultViewValue();

        restorePreferences();

        // Registers so that a change made in the default-view screen updates the row through
        // onDefaultViewImplementedSuccess.
        ConvoInstanceFactory.getInstance().getDefaultViewManager().registerCallback(this);

        f_fieldsListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {

                // Opens the profile editor at the tapped field, passing the list position as a
                // string index and the same true flag the edit-info row uses.
                EditProfileFragment editProfileFragment = new EditProfileFragment();
                editProfileFragment.setProperties(userPfrofileModel, userImageBM, String.valueOf(position), true);
                ConvoMain.addAndShowFragmentInCurrentTab(editProfileFragment);
            }
        });

        // If a picture change is still running when the view is rebuilt, the ring shows 75 percent
        // at once and both picture taps are removed so a second pick cannot start; the later
        // manager callbacks restore them.
        if (LoginInformation.getCurrentLoginData().getUser().isProfilePicUploading()) {

            mHoloCircularProgressBar.setVisibility(View.VISIBLE);
            animate(mHoloCircularProgressBar, null, 0.75f, 0);

            userImage.setOnClickListener(null);
            cameraIcon.setOnClickListener(null);
        }
        return scrollView;
    }

    /**
     * Shows the current default view in its row. With the network setting off the whole row is
     * hidden, and with no saved default the row keeps its inflated content. A custom value
     * resolves by its type: a group shows its display name and icon (nothing changes if the group
     * id is unknown), a user shows "@" plus the display name, and a hashtag shows the stored
     * value; any other type leaves the row unchanged. Non-custom options show their option name.
     */
    private void setDefaultViewValue() {

        // This local shadows the LinearLayout field of the same name, so the row itself is reached
        // as this.default_view further down.
        DefaultViewLoginModel default_view = ConvoInstanceFactory.getInstance().
                getAppSessionManager().getLoginData().getDefault_view();

        if (LoginInformation.getCurrentLoginData().getNetwork_settings().is_default_view_enabled()) {

            if (default_view != null) {

                if (default_view.getOption_value().equalsIgnoreCase("custom")) {

                    if ("group".equalsIgnoreCase(default_view.
                            getCustom_value_type())) {

                        String customValue = default_view.getCustom_value();
                        Group group = ConvoInstanceFactory.getInstance().getGroupManager().
                                getGroupFromId(customValue);

                        if (group != null) {
                            default_vale.setText(group.getDisplayName());

                            icon_custom.setVisibility(View.VISIBLE);
                            icon_custom.setImageDrawable(DrawableUtils.getDrawableForGroup(context, group));
                        }

                    } else if ("user".equalsIgnoreCase(default_view.
                            getCustom_value_type())) {

                        String customValue = default_view.getCustom_value();
                        User user = ConvoInstanceFactory.getInstance().getUserManager().
                                getUserFromId(customValue);

                        default_vale.setText("@" + user.getDisplayName());
                        icon_custom.setVisibility(View.GONE);

                    } else if ("hashtag".equalsIgnoreCase(default_view.
                            getCustom_value_type())) {

                        default_vale.setText(default_view.getCustom_value());
                        icon_custom.setVisibility(View.GONE);
                    }
                } else {

                    default_vale.setText(ConvoInstanceFactory.getInstance().
                            getAppSessionManager().getLoginData().getDefault_view().getOption_name());
                    icon_custom.setVisibility(View.GONE);

                }
            }
        } else {
            this.default_view.setVisibility(View.GONE);
        }
    }

    /**
     * Exposes the cached bitmap; it is null until ProcessBGUserImage decodes it or a caller sets
     * it.
     */
    public Bitmap getUserImageBM() {
        return userImageBM;
    }

    public void setUserImageBM(Bitmap userImageBM) {
        this.userImageBM = userImageBM;
    }

    /**
     * Starts ProcessBGUserImage on the header only when the user's picture version is above 0; a
     * malformed picture URL is printed and no background is set.
     */
    private void updateImageBlur() {
        try {
            User thisUser = ConvoInstanceFactory.getInstance(context).getUserManager().getThisUser();
            // if not default image
            if (thisUser.getProfileImageVersion() > 0) {
                upperHalf.invalidate();
                URL url = new URL(UserUtils.getUserImageUrl(thisUser, null));
                ProcessBGUserImage processBGUserImage = new ProcessBGUserImage(upperHalf);
                processBGUserImage.execute(url);
            }
        }
        catch (MalformedURLException e) {
            e.printStackTrace();
        }
    }

    // loads the user image and sets a blurred strip of it as the background of the given view
    private class ProcessBGUserImage extends AsyncTask<URL, Void, Drawable> {

        View v;

        public ProcessBGUserImage(View view) {
            this.v = view;
        }

        /**
         * Runs off the UI thread. It reuses userImageBM if already set, otherwise downloads and
         * decodes the image at the given URL and stores it in the shared field. Any exception is
         * logged and yields null, which leaves the background untouched.
         */
        @Override
        protected Drawable doInBackground(URL... params) {

            Drawable d = null;
            URL arg = params[0];
            try {

                if (userImageBM == null) {
                    InputStream in = arg.openConnection().getInputStream();
                    try {
                        userImageBM = BitmapFactory.decodeStream(in);
                    } finally {
                        // The stream is closed even when decoding throws.
                        in.close();
                    }
                }

                if (userImageBM != null) {
                    Bitmap scaledBM = BitmapUtil.scaleBitmap(userImageBM, 300, 300);

                    // Keeps the middle 60 percent of the height, starting 20 percent down, at full
                    // width: for a 300-pixel-high bitmap that is y = 60 with height 180, rows 60
                    // to 239.
                    Bitmap clippedBM = Bitmap.createBitmap(scaledBM, 0, (int) (scaledBM.getHeight() * 0.2), scaledBM.getWidth(), (int) (scaledBM.getHeight() * 0.6));

                    // Blurs the strip, passing 20 to BitmapUtil.blurBitmap.
                    Bitmap blurredBM = BitmapUtil.blurBitmap(clippedBM, 20);

                    if (blurredBM != null)
                        blurredBM.setHasAlpha(true);
                    d = new BitmapDrawable(context.getResources(), blurredBM);
                }
                return d;
            } catch (Exception e) {
                Log.d(TAG, e.getMessage(), e);
            }
            return null;
        }

        @SuppressWarnings("deprecation")
        @Override
        protected void onPostExecute(Drawable result) {
            // Runs on the UI thread and sets the background only when both the bitmap and the
            // drawable exist.
            if (userImageBM != null) {
                if (result != null) {
                    // Before API 16 only the deprecated setBackgroundDrawable exists, hence the
                    // version check.
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                        v.setBackgroundDrawable(result);
                    } else {
                        v.setBackground(result);
                    }
                }
            }
        }
    }

    @Override
    public void onResume() {

        super.onResume();

        // Only when the fragment is shown does it request fresh data; the replies arrive through
        // userInfoUpdated and userProfileUpdated because the fragment registered with the manager
        // in onCreateView.
        if (isVisible()) {

            ConvoInstanceFactory.getInstance(context).getSettingsPanelManager().getUserInfo();
            ConvoInstanceFactory.getInstance(context).getSettingsPanelManager().getUserProfile();
            // Posts the settings-panel state change to the main activity's UI thread.
            ConvoMain.context.getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    ConvoMain.showSettingPanel(false, true, false);
                }
            });
        }
    }

    private void restorePreferences() {
        SharedPreferences settings = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    private void storePreferences() {

        SharedPreferences settings = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.apply();
    }

    @Override
    public void onBackPressed() {
        // Hides the keyboard, finishes this fragment, shows the bottom bar again and posts the
        // settings-panel change with a true first argument, where onResume passes false.
        super.onBackPressed();
        hideKeyboard();
        finish();
        ConvoMain.showHideBottomBar(true, View.VISIBLE);
        ConvoMain.context.getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ConvoMain.showSettingPanel(true, true, false);
            }
        });
    }

    @Override
    public boolean isBottomBarAllowed() {
        return false;
    }

    private View.OnClickListener userImageOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Opens the picture chooser with this fragment as the callback; the choice arrives in
            // onFileSelected.
            FileSelectionManager.getInstance(context).pickProfilePic(LeftPanelSettingsFragment.this);

        }
    };

    private View.OnClickListener doneOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Saves, then leaves through the same path as the back button.
            storePreferences();
            onBackPressed();
        }
    };

    private View.OnClickListener changePasswordOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {

            // Records the tap as a settings event before opening the screen.
            MixPanelEventSender.sendTapInSettingsEvent("Change Password");
            ConvoMain.context.showChangePasswordFragment(false);
        }
    };

    private View.OnClickListener additionalInfoOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {

            // Does nothing until the profile has loaded, since the editor needs the model.
            if (userPfrofileModel != null) {

                MixPanelEventSender.sendTapInSettingsEvent("Edit Additonal Info");

                EditProfileFragment editProfileFragment = new EditProfileFragment();

                // Opens the editor at field index 0.
                editProfileFragment.setProperties(userPfrofileModel, userImageBM, String.valueOf(0), true);
                ConvoMain.addAndShowFragmentInCurrentTab(editProfileFragment);
            }
        }
    };

    /**
     * Opens the editor for the field named by the touched view's tag, with the flag false;
     * returning false leaves the touch unconsumed for other handlers.
     */
    private View.OnTouchListener infoOnTouchListener = new View.OnTouchListener() {

        @Override
        public boolean onTouch(View v, MotionEvent event) {

            EditProfileFragment editProfileFragment = new EditProfileFragment();
            editProfileFragment.setProperties(userPfrofileModel, userImageBM, (String) v.getTag(), false);
            ConvoMain.addAndShowFragmentInCurrentTab(editProfileFragment);
            return false;
        }
    };

    private View.OnClickListener logoutOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {

            // Notification filter, email and subscription preferences are cleared before the
            // logout sequence starts.
            NotificationPreference.clearFilter(getContext());
            EmailPreferences.clearEmailPreferences(getContext());
            SubscriptionPrefrences.clearSubscribtion(getContext());
            // When tag subscription is enabled on the network, the stored subscriptions table is
            // also emptied.
            if (LoginInformation.getCurrentLoginData().getNetwork_settings().getIs_tag_subscription_enable()) {

                SHashTagManager sHashTagManager = new SHashTagManager(getActivity());
                ConvoInstanceFactory.getInstance(getActivity()).getSubscriptionDAO().truncate();

            }
            MixPanelEventSender.sendTapInSettingsEvent("Logout");
            ConvoMain.startLogoutSequence();
        }
    };

    private View.OnClickListener notificationSettingsOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {

            MixPanelEventSender.sendTapInSettingsEvent("Notification Settings");
            ConvoMain.context.showNotificationSettingFragment();
        }
    };

    private View.OnClickListener touchIDSettingsOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {

            MixPanelEventSender.sendTapInSettingsEvent("Touch ID Settings");
            ConvoMain.context.showTouchIDSettingFragment();
        }
    };

    private View.OnClickListener defaultVioewOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {

            // Opens the default-view chooser; a change made there comes back through
            // onDefaultViewImplementedSuccess.
            ConvoMain.context.showDefaultViewFragment();

        }
    };

    private View.OnClickListener aboutOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {

            MixPanelEventSender.sendTapInSettingsEvent("About");
            ConvoMain.context.showAboutFragment();
        }
    };

    /* Settings Panel Callback interfaces */
    @Override
    public void userInfoUpdated(String first_name, String last_name, String email, String phone, String country_code, String timeZone) {

        // Only the first and last names are applied to the cached login user, and the display name
        // and initials are recomputed from them so labels and the initials placeholder follow the
        // new name. The other arguments are not used here.
        User user = LoginInformation.getCurrentLoginData().getUser();
        if (user != null) {

            user.setFirstName(first_name);
            user.setLastName(last_name);
            user.computeDisplayName();
            user.computeInitials();
        }

        // Then the main activity refreshes its settings data and, if the field list already has an
        // adapter, the list redraws.
        ConvoMain.context.updateSettingsData();
        if (fixedProfileFieldsListAdapter != null) {

            fixedProfileFieldsListAdapter.notifyDataSetInvalidated();
        }
    }

    @Override
    public void userProfileUpdated(UserPfrofileModel userPfrofileModel) {

        // Kept for the edit-info row and for taps on the field list.
        this.userPfrofileModel = userPfrofileModel;

        // The spinner is hidden on every reply, even one without fields.
        activityIndicator.setVisibility(View.GONE);
        if (userPfrofileModel.getData() != null && userPfrofileModel.getData().getFixedFields() != null) {

            // Builds the adapter only for a non-empty fixed-field list, feeding it
            // getFixedFieldWithEmail; an empty or missing list keeps whatever adapter was set
            // before.
            if (userPfrofileModel.getData().getFixedFields().size() > 0) {

                fixedProfileFieldsListAdapter = new SettingProfileFieldsAdapter(
                        getActivity(), userPfrofileModel.getData().getFixedFieldWithEmail());
                f_fieldsListView.setAdapter(fixedProfileFieldsListAdapter);
            }
        }
    }

    /**
     * Notification values are not displayed in this panel, so nothing is done with them.
     */
    @Override
    public void notificationsSettingsUpdated(int send_me_post_notifications, int send_me_low_priority_notifications, int send_mobile_push_notifications, int send_mobile_vibration_notifications, int send_mobile_sound_notifications, int send_mobile_badge_notifications, int send_email_push_notifications, int send_email_digest_notifications, int send_accepted_notification, int send_rejected_notification, int send_remove_invite_notification, int send_dismiss_invite_notification) {

    }

    @Override
    public void profileImageUploadStarted() {

        // The manager reports that the upload has begun, so the ring restarts from empty.
        startUploadProgress();
    }

    @Override
    public void profileImageChangeAborted() {
        // Clears the uploading flag first so a rebuilt view will not show the ring. On the UI
        // thread the picture taps return and, if an animator exists, it is ended and the ring set
        // to full with no duration; a message posted to the ring's view then hides it.
        LoginInformation.getCurrentLoginData().getUser().setProfilePicUploading(false);
        ConvoMain.context.runOnUiThread(new Runnable() {
            @Override
            public void run() {

                userImage.setOnClickListener(userImageOnClickListener);
                cameraIcon.setOnClickListener(userImageOnClickListener);
                if (mProgressBarAnimator != null) {

                    mProgressBarAnimator.end();
                    animate(mHoloCircularProgressBar, null, 1.0f, 0);
                }

            }
        });
        mHoloCircularProgressBar.post(new Runnable() {
            @Override
            public void run() {
                mHoloCircularProgressBar.setVisibility(View.GONE);
            }
        });
    }

    @Override
    public void profileImageUploaded() {
        endUploadProgress();
    }

    @Override
    public void profileImageThumbGenerated() {
        endThumbnailGenerationProgress();
    }

    @Override
    public void profileImageChangeFailed() {
        // Same recovery as an abort, but when an animator exists the ring turns red at full, and
        // it stays visible for 3000 ms before hiding so the failure can be seen.
        LoginInformation.getCurrentLoginData().getUser().setProfilePicUploading(false);
        ConvoMain.context.runOnUiThread(new Runnable() {
            @Override
            public void run() {

                userImage.setOnClickListener(userImageOnClickListener);
                cameraIcon.setOnClickListener(userImageOnClickListener);
                if (mProgressBarAnimator != null) {

                    mProgressBarAnimator.end();
                    animate(mHoloCircularProgressBar, null, 1.0f, 0);
                    mHoloCircularProgressBar.setProgressColor(context.getResources().getColor(R.color.red));
                    mHoloCircularProgressBar.setProgressBackgroundColor(context.getResources().getColor(R.color.red));
                }

            }
        });

        mHoloCircularProgressBar.postDelayed(new Runnable() {
            @Override
            public void run() {
                mHoloCircularProgressBar.setVisibility(View.GONE);
            }
        }, 3000);

    }

    @Override
    public void profileImageUpdated() {

        // Final stage: on the UI thread the picture taps return, the ring runs to full, the new
        // picture URL is loaded into the drawee and the ring is hidden.
        ConvoMain.context.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                userImage.setOnClickListener(userImageOnClickListener);
                cameraIcon.setOnClickListener(userImageOnClickListener);
                endPictureAssociationProgress();
                String url = UserUtils.getUserImageUrl(ConvoInstanceFactory.getInstance(context).getUserManager().getThisUser(), null);
                FrescoLoader.setImages(userImage, url, ImageUtil.getDrawableWithNameInitials(context, LoginInformation.getCurrentLoginData().
                        getUser()));
                mHoloCircularProgressBar.setVisibility(View.GONE);
                // Drops the cached bitmap so updateImageBlur downloads the new picture instead of
                // blurring the old one.
                userImageBM = null;
                updateImageBlur();
                LoginInformation.getCurrentLoginData().getUser().setProfilePicUploading(false);
                // Asks the main activity to poll the feed on its UI thread once the new picture is
                // in place.
                ConvoMain.context.pollForFeedOnUiThread();
            }
        });
    }

    @Override
    public void onFilesLimitReached() {
        Log.v(TAG, "onFilesLimitReached");
    }

    @Override
    public void onFileSelected(File profileImageFile) {

        selectedFile = new File(profileImageFile.getUri());

        Log.v(TAG, "onFileSelected");
        Log.v(TAG, "furi " + profileImageFile.getUri());
        Log.v(TAG, "fname " + profileImageFile.getName());
        Log.v(TAG, "fsize " + profileImageFile.getSize());
        Log.v(TAG, "fid " + profileImageFile.getFileId());

        // Marks the file as a profile picture before its metadata update and upload.
        profileImageFile.setProfilePic(true);
        // Builds a request id from "req-" and two generated ids, then keeps its first 40
        // characters; substring requires the joined string to be at least 40 characters long.
        profileImageFile.setFileNameId("req-" + UIUtils.generateUniqueId() + UIUtils.generateUniqueId());
        profileImageFile.setFileNameId(profileImageFile.getFileNameId().substring(0, 40));

        profileImageFile.updateMetaData(context);
        selectedFile = profileImageFile;

        // The upload starts before the crop, so the crop screen and the upload run together; a
        // cancelled crop aborts this upload in onActivityResult.
        settingsPanelManager.uploadFile(selectedFile);

        // let the user crop the selected picture
        Uri selectedImageUri = selectedFile.getUri();
        // Crop builder sized 200 by 200, with the selected picture as its source.
        CropImageIntentBuilder cropImage = new CropImageIntentBuilder(200, 200, null);
        cropImage.setSourceImage(selectedImageUri);
        // Started on the host activity; the result is handled by onActivityResult further down
        // under REQUEST_CODE_CROP_PROFILE_PIC.
        getActivity().startActivityForResult(cropImage.getIntent(getActivity()), REQUEST_CODE_CROP_PROFILE_PIC);
    }

    @Override
    public void onFileUpdated(File file) {

        Log.v(TAG, "onFileUpdated");
    }

    @Override
    public void onSelectionDialogShown() {
        Log.v(TAG, "onSelectionDialogShown");
    }

    @Override
    public void onSelectionDialogDismissed() {
        Log.v(TAG, "onSelectionDialogDismissed");
    }

    @Override
    public void onFileSelectionDismissed() {

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        Log.v(TAG, "on activity result");
        super.onActivityResult(requestCode, resultCode, data);

        // Results for other request codes are ignored, and result codes other than OK and CANCELED
        // change nothing.
        if (requestCode == REQUEST_CODE_CROP_PROFILE_PIC) {

            if (resultCode == Activity.RESULT_OK) {
                // Disables picture taps while the thumbnail and association stages run.
                userImage.setOnClickListener(null);
                cameraIcon.setOnClickListener(null);

                Bundle extras = data.getExtras();
                // The crop screen returns the chosen rectangle in its extras; that rectangle goes
                // with the file whose upload began in onFileSelected, rather than cropped image
                // data.
                Rect cropRect = extras.getParcelable("cropRect");

                int width = extras.getInt("width");
                int height = extras.getInt("height");

                // prepare to read dimensions
                BitmapFactory.Options options = new BitmapFactory.Options();
                // With inJustDecodeBounds only the image size is read into options, and no pixel
                // memory is allocated.
                options.inJustDecodeBounds = true;
                try (InputStream in = context.getContentResolver().openInputStream(selectedFile.getUri())) {
                    // Get dimensions
                    BitmapFactory.decodeStream(in, null, options);
                } catch (IOException e) {
                    e.printStackTrace();
                }

                // Static flag on the manager marking that the current picture went through
                // cropping.
                SettingsPanelManager.isImageCropped = true;
                settingsPanelManager.requestProfileThumbnailGeneration(selectedFile, cropRect);

                // Marks the change as running so a view rebuilt from now on shows the ring.
                LoginInformation.getCurrentLoginData().getUser().setProfilePicUploading(true);
                Log.v(TAG, "crop result ok");
                Log.v(TAG, "data returned " + data.getData().toString());

            } else if (resultCode == Activity.RESULT_CANCELED) {

                // A cancelled crop re-enables the picture taps, aborts the upload started in
                // onFileSelected, hides the ring and clears the uploading flag.
                userImage.setOnClickListener(userImageOnClickListener);
                cameraIcon.setOnClickListener(userImageOnClickListener);

                ConvoInstanceFactory.getInstance(context).getFileUploadManager().abortFileUpload(selectedFile);

                mHoloCircularProgressBar.setVisibility(View.GONE);

                Log.v(TAG, "crop result canceled");
                LoginInformation.getCurrentLoginData().getUser().setProfilePicUploading(false);
            }
        }

    }

    /* utils */
    private void hideKeyboard() {

        // Without a focused view there is no window token to hide the keyboard from, so it
        // returns.
        View v = ConvoMain.context.getCurrentFocus();
        if (v == null)
            return;

        InputMethodManager imm = (InputMethodManager) ConvoMain.context.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(v.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
    }

    /* Circular Progress Bar routines */
    private ObjectAnimator mProgressBarAnimator;

    /**
     * Resets the ring to theme colours, undoing any red from an earlier failure, and shows it. It
     * then snaps the ring to 0 with a zero-length animation and starts a five-second climb to 40
     * percent; that second animator is the one held in mProgressBarAnimator. Any exception here is
     * caught and ignored.
     */
    private void startUploadProgress() {

        try {
            mHoloCircularProgressBar.setProgressColor(ThemeUtil.getThemeColor(getActivity()));
            mHoloCircularProgressBar.setProgressBackgroundColor(this.context.getResources().getColor(R.color.light_grey));
            mHoloCircularProgressBar.setVisibility(View.VISIBLE);
            animate(mHoloCircularProgressBar, null, 0f, 0);
            animate(mHoloCircularProgressBar, null, 0.4f, 5000);
        } catch (Exception e) {
        }
    }

    // completed the upload phase - upload to 50%
    private void endUploadProgress() {

        // After a one-second delay the running climb is cancelled, the ring moves to 50 percent
        // over one second, and the thumbnail stage starts right away; its 70 percent animator then
        // replaces the 50 percent one as mProgressBarAnimator.
        mHoloCircularProgressBar.postDelayed(new Runnable() {
            @Override
            public void run() {

                if (mProgressBarAnimator != null) {
                    mProgressBarAnimator.cancel();
                }
                animate(mHoloCircularProgressBar, null, 0.5f, 1000);
                startThumbnailGenerationProgress();

                ConvoMain.getCurrentFragment();
            }
        }, 1000);
    }

    // announce thumbnail generation in progress - target 70%
    private void startThumbnailGenerationProgress() {

        animate(mHoloCircularProgressBar, null, 0.7f, 5000);
    }

    // thumbnail generation completed - go to 75%, then start picture association
    private void endThumbnailGenerationProgress() {

        // Cancels the thumbnail climb, moves to 75 percent over one second, and one second later
        // starts the association stage.
        if (mProgressBarAnimator != null) {

            mProgressBarAnimator.cancel();
        }
        animate(mHoloCircularProgressBar, null, 0.75f, 1000);
        mHoloCircularProgressBar.postDelayed(new Runnable() {
            @Override
            public void run() {
                startPictureAssociationProgress();
            }
        }, 1000);
    }

    // started picture association on the server
    private void startPictureAssociationProgress() {
        // Climbs toward 95 percent over six seconds, leaving the last 5 percent for
        // endPictureAssociationProgress.
        animate(mHoloCircularProgressBar, null, 0.95f, 6000);
    }

    // completed picture association on the server - get to 100%
    private void endPictureAssociationProgress() {
        // Clears the uploading flag. The run to full happens only if an animator exists: the
        // current one is ended first, which fixes the ring at its own target, then a two-second
        // animation takes it to 100 percent.
        LoginInformation.getCurrentLoginData().getUser().setProfilePicUploading(false);
        if (mProgressBarAnimator != null) {

            mProgressBarAnimator.end();
            animate(mHoloCircularProgressBar, null, 1.0f, 2000);
        }
    }

    // animates the progress bar
    private void animate(final HoloCircularProgressBar progressBar, final Animator.AnimatorListener listener,
                         final float progress, final int duration) {

        // Each call builds a fresh animator on the "progress" property, from the current value to
        // the target, and stores it in mProgressBarAnimator; this replaces the reference to any
        // earlier animator without stopping it.
        mProgressBarAnimator = ObjectAnimator.ofFloat(progressBar, "progress", progress);
        mProgressBarAnimator.setDuration(duration);

        mProgressBarAnimator.addListener(new Animator.AnimatorListener() {

            @Override
            public void onAnimationCancel(final Animator animation) {

            }

            @Override
            public void onAnimationEnd(final Animator animation) {

                // Sets the exact target when the animation ends; Android also calls onAnimationEnd
                // after cancel(), so a cancelled stage still leaves the ring at its own target.
                progressBar.setProgress(progress);
            }

            @Override
            public void onAnimationRepeat(final Animator animation) {

            }

            @Override
            public void onAnimationStart(final Animator animation) {

            }
        });
        // The optional extra listener is attached after the internal one; every call in this class
        // passes null.
        if (listener != null) {

            mProgressBarAnimator.addListener(listener);
        }
        mProgressBarAnimator.start();
    }

    @Override
    public void onDefaultViewLoadSuccess(DefaultViewCallback callback, DefaultViewListModel defaultViewListModel) {

    }

    @Override
    public void onTrendsLoadError(DefaultViewCallback callback, DefaultViewListModel defaultViewListModel) {

    }

    @Override
    public void onDefaultViewImplementedSuccess(DefaultViewRequestModel defaultViewRequestModel) {
        // Refreshes the row after the default view is changed elsewhere.
        setDefaultViewValue();
    }

    @Override
    public void OnDefaultViewImplementedFailed(DefaultViewRequestModel defaultViewRequestModel) {
    }
}
