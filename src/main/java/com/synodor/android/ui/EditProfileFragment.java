/*
 * Lets the user edit their profile: it shows the avatar over a blurred copy of it, lists fixed and
 * custom profile fields through two adapters, and on Done filters, cleans and hands the edited
 * fields to the settings panel manager before closing. A new picture comes from
 * FileSelectionManager into onFileSelected, which starts the upload and opens a crop screen. The
 * crop result in onActivityResult either asks for a thumbnail of the cropped area or aborts the
 * upload. Settings panel callbacks then move a circular progress bar through fixed stages until
 * the image is updated or fails. Field lists and email/phone visibility flags live in public
 * static fields, so every instance shares them. The fragment registers as a settings listener in
 * onViewCreated and unregisters in onDestroy.
 */
package com.synodor.android.ui;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.core.content.ContextCompat;

import com.android.camera.CropImageIntentBuilder;
import com.synodor.android.ConvoInstanceFactory;
import com.synodor.android.ConvoMain;
import com.synodor.android.R;
import com.synodor.android.listeners.FileSelectionManagerCallback;
import com.synodor.android.listeners.SettingsPanelCallBack;
import com.synodor.android.managers.FileSelectionManager;
import com.synodor.android.managers.SettingsPanelManager;
import com.synodor.android.model.file.File;
import com.synodor.android.model.profile.userprofile.CustomField;
import com.synodor.android.model.profile.userprofile.FixedField;
import com.synodor.android.model.profile.userprofile.UserPfrofileModel;
import com.synodor.android.model.session.LoginInformation;
import com.synodor.android.model.share.user.User;
import com.synodor.android.ui.adapter.CustomProfileFieldsListAdapter;
import com.synodor.android.ui.adapter.FixedProfileFieldsListAdapter;
import com.synodor.android.ui.widget.HoloCircularProgressBar;
import com.synodor.android.ui.widget.ListView;
import com.synodor.android.util.BitmapUtil;
import com.synodor.android.util.FrescoLoader;
import com.synodor.android.util.ImageUtil;
import com.synodor.android.util.Log;
import com.synodor.android.util.SoftKeyboard;
import com.synodor.android.util.StylesConfig;
import com.synodor.android.util.ThemeUtil;
import com.synodor.android.util.UIUtils;
import com.synodor.android.util.UserUtils;
import com.synodor.android.util.file.BlockWordUtil;
import com.facebook.drawee.drawable.ScalingUtils;
import com.facebook.drawee.view.SimpleDraweeView;

import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

/**
 * Receives two kinds of callback: SettingsPanelCallBack for profile and picture-upload events, and
 * FileSelectionManagerCallback for results from the picture picker.
 */
public class EditProfileFragment extends ConvoBaseFragment implements SettingsPanelCallBack, FileSelectionManagerCallback {
    private static final String TAG = "EditProfileFragment";

    public Context context;
    private SettingsPanelManager settingsPanelManager;
    private HoloCircularProgressBar mHoloCircularProgressBar;

    public static int isEmailVerified = 0;
    public static int isPhoneVerified = 0;

    private ObjectAnimator mProgressBarAnimator;
    private File selectedFile;
    private Bitmap userImageBM;
    private View rootView;
    private TextView doneButton;
    private TextView cancelButton;
    private AppCompatImageView image_bg;
    private ListView f_fieldsListView;
    private ListView c_fieldsListView;
    private TextView no_custom;
    private TextView ad_info;

    private UserPfrofileModel userPfrofileModel;

    private SimpleDraweeView userImage;
    private ImageView cameraIcon;
    private ImageView CamImageIcon;
    /**
     * fixedFields and customFields hold the model's fields as loaded in onCreateView; the two
     * Array lists are rebuilt on each Done tap with only the non-mandatory fields, which are the
     * ones sent.
     */
    public static List<FixedField> fixedFields, fixedFieldsArray;
    public static List<CustomField> customFields, customFieldsArray;
    String viewTapped;
    public static boolean isEyeSelecte = false;
    boolean focusFixed;
    /**
     * Visibility flags for email and phone, seeded from the logged-in user in onCreateView and
     * sent unchanged through showHideEmailPhone on Done; being static, they are shared by all
     * instances.
     */
    public static int eyeStatusEmail, eyestatusPhone;

    public EditProfileFragment() { }

    /**
     * Must run before onCreateView, which reads the model, viewTapped and focusFixed; a non-null
     * bitmap lets the blur task skip downloading the avatar.
     */
    public void setProperties(UserPfrofileModel userPfrofileModel, Bitmap userImageBM,
                              String viewTapped, boolean focusFixed) {
        this.userPfrofileModel = userPfrofileModel;
        this.userImageBM = userImageBM;
        this.viewTapped = viewTapped;
        this.focusFixed = focusFixed;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig){
        super.onConfigurationChanged(newConfig);
    }

    private void updateViewDimensions(){
        if(rootView != null) {
            Display display = ConvoMain.context.getWindowManager().getDefaultDisplay();
            Point size = new Point();
            display.getSize(size);
            rootView.getLayoutParams().height = size.y;
            rootView.getLayoutParams().width = size.x;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {
        // Pan mode keeps the layout size fixed while the keyboard is up; onDestroy puts back
        // ADJUST_RESIZE.
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        isBottomBarAllowed = false;
        context = ConvoMain.context;
        settingsPanelManager = ConvoInstanceFactory.getInstance(context).getSettingsPanelManager();
        rootView = inflater.inflate(R.layout.fragment_edit_profile, container, false);
        getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        doneButton = rootView.findViewById(R.id.done_btn);
        image_bg = rootView.findViewById(R.id.blur_bg_img);
        f_fieldsListView = rootView.findViewById(R.id.f_listView);
        c_fieldsListView = rootView.findViewById(R.id.c_listView);
        no_custom = rootView.findViewById(R.id.no_custom);
        ad_info = rootView.findViewById(R.id.ad_info);

        doneButton.setOnClickListener(doneOnClickListener);
        cancelButton = rootView.findViewById(R.id.cancel_btn);
        cancelButton.setOnClickListener(cancelOnClickListener);

        userImage = rootView.findViewById(R.id.user_image_left_panel_settings);
        FrescoLoader.setHierarchy(userImage, null, 1, ScalingUtils.ScaleType.FIT_CENTER, ConvoMain.context);
        userImage.setOnClickListener(userImageOnClickListener);

        cameraIcon = rootView.findViewById(R.id.camera_icon);
        cameraIcon.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_camera_circle_blue));
        cameraIcon.setOnClickListener(userImageOnClickListener);

        // Starts from an empty User so the show_email/show_phone reads below still work when the
        // login data has no user.
        User user = new User();
        if (LoginInformation.getCurrentLoginData().getUser() != null) {
            user = LoginInformation.getCurrentLoginData().getUser();
        }
        // The eyes start as the user's email and phone are shown now: Done sends both.
        eyeStatusEmail = user.getShow_email();
        eyestatusPhone = user.getShow_phone();

        // The avatar loads from the current user's image URL, with an initials drawable for the
        // same user as its placeholder.
        String userImageUrl = UserUtils.getUserImageUrl(
                ConvoInstanceFactory.getInstance(context).getUserManager().getThisUser(), null);
        FrescoLoader.setImages(userImage, userImageUrl,
                ImageUtil.getDrawableWithNameInitials(context, user));

        // Starts the background blur task; it must come after rootView and image_bg are assigned,
        // since it uses both.
        updateImageBlur();


        mHoloCircularProgressBar = rootView.findViewById(R.id.holoCircularProgressBar);
        mHoloCircularProgressBar.setProgressColor(context.getResources().getColor(R.color.left_panel_blue));
        mHoloCircularProgressBar.setProgressBackgroundColor(context.getResources().getColor(R.color.light_grey));
        mHoloCircularProgressBar.setVisibility(View.GONE);

        rootView.setBackgroundColor(context.getResources().getColor(R.color.left_drawer_dark_color));

        focusTappedView(viewTapped);

        mHoloCircularProgressBar = rootView.findViewById(R.id.holoCircularProgressBar);
        mHoloCircularProgressBar.setProgressColor(ThemeUtil.getThemeColor(getActivity()));
        mHoloCircularProgressBar.setProgressBackgroundColor(context.getResources().getColor(R.color.light_grey));
        mHoloCircularProgressBar.setVisibility(View.GONE);

        applyStyles();

        // Empty lists first, so the size checks below still work when the model or its data is
        // null; otherwise they are replaced by the model's lists.
        fixedFields = new ArrayList<>();
        customFields = new ArrayList<>();
        fixedFieldsArray = new ArrayList<>();
        customFieldsArray = new ArrayList<>();

        if (userPfrofileModel != null && userPfrofileModel.getData() != null) {
            fixedFields = userPfrofileModel.getData().getFixedFieldWithEmail();
            customFields = userPfrofileModel.getData().getCustomFields();
        }
        // Both adapters are first built with the plain constructor; focusFixed then replaces just
        // one of them with the form that takes true (and, for the fixed list, this fragment).
        fixedProfileFieldsListAdapter = new FixedProfileFieldsListAdapter(getActivity());
        customProfileFieldsListAdapter = new CustomProfileFieldsListAdapter(getActivity());
        if(focusFixed) {
            fixedProfileFieldsListAdapter = new FixedProfileFieldsListAdapter(getActivity(), true, this);
        } else {
            customProfileFieldsListAdapter = new CustomProfileFieldsListAdapter(getActivity(), true);
        }
        // The fixed list is shown only with two or more fields; with exactly one field, or none,
        // it is hidden.
        if (fixedFields.size() > 1) {
            f_fieldsListView.setAdapter(fixedProfileFieldsListAdapter);
        } else {
            f_fieldsListView.setVisibility(View.GONE);
        }
        // With no custom fields, the placeholder text is shown in place of the custom list.
        if (customFields.size() < 1) {
            no_custom.setVisibility(View.VISIBLE);
            c_fieldsListView.setVisibility(View.GONE);
        } else {
            no_custom.setVisibility(View.GONE);
            c_fieldsListView.setVisibility(View.VISIBLE);
            c_fieldsListView.setAdapter(customProfileFieldsListAdapter);
        }

        return rootView;
    }

    FixedProfileFieldsListAdapter fixedProfileFieldsListAdapter;

    CustomProfileFieldsListAdapter customProfileFieldsListAdapter;

    private void applyStyles() {
        StylesConfig.applyMediumBoldFont(ad_info);
        StylesConfig.applyRegularFont(no_custom);
        StylesConfig.applyRegularFont(cancelButton);
        StylesConfig.applyRegularFont(doneButton);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Paired with unregisterListener in onDestroy, so settings panel callbacks arrive only
        // while this fragment exists.
        settingsPanelManager.registerListener(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        settingsPanelManager.unregisterListener(this);
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // The keyboard is hidden before finish(), so it does not stay open over the next screen.
        hideKeyboard();
        finish();
    }


    private View.OnFocusChangeListener bioFocusChangeListener = new View.OnFocusChangeListener() {
        @Override
        public void onFocusChange(View v, boolean hasFocus) {
        }
    };

    /**
     * Uses the activity's current focus for the window token; with nothing focused it does
     * nothing.
     */
    private void hideKeyboard() {
        View view = ConvoMain.context.getCurrentFocus();
        if (view != null) {
            InputMethodManager imm = (InputMethodManager) ConvoMain.context.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    /**
     * The view must be an EditText, or the cast throws; the caret is moved to the end of the text
     * 100 ms after the keyboard request.
     */
    private void showKeyBoard(View v) {
        final EditText editText = (EditText) v;
        SoftKeyboard.showKeyBoardWithTouchEvent(context, editText, 0);
        editText.postDelayed(new Runnable() {
            @Override
            public void run() {
                editText.setSelection(editText.getText().length());
            }
        }, 100);
    }

    /**
     * Done builds the lists to send, applies email/phone visibility, cleans each value through the
     * block-word list, may update the account email, then hands everything to the settings panel
     * manager and closes.
     */
    private View.OnClickListener doneOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The static lists would otherwise still hold fields from an earlier tap or instance.
            fixedFieldsArray.clear();
            customFieldsArray.clear();
            String tempEmail = "";
            for (FixedField field : fixedFields) {


                // Only fields whose isMandatory is 0 are sent; a null value becomes "" so the
                // cleaning pass and the server get a string.
                if (field.getIsMandatory() == 0) {
                    if (field.getFieldValue() == null) {
                        field.setFieldValue("");
                    }
                    fixedFieldsArray.add(field);
                }

                // The email field is checked whether or not it is mandatory: its value is kept for
                // the email update below, and an empty value also clears the email stored on the
                // logged-in user.
                if (field.getFieldName() != null && field.getFieldName().equalsIgnoreCase("email")) {

                    tempEmail = field.getFieldValue() == null ? "" : field.getFieldValue();
                    ConvoInstanceFactory.getInstance().
                            getUserManager().showHideEmailPhone("email", eyeStatusEmail);
                    if (tempEmail.equalsIgnoreCase("")) {
                        LoginInformation.getCurrentLoginData().getUser().setEmail(null);
                    }
                }
                // Phone visibility is sent whenever a field named phone exists, in any letter
                // case.
                if (field.getFieldName() != null && field.getFieldName().equalsIgnoreCase("phone")) {
                    ConvoInstanceFactory.getInstance().getUserManager().showHideEmailPhone("phone", eyestatusPhone);
                }
            }
            for (CustomField field : customFields) {
                if (field.getIsMandatory() == 0) {
                    if (field.getFieldValue() == null) {
                        field.setFieldValue("");
                    }
                    customFieldsArray.add(field);
                }
            }
            // Each value to be sent is replaced by its block-word-cleaned form; the same objects
            // are in fixedFields, so the shown list changes too.
            for (int i = 0; i < fixedFieldsArray.size(); i++) {
                String msgToCheck = "";
                msgToCheck = fixedFieldsArray.get(i).getFieldValue();
                String clean_String = BlockWordUtil.comapreWithBlockListAndGetClean(msgToCheck);
                fixedFieldsArray.get(i).setFieldValue(clean_String);

            }
            for (int i = 0; i < customFieldsArray.size(); i++) {
                String msgToCheck = "";
                msgToCheck = customFieldsArray.get(i).getFieldValue();
                String clean_String = BlockWordUtil.comapreWithBlockListAndGetClean(msgToCheck);


                customFieldsArray.get(i)
                        .setFieldValue(clean_String);
            }

            if (LoginInformation.getCurrentLoginData().getUser().getSign_up_identity() == 3) {
                if (LoginInformation.getCurrentLoginData().getUser().getEmail() == null ||
                        !LoginInformation.getCurrentLoginData().getUser().getEmail().equalsIgnoreCase(tempEmail)) {

                    ConvoInstanceFactory.getInstance().
                            getUserManager().updateUserEmail(
                                    tempEmail);
                }
            }

            // The whole model is passed along with the two filtered lists, and the fragment closes
            // right after.
            settingsPanelManager.setUserProfileInfo(userPfrofileModel, fixedFieldsArray, customFieldsArray);
            onBackPressed();
        }
    };

    private View.OnClickListener cancelOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            onBackPressed();
        }
    };

    /**
     * The avatar and the camera icon share this listener; both are detached while a cropped
     * picture is processed.
     */
    private View.OnClickListener userImageOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            FileSelectionManager.getInstance(context).pickProfilePic(EditProfileFragment.this);
        }
    };

    private TextWatcher bioTextWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence charSequence, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable editable) {
        }
    };

    @Override
    public void onFilesLimitReached() {
        Log.v(TAG, "onFilesLimitReached");
    }

    /**
     * Upload starts before cropping; the crop result later decides whether a thumbnail is made
     * from it or the upload is aborted.
     */
    @Override
    public void onFileSelected(File file) {
        selectedFile = new File(file.getUri());
        Log.v(TAG, "onFileSelected");
        Log.v(TAG, "furi " + file.getUri());
        Log.v(TAG, "fname " + file.getName());
        Log.v(TAG, "fsize " + file.getSize());
        Log.v(TAG, "fid " + file.getFileId());

        file.setProfilePic(true);
        // The name id is "req-" followed by two unique ids, cut to its first 40 characters.
        file.setFileNameId("req-" + UIUtils.generateUniqueId() + UIUtils.generateUniqueId());
        file.setFileNameId(file.getFileNameId().substring(0, 40));
        file.updateMetaData(context);
        selectedFile = file;
        settingsPanelManager.uploadFile(file);
        // Shows the progress bar and moves it to 0.4 over five seconds while the upload runs.
        startUploadProgress();

        //perform crop
        Uri sourceUri = file.getUri();
        // Asks for a 200 by 200 crop; request code 10010 is the one matched in onActivityResult.
        CropImageIntentBuilder cropImageIntentBuilder = new CropImageIntentBuilder(200, 200, null);
        cropImageIntentBuilder.setSourceImage(sourceUri);
        getActivity().startActivityForResult(cropImageIntentBuilder.getIntent(getActivity()), 10010);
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
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.v(TAG, "on activity result");
        super.onActivityResult(requestCode, resultCode, data);
        // Only results for the crop request are handled; any other result code leaves the UI as it
        // is.
        if (requestCode == 10010) {
            if (resultCode == Activity.RESULT_OK) {
                // Picture clicks stay off until profileImageUpdated or profileImageChangeFailed
                // attaches the listener again.
                userImage.setOnClickListener(null);
                cameraIcon.setOnClickListener(null);

                Rect cropRect = data.getExtras().getParcelable("cropRect");
                int cropW = data.getExtras().getInt("width");
                int cropH = data.getExtras().getInt("height");
                SettingsPanelManager.isImageCropped = true;
                // The thumbnail is made from the file picked in onFileSelected, using the
                // rectangle returned by the crop screen.
                settingsPanelManager.requestProfileThumbnailGeneration(selectedFile, cropRect);
                Log.v(TAG, "crop result ok");
                Log.v(TAG, "data returned " + data.getData().toString());
            } else if (resultCode == Activity.RESULT_CANCELED) {
                userImage.setOnClickListener(userImageOnClickListener);
                cameraIcon.setOnClickListener(userImageOnClickListener);
                ConvoInstanceFactory.getInstance(context).getFileUploadManager().abortFileUpload(selectedFile);
                mHoloCircularProgressBar.setVisibility(View.GONE);
                Log.v(TAG, "crop result canceled");
            }
        }
    }

    private void startUploadProgress() {
        mHoloCircularProgressBar.setProgressColor(ThemeUtil.getThemeColor(context));
        mHoloCircularProgressBar.setProgressBackgroundColor(context.getResources().getColor(R.color.light_grey));
        mHoloCircularProgressBar.setVisibility(View.VISIBLE);
        // The zero-length animation resets the bar to 0 before the climb to 0.4 begins.
        animate(mHoloCircularProgressBar, null, 0f, 0);
        animate(mHoloCircularProgressBar, null, 0.4f, 5000);
    }

    /**
     * Waits one second, stops the upload stage, moves to 0.5 over one second, then starts the
     * climb to 0.7.
     */
    private void endUploadProgress() {
        mHoloCircularProgressBar.postDelayed(new Runnable() {
            @Override
            public void run() {
                mProgressBarAnimator.cancel();
                animate(mHoloCircularProgressBar, null, 0.5f, 1000);
                startThumbnailGenerationProgress();
            }
        }, 1000);
    }

    private void startThumbnailGenerationProgress() {
        animate(mHoloCircularProgressBar, null, 0.7f, 5000);
    }

    /**
     * Stops the current stage if there is one, moves to 0.75 over one second, and after a further
     * second starts the climb to 0.95 over six seconds.
     */
    private void endThumbnailGenerationProgress() {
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

    private void startPictureAssociationProgress() {
        animate(mHoloCircularProgressBar, null, 0.95f, 6000);
    }

    /**
     * end() jumps the running stage to its target before the final two-second move to 1; with no
     * animator yet, nothing happens.
     */
    private void endPictureAssociationProgress() {
        if (mProgressBarAnimator != null) {
            mProgressBarAnimator.end();
            animate(mHoloCircularProgressBar, null, 1f, 2000);
        }
    }

    /**
     * Each call replaces mProgressBarAnimator, so the cancel and end calls in the stage methods
     * always act on the latest stage. ObjectAnimator drives the bar's progress property from its
     * current value to the given one. onAnimationEnd runs after a cancel as well, so a cancelled
     * stage still snaps the bar to its own target.
     */
    private void animate(final HoloCircularProgressBar progressBar, final Animator.AnimatorListener listener, final float progress, final int duration) {
        mProgressBarAnimator = ObjectAnimator.ofFloat(progressBar, "progress", progress);
        mProgressBarAnimator.setDuration(duration);
        mProgressBarAnimator.addListener(new Animator.AnimatorListener() {

            @Override
            public void onAnimationCancel(final Animator animation) {
            }

            @Override
            public void onAnimationEnd(final Animator animation) {
                progressBar.setProgress(progress);
            }

            @Override
            public void onAnimationRepeat(final Animator animation) {
            }

            @Override
            public void onAnimationStart(final Animator animation) {
            }
        });
        if (listener != null) {
            mProgressBarAnimator.addListener(listener);
        }
        mProgressBarAnimator.start();
    }

    /**
     * Redraws the fixed-field rows from the current data without setting a new adapter.
     */
    public void refreshData() {
        f_fieldsListView.invalidateViews();
    }

    /**
     * A string that is not a valid URL is only logged, and the background stays as it was.
     */
    private void updateImageBlur() {
        try {
            rootView.invalidate();
            String imageUrl = UserUtils.getUserImageUrl(
                    ConvoInstanceFactory.getInstance(context).getUserManager().getThisUser(), null);
            URL url = new URL(imageUrl);
            new ProcessBGUserImage(image_bg).execute(url);
        } catch (MalformedURLException e1) {
            e1.printStackTrace();
        }
    }

    /**
     * Makes the blurred background: it gets the avatar bitmap, scales it with scaleBitmap(300,
     * 300), keeps the middle band and blurs it with radius 20.
     */
    private class ProcessBGUserImage extends AsyncTask<URL, Void, Drawable> {
        AppCompatImageView imageView;

        public ProcessBGUserImage(AppCompatImageView imageView) {
            this.imageView = imageView;
        }

        protected Drawable doInBackground(URL... urls) {
            Drawable bg = null;
            try {
                // A bitmap passed to setProperties or decoded earlier is reused;
                // profileImageUpdated sets it to null first so the new picture is downloaded.
                if (userImageBM == null) {
                    InputStream in = urls[0].openConnection().getInputStream();
                    try {
                        userImageBM = BitmapFactory.decodeStream(in);
                    } finally {
                        in.close();
                    }
                }
                if (userImageBM != null) {
                    Bitmap b = BitmapUtil.scaleBitmap(userImageBM, 300, 300);
                    double h = b.getHeight();
                    // keep the middle 60% of the image, starting at 20% from the top
                    int top = (int) (0.2 * h);
                    int height = (int) (h * 0.6);
                    b = Bitmap.createBitmap(b, 0, top, b.getWidth(), height);
                    b = BitmapUtil.blurBitmap(b, 20);
                    bg = new BitmapDrawable(context.getResources(), b);
                }
            } catch (Exception e) {
                Log.d(TAG, e.getMessage(), e);
            }
            return bg;
        }

        protected void onPostExecute(Drawable result) {
            // Without a decoded bitmap or a drawable, the current background is left in place.
            if (userImageBM == null || result == null) {
                return;
            }
            if (Build.VERSION.SDK_INT < 16) {
                imageView.setImageDrawable(result);
            } else {
                imageView.setImageDrawable(result);
            }
        }
    }


    private void focusTappedView(String viewName) {
    }

    /**
     * Only first and last name are applied to the logged-in user, and the display name and
     * initials are recomputed from them before the main screen's settings data is refreshed.
     */
    @Override
    public void userInfoUpdated(String firstName, String lastName, String companyName, String companyJobTitle, String description, String jobTitle) {
        User user = LoginInformation.getCurrentLoginData().getUser();
        if (user != null) {
            user.setFirstName(firstName);
            user.setLastName(lastName);
            user.computeDisplayName();
            user.computeInitials();
        }
        ConvoMain.context.updateSettingsData();
    }


    @Override
    public void userProfileUpdated(UserPfrofileModel userPfrofileModel) {
        android.util.Log.v(TAG, "get user info : success");
    }

    @Override
    public void notificationsSettingsUpdated(int userId, int browserPopup, int feedSubscribedPostCreated, int feedSubscribedPostCommented, int feedMentionedOrTagged,
                                             int convoActivity, int accountActivity, int newFollower, int newWeakTies,
                                             int postNeedsCuration, int streakReminders, int messengerActivity) {

    }

    @Override
    public void onFileSelectionDismissed() {

    }

    @Override
    public void profileImageChangeAborted() {

    }

    @Override
    public void profileImageUploadStarted() {

    }

    @Override
    public void profileImageUploaded() {
        // Upload done: moves the bar from the upload stage into the thumbnail stage.
        endUploadProgress();
    }

    @Override
    public void profileImageThumbGenerated() {
        // Thumbnail done: moves the bar into the final stage, where the picture is linked to the
        // profile.
        endThumbnailGenerationProgress();
    }

    /**
     * The listener and bar changes run on the UI thread: the bar is set to full and turned red,
     * and it is hidden three seconds later.
     */
    @Override
    public void profileImageChangeFailed() {
        ConvoMain.context.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                userImage.setOnClickListener(userImageOnClickListener);
                cameraIcon.setOnClickListener(userImageOnClickListener);

                // The red state is applied only when some stage has started, which is when the
                // animator exists.
                if (mProgressBarAnimator != null) {
                    mProgressBarAnimator.end();
                    animate(mHoloCircularProgressBar, null, 1f, 0);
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

    /**
     * On the UI thread: picture clicks are enabled again, the bar is finished and hidden, the
     * avatar is reloaded, and the blurred background is rebuilt from a fresh download before the
     * feed is polled.
     */
    @Override
    public void profileImageUpdated() {
        ConvoMain.context.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                userImage.setOnClickListener(userImageOnClickListener);
                cameraIcon.setOnClickListener(userImageOnClickListener);

                endPictureAssociationProgress();

                String imageUrl = UserUtils.getUserImageUrl(ConvoInstanceFactory.getInstance(context).getUserManager().getThisUser(), null);
                FrescoLoader.setImages(userImage, imageUrl,
                        ImageUtil.getDrawableWithNameInitials(context, LoginInformation.getCurrentLoginData().getUser()));
                mHoloCircularProgressBar.setVisibility(View.GONE);
                userImageBM = null;
                updateImageBlur();
                ConvoMain.context.pollForFeedOnUiThread();
            }
        });
    }
}
