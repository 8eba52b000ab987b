/*
 * Lets the user pick a default view from a server-loaded list of options, shown as radio buttons,
 * and save the choice. One option, whose value is "custom", uses the autocomplete field to pick a
 * single @user, @group or #hashtag. The radio listener, the field's tag and text listeners and the
 * button all share `datum`, `selectedToList` and `custom_option_selected`, which decide whether
 * the button is enabled and what `requestObject` sends. The fragment registers with the user,
 * group and default-view managers in `onCreateView` and removes those registrations in
 * `onDestroy`. User and group updates rebuild the field's '@' suggestions. Settings mode, set
 * through `setFromSettings`, changes the texts, pre-fills the saved choice and lets back presses
 * through.
 */
package com.synodor.android.ui.fragments;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.synodor.android.ConvoInstanceFactory;
import com.synodor.android.ConvoMain;
import com.synodor.android.R;
import com.synodor.android.listeners.DefaultViewCallback;
import com.synodor.android.managers.DefaultViewManager;
import com.synodor.android.managers.GroupManager;
import com.synodor.android.managers.ShareBaseManager;
import com.synodor.android.managers.UserManager;
import com.synodor.android.model.DefaultViewDataModel.Datum;
import com.synodor.android.model.DefaultViewDataModel.DefaultViewListModel;
import com.synodor.android.model.DefaultViewDataModel.DefaultViewRequestModel;
import com.synodor.android.model.GetUserInfoResponse;
import com.synodor.android.model.TagResponseObject;
import com.synodor.android.model.group.Methods;
import com.synodor.android.model.profile.userprofile.UserPfrofileModel;
import com.synodor.android.model.session.DefaultViewLoginModel;
import com.synodor.android.model.share.ShareBase;
import com.synodor.android.model.share.group.Group;
import com.synodor.android.model.share.user.Contact;
import com.synodor.android.model.share.user.User;
import com.synodor.android.ui.ConvoBaseFragment;
import com.synodor.android.ui.interfaces.ImeListener;
import com.synodor.android.ui.widget.MultiAutoCompleteTextView;
import com.synodor.android.util.FontsUtil;
import com.synodor.android.util.SoftKeyboard;
import com.synodor.android.util.StylesConfig;
import com.synodor.android.util.ThemeUtil;
import com.synodor.android.util.UIUtils;
import com.synodor.xmpp.listeners.GroupManagerListenerAdapter;
import com.synodor.xmpp.listeners.UserManagerCallback;
import com.google.android.material.textfield.TextInputLayout;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Implements `DefaultViewCallback` for two reasons: to receive the option list and send results
 * from the manager, and to pass send results on to an outer callback set through
 * `setDefaultViewCallback`.
 */
public class DefaultViewSelectionFragment extends ConvoBaseFragment implements DefaultViewCallback, UserManagerCallback {

    Context context;
    private Button get_started_btn;
    private TextView title;
    private TextView subTitle;
    private ProgressBar titleProgressBar;
    ImageView cross_btn;
    private TextView help_text;
    private RadioGroup radioGroup;
    ImageView clearTextIV;
    TextInputLayout custom_layout;
    MultiAutoCompleteTextView custom_et;
    /**
     * Option that is currently checked. The radio listener sets it and `requestObject` reads it.
     * It stays null until some button is checked.
     */
    Datum datum;
    DefaultViewCallback defaultViewCallback;
    private ScrollView layout_parent;
    private ShareBaseManager shareBaseManager;
    private DefaultViewListModel defaultViewListModel = new DefaultViewListModel();
    /**
     * Each user, group or hashtag pick clears this list before adding, so those picks leave one
     * entry. `linkAdded` appends without clearing. `requestObject` reads only index 0.
     */
    private List<Object> selectedToList;
    /**
     * Posts the delayed button checks after text edits.
     */
    private Handler mHandler = new Handler();
    /**
     * True while the "custom" option is checked. `enableDisableStartedBtnOnCustomOption` does
     * nothing while it is false.
     */
    boolean custom_option_selected = false;
    /**
     * Read in `onViewCreated` and `onDefaultViewLoadSuccess`, so it must be set before the view is
     * created to take effect.
     */
    boolean isFromSettings = false;
    private List<ShareBase> shareBaseList;
    private List<ShareBase> shareBaseListWithRecentsAtTop;
    /**
     * A new list copied from `shareBaseListWithRecentsAtTop`. This copy is what the field's '@'
     * suggestions use.
     */
    private List<ShareBase> shareBaseListWithoutImportedContacts;
    /**
     * Kept as a field so the same adapter instance can be unregistered later.
     */
    private GroupManagerListenerAdapter groupManagerListener = null;

    /**
     * This context supplies the theme color, fonts, drawables and the radio buttons created in
     * `onDefaultViewLoadSuccess`.
     */
    public DefaultViewSelectionFragment(Context context) {
        this.context = context;
    }
    public void setDefaultViewCallback(DefaultViewCallback defaultViewCallback) {
        this.defaultViewCallback = defaultViewCallback;
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Applied before the layout is inflated, so the views resolve their themed attributes with
        // this style.
        getContext().getTheme().applyStyle(R.style.AppThemeSelection, true);

        // If the view is created again, the previous adapter is removed first, so two adapters
        // never both react to `didReady`.
        if (groupManagerListener != null) {
            ConvoInstanceFactory.getInstance().getGroupManager().unregisterListener(groupManagerListener);
        }
        groupManagerListener = new GroupManagerListenerAdapter() {
            @Override
            public void didReady(GroupManager groupManager) {
                super.didReady(groupManager);
                updateReciepientsData();
                setSuggestions();
            }
        };
        ConvoInstanceFactory.getInstance().getUserManager().registerListener(this);
        ConvoInstanceFactory.getInstance().getGroupManager().registerListener(groupManagerListener);


        // The callback is removed and then added again, so a repeated `onCreateView` does not
        // register this fragment twice. The load starts only after registration, so its result
        // reaches `onDefaultViewLoadSuccess`.
        if (ConvoInstanceFactory.getInstance() != null && ConvoInstanceFactory.getInstance().getDefaultViewManager() != null) {
            ConvoInstanceFactory.getInstance().getDefaultViewManager().unregisterCallback(this);
            ConvoInstanceFactory.getInstance().getDefaultViewManager().registerCallback(this);
            ConvoInstanceFactory.getInstance().getDefaultViewManager().loadDefaultViewOptionsAvalible();
        } else {
            new DefaultViewManager().loadDefaultViewOptionsAvalible();
            new DefaultViewManager().unregisterCallback(this);
            new DefaultViewManager().registerCallback(this);
        }
        return inflater.inflate(R.layout.fragment_default_view_selection, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        layout_parent = view.findViewById(R.id.layout_parent);
        clearTextIV = view.findViewById(R.id.clearTextIV);
        layout_parent.setBackgroundColor(ThemeUtil.getThemeColor(context));

        get_started_btn = view.findViewById(R.id.get_started_btn);
        get_started_btn.setTextColor(ThemeUtil.getThemeColor(context));

        titleProgressBar = view.findViewById(R.id.title_bar_progress);

        radioGroup = view.findViewById(R.id.id_radio_group);
        custom_layout = view.findViewById(R.id.custom_layout);
        custom_et = view.findViewById(R.id.custom_et);
        // Marks the field for the default-view flow and turns on '#' detection. The dropdown is
        // shown above the field.
        custom_et.setSource("Compose");

        custom_et.setInputType(InputType.TYPE_CLASS_TEXT);

        title = view.findViewById(R.id.title);
        cross_btn = view.findViewById(R.id.cross_btn);
        subTitle = view.findViewById(R.id.subtitle);
        help_text = view.findViewById(R.id.help_text);
        custom_et.setDefaultViewSelection(true);
        custom_et.setHashTagsEnabled(true);
        custom_et.setAlwaysShowDropDownOnTop(true);


        // Done key: while the button is disabled, returning true consumes the action and nothing
        // else happens. Otherwise any typed "#..." text is committed, and returning false lets the
        // default Done handling continue.
        custom_et.setOnEditorActionListener((v, actionId, event) -> {

            if (actionId == EditorInfo.IME_ACTION_DONE) {
                if (!get_started_btn.isEnabled()){
                   return true;
                }
                addHashTag();
            }
            return false;
        });

        StylesConfig.applyRegularLargestFont(get_started_btn);
        StylesConfig.applyRegularFont(help_text);
        StylesConfig.applyRegularFont(custom_et);
        custom_et.setHintTextColor(ThemeUtil.getHintColor(context));
        custom_layout.setTypeface(FontsUtil.getTypeFace(context, 1));
        title.setTypeface(FontsUtil.getTypeFace(context, 7));
        subTitle.setTypeface(FontsUtil.getTypeFace(context, 1));
        // The manager must be set before `updateReciepientsData`, which dereferences it.
        shareBaseManager = ConvoInstanceFactory.getInstance(context).getShareBaseManager();
        updateReciepientsData();
        setInAppUiAllowed(false);
        settingsViewContent();
        // In settings mode the field starts locked. Checking any radio option or tapping the clear
        // icon enables it again.
        if (isFromSettings) {
            custom_layout.setEnabled(false);
        }

        if (ThemeUtil.customThemeEnabled)
            custom_layout.setBoxStrokeColorStateList(ContextCompat.getColorStateList(getContext(), R.color.hnm_color_resource));
        else
            custom_layout.setBoxStrokeColorStateList(ContextCompat.getColorStateList(getContext(), R.color.text_input_box_stroke));

        // First '@' suggestions, built from the lists loaded just above. The map is keyed by the
        // trigger character, as in `setSuggestions`.
        Map suggestions = new HashMap<>();
        suggestions.put('@', shareBaseListWithoutImportedContacts);
        if (custom_et != null) {
            custom_et.setSuggestions(suggestions);
            custom_et.notifyDataSetChanged();
        }
        // The clear icon acts only when there is text. Requesting focus fires the focus listener,
        // which checks the custom radio button and empties the selection.
        clearTextIV.setOnClickListener(v -> {
            if (custom_et.getText().length() > 0) {
                custom_layout.setEnabled(true);
                custom_et.requestFocus();
                custom_et.setText("");
            }
        });
        selectedToList = new ArrayList<>();
        // Radio ids are list indexes, assigned in `onDefaultViewLoadSuccess`, so `checkedId`
        // indexes the data directly. For example, the third option has id 2 and maps to
        // `getData().get(2)`.
        radioGroup.setOnCheckedChangeListener((group, checkedId) -> {

            datum = defaultViewListModel.getData().get(checkedId);
            if (datum == null) {
                return;
            }
            custom_layout.setEnabled(true);

            // Custom option: the button stays disabled until a valid pick is made, and the text is
            // shown at 12ssp. Any other option clears the field and the selection, so
            // `requestObject` sends only that option's own fields.
            if (datum.getOptionValue().equalsIgnoreCase("custom")) {
                custom_et.requestFocus();
                custom_et.setHint("Search @user, @group or #hashtag");
                custom_option_selected = true;
                get_started_btn.setEnabled(false);
                get_started_btn.setAlpha(0.5f);
                custom_et.setTextSize(TypedValue.COMPLEX_UNIT_PX, ConvoMain.context.getResources().getDimension(R.dimen._12ssp));
            } else  {
                SoftKeyboard.hideKeyboard();
                get_started_btn.setEnabled(true);
                custom_option_selected = false;
                custom_et.setText("");
                custom_et.setHint("");
                get_started_btn.setEnabled(true);
                get_started_btn.setAlpha(1f);
                selectedToList.clear();
                custom_et.clearFocus();
                get_started_btn.requestFocus();
                custom_et.setTextSize(TypedValue.COMPLEX_UNIT_PX, ConvoMain.context.getResources().getDimension(R.dimen._14ssp));

            }
        });
        // Focusing the field checks the custom radio button, using the index stored as the field's
        // tag. Outside settings mode the old text is wiped. The selection is always emptied, so
        // the user must pick again.
        custom_et.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    if (custom_et.getTag() != null) {
                        radioGroup.check((int) custom_et.getTag());
                    }
                    if (!isFromSettings) {
                        custom_et.setText("");
                    }
                    selectedToList.clear();
                }
            }
        });


        // Neither key hook changes state; back only logs.
        custom_et.setImeListener(new ImeListener() {
            public void onKeyPreImeSpace() {}
            public void onKeyPreImeBack() {
                Log.d("onBack","onBack");
            }
        });
        custom_et.addTagListener(new MultiAutoCompleteTextView.Listener() {
            @Override
            public void workOptionAdded(Character tag, Object data) {
            }

            @Override
            public void queryChanged(Character tag, String query) {

            }

            // A hashtag replaces any earlier pick. For a `TagResponseObject` the field shows
            // "#name". The field is then locked until the clear icon or a radio change enables it
            // again.
            @Override
            public void hashTagAdded(Object data) {
                selectedToList.clear();
                if (!selectedToList.contains(data)) {
                    selectedToList.add(data);
                }
                if (data instanceof TagResponseObject) {
                    custom_et.setText("#" + ((TagResponseObject) data).getName());

                }
                custom_layout.setEnabled(false);
                custom_et.clearFocus();
                SoftKeyboard.hideKeyboard();
                enableDisableStartedBtnOnCustomOption(custom_et);
            }

            // Appends without clearing. A String entry matches none of the type checks in
            // `requestObject` and ends in its last branch.
            @Override
            public void linkAdded(String linkURL) {
                selectedToList.add(linkURL);
            }

            @Override
            public void tagRemoved(Character tag, Object data) {
                enableDisableStartedBtnOnCustomOption(custom_et);
            }

            // `data` is cast to `ShareBase`, so only `ShareBase` objects may arrive here. Groups
            // and users are shown as "@" followed by their display name, and the field is locked
            // as with hashtags.
            @Override
            public void tagAdded(Character tag, Object data) {
                selectedToList.clear();

                if (!selectedToList.contains((ShareBase) data)) {
                    selectedToList.add((ShareBase) data);
                }
                if (data instanceof Group)
                    custom_et.setText("@" + ((Group) data).getDisplayName());
                if (data instanceof User)
                    custom_et.setText("@" + ((User) data).getDisplayName());


                custom_layout.setEnabled(false);
                SoftKeyboard.hideKeyboard();
                enableDisableStartedBtnOnCustomOption(custom_et);
            }


        });
        custom_et.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            // Typing a space after text that starts with '#' or '@' commits it through
            // `addHashTag`, which acts only on '#'. For example, "@ann " passes this test, but
            // `addHashTag` ignores it.
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (s.length() > 0) {
                    String lastCharacter = s.toString().substring(s.length() - 1);
                    if ((custom_et.getText().length() > 1) && (s.toString().startsWith("#") || s.toString().startsWith("@")) && lastCharacter.equals(" ")) {
                        addHashTag();
                    }
                }

                if (s.length() > 0) {
                    hideOrShowClearTextIV(View.VISIBLE);
                } else if (s.length() == 0) {
                    hideOrShowClearTextIV(View.GONE);
                }

            }

            // Each edit posts its own new Runnable, so the button state is re-checked one second
            // after every edit.
            @Override
            public void afterTextChanged(Editable s) {

                Runnable runnable = new Runnable() {
                    @Override
                    public void run() {
                        enableDisableStartedBtnOnCustomOption(custom_et);
                    }
                };
                mHandler.removeCallbacks(runnable);
                mHandler.postDelayed(runnable, 1000);
            }
        });
        // Any pending "#..." text is committed first. The selection list updates at once, and only
        // the UI locking in `addHashTag` is delayed, so `requestObject` already sees the new tag.
        get_started_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                addHashTag();
                ConvoInstanceFactory.getInstance().getDefaultViewManager().sendDefaultView(requestObject());
            }
        });
        // Tints the text cursor white.
        setCursorDrawableColor(custom_et, ContextCompat.getColor(context, R.color.white));
    }

    private void hideOrShowClearTextIV(int visible) {
        clearTextIV.setVisibility(visible);
    }

    /**
     * Only in settings mode is the press passed to the base class. Otherwise it is ignored, so the
     * user must save a choice with the button.
     */
    @Override
    public void onBackPressed() {
        if (isFromSettings) {
            super.onBackPressed();
        }
    }

    /**
     * With no checked option this returns a model with nothing set. Otherwise it copies the option
     * id, name and value and sets the send method. For a custom option with a pick, the first
     * entry replaces these values: a group sends its id with type "GROUP"; a user sends its user
     * id with type "USER"; a `TagResponseObject` or `TagSpan` sends its text with type "HASHTAG".
     * Each of these replaces `option_name` with the display text. For example, group "Design"
     * sends its id, "GROUP" and "Design".
     */
    private DefaultViewRequestModel requestObject() {
        DefaultViewRequestModel defaultViewRequestModel = new DefaultViewRequestModel();

        if (datum != null) {
            defaultViewRequestModel.setOption_id(datum.getOptionId());
            defaultViewRequestModel.setOption_name(datum.getOptionName());
            defaultViewRequestModel.setOption_value(datum.getOptionValue());

            // A custom option with an empty selection sends only the option's own fields.
            if ((selectedToList.size() > 0) && datum.getOptionValue().equalsIgnoreCase("custom")) {
                if (selectedToList.get(0) instanceof Group) {
                    Group selectedGroup = (Group) selectedToList.get(0);
                    defaultViewRequestModel.setCustom_value(selectedGroup.getId());
                    defaultViewRequestModel.setCustom_value_type("GROUP");
                    defaultViewRequestModel.setOption_name(selectedGroup.getDisplayName());
                    defaultViewRequestModel.setCustom_value_name(selectedGroup.getDisplayName());
                } else if (selectedToList.get(0) instanceof User) {
                    User selectedUser = (User) selectedToList.get(0);
                    defaultViewRequestModel.setCustom_value(selectedUser.getUserId());
                    defaultViewRequestModel.setCustom_value_type("USER");
                    defaultViewRequestModel.setOption_name(selectedUser.getDisplayName());
                    defaultViewRequestModel.setCustom_value_name(selectedUser.getDisplayName());
                } else if (selectedToList.get(0) instanceof TagResponseObject) {
                    TagResponseObject tagResponseObject = (TagResponseObject) selectedToList.get(0);
                    defaultViewRequestModel.setCustom_value(tagResponseObject.getName());
                    defaultViewRequestModel.setCustom_value_type("HASHTAG");
                    defaultViewRequestModel.setOption_name(tagResponseObject.getName());
                    defaultViewRequestModel.setCustom_value_name(tagResponseObject.getName());
                } else if (selectedToList.get(0) instanceof MultiAutoCompleteTextView.TagSpan) {
                    MultiAutoCompleteTextView.TagSpan tagSpan = (MultiAutoCompleteTextView.TagSpan) selectedToList.get(0);
                    defaultViewRequestModel.setCustom_value(tagSpan.getTagText());
                    defaultViewRequestModel.setCustom_value_type("HASHTAG");
                    defaultViewRequestModel.setOption_name(tagSpan.getTagText());
                    defaultViewRequestModel.setCustom_value_name(tagSpan.getTagText());
                } else {
                    defaultViewRequestModel.setCustom_value(datum.getOptionValue());
                    defaultViewRequestModel.setCustom_value_type(custom_et.getText().toString());
                }
            }
            defaultViewRequestModel.setMethod(Methods.GET_DEFAULT_VIEW_SEND);
        }
        return defaultViewRequestModel;
    }


    /**
     * Rebuilds the radio list from the loaded data. Each button's id is its index in that list.
     */
    @Override
    public void onDefaultViewLoadSuccess(DefaultViewCallback defaultViewCallback, DefaultViewListModel defaultViewListModel) {
        titleProgressBar.setVisibility(View.GONE);
        get_started_btn.setVisibility(View.VISIBLE);
        help_text.setVisibility(View.VISIBLE);
        radioGroup.removeAllViews();
        this.defaultViewListModel = defaultViewListModel;

        for (Datum defaultViewOption : defaultViewListModel.getData()) {
            RadioButton radioButton = new RadioButton(context);
            radioButton.setText(defaultViewOption.getOptionName());
            radioButton.setTextColor(ContextCompat.getColor(context, R.color.white));
            radioButton.setButtonDrawable(ContextCompat.getDrawable(context, R.drawable.default_view_option_selector));
            radioButton.setId(this.defaultViewListModel.getData().indexOf(defaultViewOption));
            RadioGroup.LayoutParams params = new RadioGroup.LayoutParams(RadioGroup.LayoutParams.WRAP_CONTENT, RadioGroup.LayoutParams.WRAP_CONTENT);
            params.setMargins(UIUtils.dpToPx(0), UIUtils.dpToPx(14), 0, UIUtils.dpToPx(9));
            radioButton.setPadding(UIUtils.dpToPx(17), UIUtils.dpToPx(0), 0, UIUtils.dpToPx(0));
            // The custom option's button has no text, so the field acts as its label. Its index is
            // stored as the field's tag for the focus listener to check.
            if (defaultViewOption.getOptionValue().equalsIgnoreCase("custom")) {
                custom_et.setTag(this.defaultViewListModel.getData().indexOf(defaultViewOption));
                radioButton.setText("");
            }
            // In settings mode the option whose id matches the saved default is checked. The field
            // is pre-filled with "@name" for users and groups, or with the raw saved value for
            // hashtags. Outside settings mode the option flagged as default is checked instead.
            if (isFromSettings && defaultViewOption.getOptionId().equals(ConvoInstanceFactory.getInstance().getAppSessionManager().getLoginData().default_view.getOption_id())) {

                DefaultViewLoginModel defaultViewLoginModel = ConvoInstanceFactory.getInstance().getAppSessionManager().getLoginData().getDefault_view();
                if (!"hashtag".equalsIgnoreCase(defaultViewLoginModel.getCustom_value_type())) {

                    custom_et.setText("@" + defaultViewLoginModel.getCustom_value_name());
                    custom_et.setSelection(custom_et.getText().length());
                } else {
                    custom_et.setText(defaultViewLoginModel.getCustom_value());
                    custom_et.setSelection(custom_et.getText().length());
                }
                radioButton.setChecked(true);
            } else {
                if ((defaultViewOption.getIsDefault() == 1) && !isFromSettings)
                    radioButton.setChecked(true);

            }
            // The "(Default)" suffix depends only on the flag, so in settings mode it may mark a
            // different option from the checked one.
            if ((defaultViewOption.getIsDefault() == 1))
                radioButton.setText(defaultViewOption.getOptionName() + " (Default)");
            radioButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, ConvoMain.context.getResources().getDimension(R.dimen._14ssp));
            radioButton.setTypeface(FontsUtil.getTypeFace(context, 1));
            // When an already-checked button is added, the `RadioGroup` records it and calls its
            // change listener, which sets `datum` without any tap.
            radioGroup.addView(radioButton, params);

        }

    }

    /**
     * Passes the result on to the outer callback, if one is set. Any exception it throws is caught
     * and printed.
     */
    @Override
    public void onDefaultViewImplementedSuccess(DefaultViewRequestModel defaultViewRequestModel) {
        Log.d("DefaultView", "onDefaultViewImplementedSuccess: ");
        try {
            if (defaultViewCallback != null)
                defaultViewCallback.onDefaultViewImplementedSuccess(defaultViewRequestModel);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Passes the failure on to the outer callback, if one is set. Unlike the success path, its
     * exceptions are not caught here.
     */
    @Override
    public void OnDefaultViewImplementedFailed(DefaultViewRequestModel defaultViewRequestModel) {
        Log.d("DefaultView", "onDefaultViewImplementedSuccess: ");
        if (defaultViewCallback != null)
            defaultViewCallback.OnDefaultViewImplementedFailed(defaultViewRequestModel);
    }

    /**
     * Load errors are ignored, so the progress bar stays visible and the button stays hidden.
     */
    @Override
    public void onTrendsLoadError(DefaultViewCallback defaultViewCallback, DefaultViewListModel defaultViewListModel) {

    }


    /**
     * Rebuilds the three recipient lists from `shareBaseManager`, which must already be set in
     * `onViewCreated`.
     */
    public void updateReciepientsData() {
        shareBaseList = shareBaseManager.loadBaseSearchPostableDefaultVIew();
        shareBaseListWithRecentsAtTop = shareBaseManager.loadBaseSearchWithRecentDefaultView(shareBaseList, true);
        shareBaseListWithoutImportedContacts = new ArrayList<>(shareBaseListWithRecentsAtTop);
    }


    /**
     * Acts only while the custom option is checked. The parameter hides the field: the settings
     * check reads the field, and the rest reads the parameter. Every caller here passes the field
     * itself.
     */
    public void enableDisableStartedBtnOnCustomOption(MultiAutoCompleteTextView custom_et) {

        if (custom_option_selected) {
            // In settings mode, text that still names the saved choice locks the field and leaves
            // the button unchanged. For example, if the saved name is "Ann", the field text "@ann"
            // becomes "ann" and matches, ignoring case.
            if (isFromSettings) {
                DefaultViewLoginModel defaultViewLoginModel = ConvoInstanceFactory.getInstance().getAppSessionManager().getLoginData().getDefault_view();
                String selectedOption = this.custom_et.getText().toString();
                String optionUsername = selectedOption.startsWith("@") ? selectedOption.substring(1, this.custom_et.getText().length()) : selectedOption;
                if (defaultViewLoginModel != null && defaultViewLoginModel.getCustom_value_name() != null && defaultViewLoginModel.getCustom_value_name().equalsIgnoreCase(optionUsername)) {
                    custom_layout.setEnabled(false);
                    return;
                }
            }
            // The button is enabled for trimmed "#" text longer than one character, or when
            // something is selected. For example, "#" alone disables it, while "#a" enables it.
            if ((custom_et.getText().toString().trim().startsWith("#") && (custom_et.getText().length() > 1)) || (selectedToList.size() > 0)) {
                get_started_btn.setEnabled(true);
                get_started_btn.setAlpha(1);
            } else {
                get_started_btn.setEnabled(false);
                get_started_btn.setAlpha(0.5f);
            }

        }
    }

    public boolean isFromSettings() {
        return isFromSettings;
    }

    /**
     * Must be called before the view is created, since `onViewCreated` reads this flag.
     */
    public void setFromSettings(boolean fromSettings) {
        isFromSettings = fromSettings;
    }


    /**
     * Reaches the hidden `TextView` cursor fields by reflection, and stores two copies of the
     * cursor drawable tinted with `color`. Any failure, such as a field that does not exist, is
     * swallowed and leaves the default cursor.
     */
    public void setCursorDrawableColor(EditText editText, int color) {
        try {
            Field fCursorDrawableRes = TextView.class.getDeclaredField("mCursorDrawableRes");
            fCursorDrawableRes.setAccessible(true);
            int mCursorDrawableRes = fCursorDrawableRes.getInt(editText);
            Field fEditor = TextView.class.getDeclaredField("mEditor");
            fEditor.setAccessible(true);
            Object editor = fEditor.get(editText);
            Field fCursorDrawable = editor.getClass().getDeclaredField("mCursorDrawable");
            fCursorDrawable.setAccessible(true);
            Drawable[] drawables = new Drawable[2];
            Resources res = ConvoMain.context.getResources();
            drawables[0] = res.getDrawable(mCursorDrawableRes);
            drawables[1] = res.getDrawable(mCursorDrawableRes);
            drawables[0].setColorFilter(color, PorterDuff.Mode.SRC_IN);
            drawables[1].setColorFilter(color, PorterDuff.Mode.SRC_IN);
            fCursorDrawable.set(editor, drawables);
        } catch (Throwable ignored) {
        }
    }


    /**
     * In settings mode the close icon finishes the screen, and the button reads "Update".
     * Otherwise the icon is hidden.
     */
    private void settingsViewContent() {
        if (isFromSettings) {
            cross_btn.setVisibility(View.VISIBLE);
            get_started_btn.setText("Update");
            title.setText("Change your default view");
            help_text.setText("Your changes will reflect on next restart.");
            cross_btn.setOnClickListener(view -> {
                finish();
            });
        } else {
            cross_btn.setVisibility(View.GONE);
        }

    }

    /**
     * Acts only on text longer than one character that starts with '#'. It replaces the selection
     * with a `TagResponseObject` holding the full field text. Locking the field and re-checking
     * the button wait 200 ms, after the keyboard has been hidden.
     */
    private void addHashTag() {
        if (custom_et.getText().length() > 1 && custom_et.getText().toString().startsWith("#")) {
            selectedToList.clear();
            if (!selectedToList.contains(custom_et.getText())) {
                selectedToList.add(new TagResponseObject(custom_et.getText().toString(), 1));
            }
            SoftKeyboard.hideKeyboard();
            final Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    custom_layout.setEnabled(false);
                    custom_et.clearFocus();
                    enableDisableStartedBtnOnCustomOption(custom_et);
                }
            }, 200);
        }
    }

    /**
     * The user manager became ready, so the recipient lists and '@' suggestions are rebuilt.
     */
    @Override
    public void didReady(UserManager userManager) {
        updateReciepientsData();
        setSuggestions();
    }

    /**
     * The remaining `UserManagerCallback` methods are left empty. Only readiness and user updates
     * change this screen.
     */
    @Override
    public void loginUserUpdated(User loginUser) {

    }

    @Override
    public void userIndexDidChange(UserManager userManager, int currentProgress, int maxProgress) {

    }

    /**
     * Any added, deleted or updated users rebuild the suggestions.
     */
    @Override
    public void usersDidUpdate(UserManager userManager, List<User> added, List<User> deleted, List<User> updated, String revisionNumber) {
        updateReciepientsData();
        setSuggestions();
    }

    @Override
    public void usersInvited(UserManager userManager, int success, int failure) {

    }

    @Override
    public void importedContactsUpdated(UserManager userManager, List<Contact> newList, List<Contact> deletedList) {

    }

    @Override
    public void didReceiveUserInfo(UserManager userManager, GetUserInfoResponse getUserInfoResponse) {

    }

    @Override
    public void userInfoCallFailed(UserManager userManager, String error) {

    }

    @Override
    public void usersSyncedInDatabase(UserManager userManager, List<User> added, List<User> deleted, List<User> updated, String revisionNumber) {

    }

    @Override
    public void didReceiveCustomUserInfo(UserManager userManager, UserPfrofileModel userProfileStatusModels) {

    }

    @Override
    public void presenceDidChange(UserManager userManager, User members) {

    }

    @Override
    public void didSynchronizeUsersPresence(UserManager userManager) {

    }

    @Override
    public void didSynchronizeUsersPresenceTime(UserManager userManager, String lastSyncTime) {

    }

    @Override
    public void willSynchronizeUsersPresence(UserManager userManager) {

    }

    @Override
    public void userCustomInfoCallFailed(UserManager userManager, String error) {

    }

    @Override
    public void userManagerDidDisconnect(UserManager userManager) {

    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        // Removes the registrations added in onCreateView.
        ConvoInstanceFactory.getInstance().getUserManager().unregisterListener(this);
        if (groupManagerListener != null) {
            ConvoInstanceFactory.getInstance().getGroupManager().unregisterListener(groupManagerListener);
        }
        // Only the default-view manager is null-checked, as in `onCreateView`.
        if (ConvoInstanceFactory.getInstance().getDefaultViewManager() != null) {
            ConvoInstanceFactory.getInstance().getDefaultViewManager().unregisterCallback(this);
        }
    }
    /**
     * Swaps in a fresh '@' suggestion map. `custom_et` stays null until `onViewCreated`, and
     * manager callbacks may arrive before then, hence the check.
     */
    private void setSuggestions(){
        Map suggestions = new HashMap<>();
        suggestions.put('@',shareBaseListWithoutImportedContacts);

        if (custom_et != null) {
            custom_et.setSuggestions(suggestions);
            custom_et.notifyDataSetChanged();
        }
    }
}
