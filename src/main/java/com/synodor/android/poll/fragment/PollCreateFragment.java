/*
 * Runs a poll-creation form in one of two modes, chosen by a boolean fragment argument: a list of
 * text options or a horizontal row of image slots. In image mode, picked images are stored in
 * slots and uploaded through the NoteManager set by serNoteManager, so that setter must run before
 * any image is picked. The title, the "poll ends" switch and the "users can view results" switch
 * are shared by both modes. The end time comes from a preset duration or from a date picker
 * chained to a time picker, and is kept in dateInMiliSec. Title edits and duration taps report
 * share-button state and UI changes to the UpdateShareBtnListner given to the constructor, and
 * createRequestObject turns the form into a PollRequestModel.
 */
package com.synodor.android.poll.fragment;

import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import androidx.appcompat.widget.SwitchCompat;
import androidx.core.graphics.drawable.DrawableCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.synodor.android.ConvoMain;
import com.synodor.android.R;
import com.synodor.android.blockword.BlockWordEditText;
import com.synodor.android.listeners.FileSelectionManagerCallback;
import com.synodor.android.managers.FileSelectionManager;
import com.synodor.android.managers.NoteManager;
import com.synodor.android.model.base.ConvoResponseBase;
import com.synodor.android.model.file.File;
import com.synodor.android.poll.adapter.AddOptionsAdapter;
import com.synodor.android.poll.adapter.PollSelectImagesAdapter;
import com.synodor.android.poll.listener.OnClickTextItem;
import com.synodor.android.poll.listener.PollCreateResponseListener;
import com.synodor.android.poll.listener.RecyclerViewClickListener;
import com.synodor.android.poll.listener.UpdateShareBtnListner;
import com.synodor.android.poll.managers.PollManager;
import com.synodor.android.poll.model.ImagePollModel;
import com.synodor.android.poll.model.PollOptions;
import com.synodor.android.poll.model.PollRequestModel;
import com.synodor.android.ui.ConvoBaseFragment;
import com.synodor.android.util.Constants;
import com.synodor.android.util.Log;
import com.synodor.android.util.ResourceUtils;
import com.synodor.android.util.StylesConfig;
import com.synodor.android.util.ThemeUtil;
import com.synodor.android.util.TimeUtils;
import com.synodor.android.util.UIUtils;
import com.synodor.android.util.file.BlockWordUtil;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

public class PollCreateFragment extends ConvoBaseFragment implements View.OnClickListener,
        FileSelectionManagerCallback, RecyclerViewClickListener, OnClickTextItem, PollCreateResponseListener,
        UpdateShareBtnListner, TextWatcher {

    TextView addNewTV;
    TextView poll_end_tv;
    TextView add_member_allow_tv;
    ListView listOptions;
    DatePickerDialog datePickerDialog;
    private LinearLayout durationLL;
    private LinearLayout textLL;
    private TextView dropDownTV;
    private TextView weekTV;
    private TextView dayTV;
    private TextView monthTV;
    private TextView customTV;
    private SwitchCompat pollEndsSwitch;
    private SwitchCompat userCanViewSwitch;
    AddOptionsAdapter optionsAdapter;
    /**
     * Text options, one string per row, starting with two blank rows; a blank string marks an
     * empty row.
     */
    ArrayList<String> array = new ArrayList<>();
    View rootView;
    private NoteManager noteManager;
    RecyclerView recyclerViewOptions;
    PollSelectImagesAdapter imagesAdapter;
    /**
     * Image slots; a slot whose file is null is an empty placeholder the user can tap to pick an
     * image.
     */
    ArrayList<ImagePollModel> imagesArray = new ArrayList<>();
    private boolean isTextPoll = false;
    /**
     * Random lowercase UUID created once per fragment; each uploaded image is tagged with "pol-"
     * plus this value as both its item id and resource id.
     */
    public String poll_Item_ID = UUID.randomUUID().toString().toLowerCase();
    /**
     * Image slots grow from 3 up to 7, and text rows from 2 up to 11; the add-option click repeats
     * 11 as a literal.
     */
    private int MAX_IMAGES_ARRAY_SIZE = 7;
    private int MIN_IMAGES_ARRAY_SIZE = 3;
    private int MIN_TEXT_ARRAY_SIZE = 2;
    private int MAX_TEXT_ARRAY_SIZE = 11;
    /**
     * Shared by the custom date and time listeners: the date listener writes the day and the time
     * listener adds hour and minute, so they must run in that order on the same instance.
     */
    Calendar calendar = Calendar.getInstance();
    PollManager pollManager;
    BlockWordEditText titleET;
    /**
     * Reused across builds; createRequestObject fills it in place, and onPollCreateSuccess sets it
     * to null.
     */
    public PollRequestModel pollRequestObj = new PollRequestModel();
    int position;
    ArrayList<PollOptions> pollOptionsArray = new ArrayList<>();
    ScrollView scroll_view;
    /**
     * End time in epoch milliseconds; 0 goes with the "NEVER" label and the switch turned off.
     */
    long dateInMiliSec;
    /**
     * Day text in "MMMM dd" form, set by setCurrentDateTime and joined with the picked time in
     * timeSetListener.
     */
    String date;


    public PollCreateFragment() {

    }

    /**
     * The listener stored here is called without a null check in several handlers and in
     * createRequestObject, so those paths need this constructor.
     */
    public PollCreateFragment(UpdateShareBtnListner updateShareBtnListner) {
        this.updateShareBtnListner = updateShareBtnListner;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        rootView = inflater.inflate(R.layout.poll_create_layout, container, false);

        // Without arguments, isTextPoll stays false and the form opens in image mode.
        if (getArguments() != null) {
            isTextPoll = getArguments().getBoolean(Constants.isTextPoll);
        }

        calendar = Calendar.getInstance();
        // The fragment passes itself as the PollCreateResponseListener, so create results come
        // back to onPollCreateSuccess and onPollCreateFailed.
        pollManager = new PollManager(getActivity(), this);
        addNewTV = rootView.findViewById(R.id.addnewTV);
        poll_end_tv = rootView.findViewById(R.id.poll_end_tv);
        add_member_allow_tv = rootView.findViewById(R.id.add_member_allow_tv);
        listOptions = rootView.findViewById(R.id.listOptions);
        durationLL = rootView.findViewById(R.id.durationLL);
        textLL = rootView.findViewById(R.id.textLL);
        dropDownTV = rootView.findViewById(R.id.dropDownTV);
        weekTV = rootView.findViewById(R.id.weekTV);
        dayTV = rootView.findViewById(R.id.dayTV);
        monthTV = rootView.findViewById(R.id.monthTV);
        customTV = rootView.findViewById(R.id.customTV);
        pollEndsSwitch = rootView.findViewById(R.id.pollEndsSwitch);
        userCanViewSwitch = rootView.findViewById(R.id.userCanViewSwitch);
        titleET = rootView.findViewById(R.id.titleET);
        titleET.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_SENTENCES);
        ThemeUtil.setCursorColor(getActivity(), titleET);
        addNewTV.setTextColor(ThemeUtil.getTextColor(getActivity()));
        // Each title edit runs onTextChanged, which re-checks whether the share button may be
        // enabled.
        titleET.addTextChangedListener(this);

        // Only one of the two models is set up, so only one of optionsAdapter or imagesAdapter is
        // non-null and the mode checks in other methods must match isTextPoll.
        if (isTextPoll) {
            initTextPoll();
        } else {
            initImagePoll();
        }
        titleET.requestFocus();
        addNewTV.setOnClickListener(this);
        dropDownTV.setOnClickListener(this);
        weekTV.setOnClickListener(this);
        dayTV.setOnClickListener(this);
        monthTV.setOnClickListener(this);
        customTV.setOnClickListener(this);

        // A negative attribute matches the unchecked state, so index 0 of each colour array is
        // used when a switch is off and index 1 when it is on.
        int[][] states = new int[][]{
                new int[]{-android.R.attr.state_checked}, // unchecked
                new int[]{android.R.attr.state_checked}  // checked
        };

        int[] thumbColors = new int[]{
                Color.WHITE, // unchecked
                Color.WHITE // checked
        };

        int[] trackColors = new int[]{
                Color.GRAY, // unchecked
                ThemeUtil.getTextColor(getContext()) // checked
        };
        // Both switches get white thumbs, with a gray track when off and the theme's text colour
        // when on.
        DrawableCompat.setTintList(DrawableCompat.wrap(pollEndsSwitch.getThumbDrawable()), new ColorStateList(states, thumbColors));
        DrawableCompat.setTintList(DrawableCompat.wrap(pollEndsSwitch.getTrackDrawable()), new ColorStateList(states, trackColors));
        DrawableCompat.setTintList(DrawableCompat.wrap(userCanViewSwitch.getThumbDrawable()), new ColorStateList(states, thumbColors));
        DrawableCompat.setTintList(DrawableCompat.wrap(userCanViewSwitch.getTrackDrawable()), new ColorStateList(states, trackColors));
        // Returning false leaves the touch unconsumed, so the tapped option inside the panel still
        // gets its click, and the panel is hidden shortly afterwards.
        durationLL.setOnTouchListener((view, motionEvent) -> {
            onClickDuration();
            return false;
        });
        applyStyles();
        // Pairs the "NEVER" label with a zero end time before the switch listener is attached.
        dropDownTV.setText("NEVER");
        dateInMiliSec = 0;
        // Turning the switch on defaults to the week preset (7 days, the same as tapping weekTV),
        // and turning it off goes back to "NEVER" and 0; the panel is hidden either way.
        pollEndsSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                if (b) {
                    dropDownTV.setText(weekTV.getText());
                    durationLL.setVisibility(View.GONE);
                    dateInMiliSec = TimeUtils.getSelectedDurationMilliSecond(7);

                } else {
                    dropDownTV.setText("NEVER");
                    durationLL.setVisibility(View.GONE);
                    dateInMiliSec = 0;
                }
            }
        });
        return rootView;
    }

    private void applyStyles() {
        StylesConfig.applyRegularFont(addNewTV);
        StylesConfig.applyRegularFont(dropDownTV);
        StylesConfig.applyBodyTitleTextStyle(titleET);
        StylesConfig.applyRegularFont(customTV);
        StylesConfig.applyRegularFont(monthTV);
        StylesConfig.applyRegularFont(dayTV);
        StylesConfig.applyRegularFont(weekTV);
        StylesConfig.applyRegularFont(add_member_allow_tv);
        StylesConfig.applyRegularFont(poll_end_tv);
    }

    /**
     * Measures every row with an unspecified size and sets the list to the sum of the row heights
     * plus one divider between each pair of rows, so all rows show at full height. For example, 3
     * rows of 120 px with a 2 px divider give 3*120 + 2*2 = 364 px. Returns without changes when
     * no adapter is set.
     */
    public static void setListViewHeigh(ListView ListView) {
        ListAdapter listAdapter = ListView.getAdapter();
        if (listAdapter == null) {
            return;
        }
        int totalHeight = 0;
        for (int i = 0; i < listAdapter.getCount(); i++) {
            View listItem = listAdapter.getView(i, null, ListView);
            listItem.measure(0, 0);
            totalHeight += listItem.getMeasuredHeight();
        }
        ViewGroup.LayoutParams params = ListView.getLayoutParams();
        params.height = totalHeight + (ListView.getDividerHeight() * (listAdapter.getCount() - 1));
        ListView.setLayoutParams(params);
        ListView.requestLayout();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            case R.id.addnewTV:
                // Adds a blank row while there are fewer than 11 rows and re-measures the list
                // height; the row that brings the count to 11 also hides the add button, which
                // onRemoveTextPollItem shows again.
                if (array.size() < 11) {
                    array.add("");
                    optionsAdapter.notifyDataSetChanged();
                    setListViewHeigh(listOptions);
                    listOptions.setItemsCanFocus(true);
                } else {
                    Toast.makeText(getActivity(), "Can't add more options", Toast.LENGTH_SHORT).show();
                }
                if (array.size() == 11) {
                    addNewTV.setVisibility(View.GONE);
                }
                break;
            case R.id.dropDownTV:
                // Opening the dropdown reports onUpdateUI(false); the panel only toggles while the
                // ends switch is on, otherwise the tap changes nothing visible here.
                updateShareBtnListner.onUpdateUI(false);
                titleET.clearFocus();
                if (pollEndsSwitch.isChecked() == true) {
                    if (durationLL.getVisibility() == View.VISIBLE) {
                        durationLL.setVisibility(View.GONE);
                    } else {
                        durationLL.setVisibility(View.VISIBLE);
                    }
                }
                break;
            // Each preset shows its own label, hides the panel and stores the end time from
            // TimeUtils for 7, 1 or 30 days.
            case R.id.weekTV:
                updateShareBtnListner.onUpdateUI(true);
                dropDownTV.setText(weekTV.getText());
                durationLL.setVisibility(View.GONE);
                dateInMiliSec = TimeUtils.getSelectedDurationMilliSecond(7);
                break;
            case R.id.dayTV:
                updateShareBtnListner.onUpdateUI(true);
                dropDownTV.setText(dayTV.getText());
                durationLL.setVisibility(View.GONE);
                dateInMiliSec = TimeUtils.getSelectedDurationMilliSecond(1);
                break;
            case R.id.monthTV:
                updateShareBtnListner.onUpdateUI(true);
                dropDownTV.setText(monthTV.getText());
                durationLL.setVisibility(View.GONE);
                dateInMiliSec = TimeUtils.getSelectedDurationMilliSecond(30);
                break;
            case R.id.customTV:
                updateShareBtnListner.onUpdateUI(true);
                // A fresh calendar starts from the current moment, so the seconds and milliseconds
                // of this tap remain in the final end time because only date, hour and minute are
                // replaced later.
                calendar = Calendar.getInstance();
                Context wrapper = new ContextThemeWrapper(getContext(), R.style.poll_date_dialog_theme_style);
                // API 24 exactly gets FixedHoloDatePickerDialog with a themed context wrapper; all
                // other versions use the standard dialog with a style.
                if (Build.VERSION.SDK_INT == Build.VERSION_CODES.N) {
                    // Android N gets the fixed holo date picker
                    try {
                        DatePickerDialog datePickerDialog = new FixedHoloDatePickerDialog(wrapper, dateSetListener, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
                        // A minimum of one second before now still allows today to be picked while
                        // blocking earlier days.
                        datePickerDialog.getDatePicker().setMinDate(System.currentTimeMillis() - 1000);
                        datePickerDialog.show();
                    } catch (Fragment.InstantiationException e) {
                        e.printStackTrace();
                    }
                } else {
                    datePickerDialog = new
                            DatePickerDialog(getActivity(), R.style.poll_date_dialog_style, dateSetListener, calendar.get(Calendar.YEAR),
                            calendar.get(Calendar.MONTH),
                            calendar.get(Calendar.DAY_OF_MONTH));
                    datePickerDialog.getDatePicker().setMinDate(System.currentTimeMillis() - 1000);
                    datePickerDialog.show();
                }
                durationLL.setVisibility(View.GONE);
                break;

        }
    }


    /**
     * After the day is written into the shared calendar and its label captured, a 24-hour time
     * picker opens at the calendar's current hour and minute, so the end time is always picked in
     * two steps.
     */
    DatePickerDialog.OnDateSetListener dateSetListener = new DatePickerDialog.OnDateSetListener() {
        @Override
        public void onDateSet(DatePicker view, int year,
                              int monthOfYear, int dayOfMonth) {
            calendar.set(Calendar.YEAR, year);
            calendar.set(Calendar.MONTH, monthOfYear);
            calendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
            setCurrentDateTime();
            new TimePickerDialog(getContext(), R.style.poll_date_dialog_style, timeSetListener, calendar
                    .get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE), true).show();
        }
    };

    TimePickerDialog.OnTimeSetListener timeSetListener = new TimePickerDialog.OnTimeSetListener() {

        @Override

        public void onTimeSet(TimePicker view, int hourOfDay,
                              int minute) {
            calendar.set(Calendar.HOUR_OF_DAY, hourOfDay);
            calendar.set(Calendar.MINUTE, minute);
            // The "kk" pattern gives hours 1 to 24, so midnight is formatted as 24:00.
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("kk:mm", Locale.US);
            try {
                Date date1 = new SimpleDateFormat("MMMM dd kk:mm", Locale.US).parse(date + " " + simpleDateFormat.format(calendar.getTime()));
                if (date1.after(new Date())) {
                    Toast.makeText(getActivity(), "Please select valid date!", Toast.LENGTH_SHORT).show();
                } else {
                    Calendar c = Calendar.getInstance();
                    // Both instants are cut to whole minutes since the epoch, so a time in the
                    // current minute is rejected. For example, at 10:05:40 picking 10:05 gives
                    // equal minutes and shows the toast, while 10:06 is accepted.
                    long minute1 = TimeUnit.MILLISECONDS.toMinutes(c.getTimeInMillis());
                    long minute2 = TimeUnit.MILLISECONDS.toMinutes(calendar.getTimeInMillis());
                    if (minute1 >= minute2) {
                        Toast.makeText(getActivity(), "Select time greater than current time", Toast.LENGTH_SHORT).show();
                    } else {
                        // Only an accepted time updates the label and dateInMiliSec; a rejected
                        // one keeps the previous end time.
                        dropDownTV.setText(date + ", " + simpleDateFormat.format(calendar.getTime()));
                        dateInMiliSec = calendar.getTimeInMillis();
                    }
                }
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }
    };

    @Override
    public void onFileSelected(File file) {

        // The generated sub-resource id is reused later by createRequestObject as this option's
        // id.
        file.setSub_resource_id(UIUtils.generateUniqueId());
        file.setSub_resource_type(101);
        Log.d("fileFormat", "" + file.getFormat());
        ImagePollModel imagePollModel = new ImagePollModel();
        int i = 0;
        // Only these three MIME formats are accepted, compared ignoring case; any other file shows
        // a toast and is not uploaded.
        if (file.getFormat().equalsIgnoreCase("image/jpeg") || file.getFormat().equalsIgnoreCase("image/jpg") || file.getFormat().equalsIgnoreCase("image/png")) {
            // Put the file into the first empty slot; stays at 0 when there is none
            for (int slot = 0; slot < imagesArray.size(); slot++) {
                if (imagesArray.get(slot).getFile() == null) {
                    imagePollModel.setFile(file);
                    // The new model keeps any title already typed into the empty slot and uses ""
                    // when there is none.
                    if (imagesArray.get(slot).getTitle() != null) {
                        imagePollModel.setTitle(imagesArray.get(slot).getTitle());
                    } else {
                        imagePollModel.setTitle("");
                    }
                    imagesArray.set(slot, imagePollModel);
                    // Filling slot index 2 through 5 appends a new empty slot, so a free slot
                    // stays available until there are 7. For example, filling the third of the
                    // three starting slots (index 2) adds a fourth; filling index 6 adds nothing.
                    if (slot >= (MIN_IMAGES_ARRAY_SIZE - 1) && slot < (MAX_IMAGES_ARRAY_SIZE - 1)) {
                        imagesArray.add(new ImagePollModel());
                        imagesAdapter.notifyItemInserted(imagesArray.size() - 1);
                    }
                    i = slot;
                    break;
                }
            }
            imagesAdapter.notifyItemChanged(i);
            // The slot holds this same File object, so the ids set here also apply to the option
            // built later from the slot.
            file.setItemId("pol-" + poll_Item_ID);
            file.setResourceId("pol-" + poll_Item_ID);
            file.setAppInstanceId(Integer.parseInt(ResourceUtils.TYPE_TEXT_POLL));
            // The upload is started here with the NoteManager given to serNoteManager; nothing
            // else in this method waits for its result.
            noteManager.uploadFile(file);
        } else {
            Toast.makeText(getActivity(), "Please upload valid image files e.g. jpg, jpeg, png.", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onSelectionDialogShown() {
    }

    @Override
    public void onSelectionDialogDismissed() {
    }

    @Override
    public void onFileUpdated(File file) {
    }

    @Override
    public void onFilesLimitReached() {
    }

    @Override
    public void onFileSelectionDismissed() {
    }

    @Override
    public void onClickRecyclerItem(int position) {
        // Opens the file picker with this fragment as callback, so the chosen file comes back
        // through onFileSelected; the size guard only shows a toast when there are more than 7
        // slots.
        this.position = position;
        if (imagesArray.size() > MAX_IMAGES_ARRAY_SIZE) {
            Toast.makeText(getActivity(), "Can't add more images!", Toast.LENGTH_SHORT).show();
        } else {
            FileSelectionManager.getInstance(getActivity()).pickFile(PollCreateFragment.this, false, true);
        }
    }

    @Override
    public void onImageRemove(int position) {
        // After removal, the list is topped up so at least 3 slots remain and the last slot is
        // empty. For example, removing B from [A, B, C, empty] leaves [A, C, empty] and adds
        // nothing.
        this.imagesArray.remove(position);
        if (this.imagesArray.size() < MIN_IMAGES_ARRAY_SIZE) {
            this.imagesArray.add(new ImagePollModel());
        } else {
            if (this.imagesArray.get(imagesArray.size() - 1).getFile() != null) {
                this.imagesArray.add(new ImagePollModel());
            }
        }
        this.imagesAdapter.notifyDataSetChanged();
    }

    private void initImagePoll() {
        recyclerViewOptions = rootView.findViewById(R.id.recyclerviewOptions);
        recyclerViewOptions.setVisibility(View.VISIBLE);
        textLL.setVisibility(View.GONE);
        // Image slots scroll horizontally and start as three empty placeholders.
        recyclerViewOptions.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false));
        for (int i = 0; i < MIN_IMAGES_ARRAY_SIZE; i++) {
            imagesArray.add(new ImagePollModel());
        }
        // This fragment is passed to the adapter for both listener arguments.
        imagesAdapter = new PollSelectImagesAdapter(getActivity(), imagesArray, this, this);
        recyclerViewOptions.setAdapter(imagesAdapter);
    }

    private void initTextPoll() {
        textLL.setVisibility(View.VISIBLE);
        // Text mode starts with two blank rows, the minimum that onRemoveTextPollItem keeps.
        for (int i = 0; i < MIN_TEXT_ARRAY_SIZE; i++) {
            array.add("");
        }
        optionsAdapter = new AddOptionsAdapter(getActivity(), array, this, this);
        listOptions.setAdapter(optionsAdapter);
        PollCreateFragment.setListViewHeigh(listOptions);
    }

    @Override
    public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

    }

    @Override
    public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
        // The current title goes to the active adapter before readiness is checked; without a
        // listener, the loop only sends nothing.
        if (isTextPoll) {
            optionsAdapter.setTitleText(charSequence + "");
            // Only the first two options are checked, and the loop stops at the first failure, so
            // both of the first two options need text.
            for (int j = 0; j < array.size() && j < 2; j++) {
                if (updateShareBtnListner != null) {
                    // Within a pass, the button can be switched on for the first option and then
                    // off again for the second, so the last call sent is the one that counts.
                    if (array.get(j).equals(null) || array.get(j).equalsIgnoreCase("") || charSequence == null || charSequence.toString().trim().equalsIgnoreCase("")) {
                        updateShareBtnListner.onUpdateShareBtn(false);
                        break;
                    } else {
                        updateShareBtnListner.onUpdateShareBtn(true);
                    }
                }
            }
        } else {
            imagesAdapter.setTitleText(charSequence.toString());
            // Like the text branch, this loop stops at the first failure, so both of the first
            // two slots need a file.
            for (int j = 0; j < imagesArray.size() && j < 2; j++) {
                if (updateShareBtnListner != null) {
                    if (charSequence == null || charSequence.toString().trim().equalsIgnoreCase("") || imagesArray.get(j).getFile() == null) {
                        updateShareBtnListner.onUpdateShareBtn(false);
                        break;
                    } else {
                        updateShareBtnListner.onUpdateShareBtn(true);
                    }
                }
            }
        }
    }

    @Override
    public void afterTextChanged(Editable editable) {

    }

    @Override
    public void onRemoveTextPollItem(int position) {
        // At two rows or fewer, the row is blanked instead of removed, so the list never drops
        // below two rows.
        if (array.size() <= MIN_TEXT_ARRAY_SIZE) {
            array.set(position, "");
        } else {
            array.remove(position);
        }
        // Once below 11 rows, the add button is shown again, undoing the hide in onClick; the list
        // height is then re-measured for the new row count.
        if (array.size() < MAX_TEXT_ARRAY_SIZE) {
            addNewTV.setVisibility(View.VISIBLE);
        }
        optionsAdapter.notifyDataSetChanged();
        PollCreateFragment.setListViewHeigh(listOptions);
    }

    /**
     * Lets the host close the duration panel from outside the fragment.
     */
    public void onCloseDropDown() {
        durationLL.setVisibility(View.GONE);
    }

    private void onClickDuration() {
        // The hide is posted 250 ms later on a Handler for the calling thread's looper instead of
        // running during the touch.
        new Handler().postDelayed(() -> durationLL.setVisibility(View.GONE), 250);
    }

    public void setCurrentDateTime() {
        // Gives the full month name and two-digit day in the US locale, with no year;
        // timeSetListener appends the time to this text.
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("MMMM dd", Locale.US);
        date = simpleDateFormat.format(calendar.getTime());
    }

    /**
     * Builds the poll create request from the form.
     *
     * @return the request, or null when the options or the title are missing
     */

    public PollRequestModel createRequestObject() {
        // The options list is a field shared across calls, so it is emptied first to avoid keeping
        // options from an earlier build.
        pollOptionsArray.clear();
        if (isTextPoll) {
            pollRequestObj.setType("text");
            for (int j = 0; j < array.size(); j++) {
                String optionText = array.get(j) + " ";
                // Each option text is passed through the block-word filter and trimmed, and the
                // cleaned text is written back into the row list.
                optionText=BlockWordUtil.comapreWithBlockListAndGetClean(optionText).trim();
                array.set(j, optionText);
                if (array.get(j) != null && !array.get(j).trim().equals("")) {
                    PollOptions pollOptions = new PollOptions();
                    pollOptions.setText(array.get(j));
                    pollOptions.setOption_id(UIUtils.generateUniqueId());
                    pollOptionsArray.add(pollOptions);
                }
            }
            // Text polls need at least two options that are still non-blank after filtering;
            // otherwise the share button is disabled and null is returned.
            if (pollOptionsArray.size() < 2) {
                updateShareBtnListner.onUpdateShareBtn(false);
                return null;
            } else {
                pollRequestObj.setOptions(pollOptionsArray);
            }
        } else {
            imagesAdapter.notifyDataSetChanged();
            // Only filled slots become options, and each untitled one is named "Option n", where n
            // counts filled slots only. For example, slots [A untitled, B "Cat", empty] give
            // "Option 1" and "Cat".
            int count = 1;
            for (ImagePollModel imagePollModel : imagesArray) {
                String optionText =imagePollModel.getTitle() + " ";
                optionText=BlockWordUtil.comapreWithBlockListAndGetClean(optionText).trim();
                imagePollModel.setTitle(optionText);
                if (imagePollModel.getFile() != null) {

                    PollOptions pollOptions = new PollOptions();
                    pollOptions.setText("" + imagePollModel.getTitle().trim());
                    pollOptions.setFile(imagePollModel.getFile());
                    // The option id reuses the file's sub-resource id set in onFileSelected, and a
                    // new id is generated only when that id is null.
                    if(imagePollModel.getFile().getSub_resource_id()!=null) {
                        pollOptions.setOption_id(imagePollModel.getFile().getSub_resource_id());
                    }
                    else {
                        pollOptions.setOption_id(UIUtils.generateUniqueId());
                    }
                    if (pollOptions.getText().equalsIgnoreCase("")) {
                        pollOptions.setText("Option " + count);
                    }
                    count++;
                    pollOptionsArray.add(pollOptions);
                }
            }
            // The image branch sets the options without a minimum count check.
            pollRequestObj.setOptions(pollOptionsArray);
            pollRequestObj.setType("image");
        }
        String optionText =titleET.getText()+" ";
        // The title goes through the same filter; if it is empty afterwards, the field is cleared,
        // the share button is disabled and null is returned.
        optionText=BlockWordUtil.comapreWithBlockListAndGetClean(optionText).trim();
        pollRequestObj.setTitle(optionText);
        if (pollRequestObj.getTitle().isEmpty()) {
            updateShareBtnListner.onUpdateShareBtn(false);
            titleET.setText("");
            return null;
        }
        // Each switch maps to 1 when checked and 0 when not.
        if (userCanViewSwitch.isChecked()) {
            pollRequestObj.setCanUserViewResult(1);
        } else {
            pollRequestObj.setCanUserViewResult(0);
        }
        if (pollEndsSwitch.isChecked()) {
            pollRequestObj.setPollCanEnd(1);
            // The end time is sent as a decimal string of epoch milliseconds and is cleared to
            // null when the poll does not end.
            pollRequestObj.setEndDate(dateInMiliSec + "");
        } else {
            pollRequestObj.setPollCanEnd(0);
            pollRequestObj.setEndDate(null);
        }
        return pollRequestObj;
    }

    public void sendCreateRequest() {
        // Checks the form and shows a toast for the first problem found: an empty title (raw
        // length, so spaces count as text), or a blank entry among the first two text rows or the
        // first two image slots.
        if (titleET.getText().length() <= 0) {
            Toast.makeText(getActivity(), "Please enter question!", Toast.LENGTH_SHORT).show();
        } else if (isTextPoll) {
            for (int j = 0; j < array.size() && j < 2; j++) {
                if (array.get(j).trim().equalsIgnoreCase("")) {
                    Toast.makeText(getActivity(), "Please enter atleast two options", Toast.LENGTH_SHORT).show();
                    return;
                }
            }
        } else {
            for (int j = 0; j < imagesArray.size() && j < 2; j++) {
                if (imagesArray.get(j).getFile() == null) {
                    Toast.makeText(getActivity(), "Please enter atleast two image options", Toast.LENGTH_SHORT).show();
                    return;
                }
            }
        }
    }

    /**
     * Must be called before an image is picked, because onFileSelected uploads through this
     * manager.
     */
    public void serNoteManager(NoteManager noteManager) {
        this.noteManager = noteManager;
    }

    @Override
    public void onPollCreateSuccess(ConvoResponseBase convoResponseBase) {
        // Drops the built request after a successful create.
        pollRequestObj = null;
    }

    @Override
    public void onPollCreateFailed(String message) {
    }

    /**
     * Stored for callers through the getter and setter below; nothing else here reads it.
     */
    private ConvoMain.Tab openedFromTab = null;


    public ConvoMain.Tab getOpenedFromTab() {
        return openedFromTab;
    }

    public void setOpenedFromTab(ConvoMain.Tab openedFromTab) {
        this.openedFromTab = openedFromTab;
    }

    private UpdateShareBtnListner updateShareBtnListner;

    /**
     * Calls that reach the fragment through this interface are passed on unchanged to the listener
     * given to the constructor.
     */
    @Override
    public void onUpdateShareBtn(boolean isEnable) {
        updateShareBtnListner.onUpdateShareBtn(isEnable);
    }

    @Override
    public void onUpdateUI(boolean isVisible) {
        updateShareBtnListner.onUpdateUI(isVisible);
    }
}
