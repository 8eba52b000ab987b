/*
 * Lets the user compose a custom stamp: the text field supplies the title, the date and time
 * switches choose the subtitle, and the color picker sets the text color. Each edit rebuilds the
 * current StampPickerItem from that title and subtitle, the size of the previous item and the
 * color held by one shared StampAnnotation, then redraws the preview from that annotation. No
 * stamp is built until setCustomStamp supplies a starting item and creates the annotation; before
 * that, text edits, color picks and switch changes leave the stamp state untouched. The accept
 * button is shown only while the trimmed text is non-empty, and a click hands the current item to
 * the listener.
 */
package com.pspdfkit.framework;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.pspdfkit.R;
import com.pspdfkit.annotations.StampAnnotation;
import com.pspdfkit.annotations.stamps.PredefinedStampType;
import com.pspdfkit.annotations.stamps.StampPickerItem;
import com.pspdfkit.framework.utilities.AnnotationUtils;
import com.pspdfkit.framework.utilities.ColorStringUtils;
import com.pspdfkit.framework.utilities.DateFormatUtils;
import com.pspdfkit.framework.utilities.DimensionUtils;
import com.pspdfkit.framework.utilities.KeyboardUtils;
import com.pspdfkit.framework.utilities.ThemeUtils;

import io.reactivex.Completable;
import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.android.schedulers.AndroidSchedulers;

import java.util.concurrent.TimeUnit;

/**
 * View for creating custom stamps.
 */
public final class CustomStampCreator extends RelativeLayout {

    /**
     * Optional receiver of accepted stamps; with no listener, accept clicks do nothing.
     */
    @Nullable private OnStampCreatedListener listener;
    @Nullable private FloatingActionButton acceptButton;

    /**
     * Item shown in the preview. It is null until setCustomStamp and is replaced by a new instance
     * on every title, subtitle or color change.
     */
    @Nullable private StampPickerItem customStamp;
    /**
     * Annotation behind the preview and holder of the picked color. createPreviewDrawable creates
     * it from customStamp and reuses it on later calls unless asked to create a new one.
     */
    @Nullable private StampAnnotation stampAnnotation;

    private EditText textInput;
    private ImageView previewImage;
    private ColorPickerView colorPicker;
    private Switch dateSwitch;
    private Switch timeSwitch;

    /**
     * Kept so applyBackground can apply it again, either as a flat fill or as a rounded
     * background.
     */
    private int backgroundColor;

    public CustomStampCreator(@NonNull Context context, @Nullable OnStampCreatedListener listener) {
        super(context);
        this.listener = listener;

        // The shared StampPicker style supplies every color and the accept icon; each attribute
        // falls back to the default given beside it.
        final TypedArray styledAttributes = StampPickerLayout.obtainStyledAttributes(getContext());
        int defaultTextColor = ContextCompat.getColor(getContext(), R.color.pspdf__color_gray_dark);
        int defaultHintColor = ContextCompat.getColor(getContext(), R.color.pspdf__color_gray);

        // Get style attributes or use defaults.
        this.backgroundColor = styledAttributes.getColor(R.styleable.pspdf__StampPicker_pspdf__backgroundColor, Color.WHITE);
        int textColor = styledAttributes.getColor(R.styleable.pspdf__StampPicker_pspdf__textColor, defaultTextColor);
        int hintColor = styledAttributes.getColor(R.styleable.pspdf__StampPicker_pspdf__hintColor, defaultHintColor);
        int acceptIconColor = styledAttributes.getColor(R.styleable.pspdf__StampPicker_pspdf__acceptCustomStampIconColor,
                Color.WHITE);
        int acceptIconBackgroundColor = styledAttributes.getColor(
                R.styleable.pspdf__StampPicker_pspdf__acceptCustomStampIconBackgroundColor,
                ThemeUtils.getThemeColor(getContext(), R.attr.colorAccent));
        // Always tint to override any tint given on the attribute.
        Drawable acceptIconToTint = DimensionUtils.getDrawable(getContext(),
                styledAttributes.getResourceId(R.styleable.pspdf__StampPicker_pspdf__acceptCustomStampIcon,
                        R.drawable.pspdf__ic_done));
        // If the icon resource from the attribute can't be loaded, the default done icon is tinted
        // with the same color instead.
        if (acceptIconToTint == null) {
            // Use default done icon.
            acceptIconToTint = DimensionUtils.getTintedDrawable(getContext(), R.drawable.pspdf__ic_done, acceptIconColor);
        } else {
            acceptIconToTint = DimensionUtils.tintDrawable(acceptIconToTint, acceptIconColor);
        }
        // Released once every attribute is read; styledAttributes must not be read after this.
        styledAttributes.recycle();

        setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        setBackgroundColor(backgroundColor);

        LayoutInflater.from(getContext()).inflate(R.layout.pspdf__custom_stamp_creator_layout, this, true);
        previewImage = findViewById(R.id.pspdf__custom_stamp_creator_dialog_image);
        textInput = findViewById(R.id.pspdf__custom_stamp_creator_dialog_text);
        // Input is capped at 40 characters and must also pass the ColorStringUtils filter.
        textInput.setFilters(new InputFilter[] {
                new InputFilter.LengthFilter(40), ColorStringUtils.createInputFilter() });
        textInput.setOnEditorActionListener(this::onEditorAction);
        // Each text change first reaches onTextCommitted, which rebuilds the stamp title right
        // away. It then passes a 200 ms debounce before onTextChanged toggles the accept button,
        // so typing "abc" quickly redraws the preview three times but updates the button once.
        Observable.<String>create(emitter -> observeTextChanges(textInput, emitter))
                .observeOn(AndroidSchedulers.mainThread())
                .doOnNext(this::onTextCommitted)
                .debounce(200, TimeUnit.MILLISECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::onTextChanged);

        textInput.setTextColor(textColor);
        textInput.setHintTextColor(hintColor);

        // Container holding the text input and the color picker.
        LinearLayout linearContainer = findViewById(R.id.pspdf__custom_stamp_creator_dialog_linear_container);

        {
            // Color Picker.
            colorPicker = new ColorPickerView(getContext(), AnnotationUtils.extendedColors, false);
            colorPicker.setId(R.id.pspdf__custom_stamp_creator_dialog_color_picker);
            if (customStamp != null && customStamp.getTextColor() != null) {
                colorPicker.setSelectedColor(customStamp.getTextColor());
            }
            colorPicker.setShowSelectionIndicator(true);
            // onColorPicked ignores picks until the annotation exists.
            colorPicker.setOnColorPickedListener(this::onColorPicked);

            final LinearLayout.LayoutParams layoutParams =
                    new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            final int margin = DimensionUtils.dpToPx(getContext(), 16);
            layoutParams.setMargins(margin, margin, margin, 0);
            colorPicker.setLayoutParams(layoutParams);
            // Insert as the second child of the container.
            linearContainer.addView(colorPicker, 1);

            // Extra bottom padding on devices before Lollipop.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                linearContainer.setPadding(0, 0, 0, DimensionUtils.dpToPx(getContext(), 108));
            }
        }

        // Date switch.
        {
            this.dateSwitch = findViewById(R.id.pspdf__custom_stamp_creator_dialog_color_date_switch);
            // Default date switch to true.
            dateSwitch.setChecked(true);
            // Toggling the switch recomputes the subtitle through refreshPreview, which also does
            // nothing before setCustomStamp.
            dateSwitch.setOnCheckedChangeListener(this::onDateSwitchChanged);
            setSwitchTextColor(dateSwitch, textColor);
        }

        // Time switch.
        {
            this.timeSwitch = findViewById(R.id.pspdf__custom_stamp_creator_dialog_color_time_switch);
            // Default time switch to true.
            timeSwitch.setChecked(true);
            // Wired like the date switch. With both switches on, getDate returns the combined date
            // and time string.
            timeSwitch.setOnCheckedChangeListener(this::onTimeSwitchChanged);
            setSwitchTextColor(timeSwitch, textColor);
        }

        // Floating action button.
        {
            acceptButton = findViewById(R.id.pspdf__custom_stamp_creator_dialog_floating_button);
            acceptButton.setBackgroundTintList(ColorStateList.valueOf(acceptIconBackgroundColor));
            acceptButton.setImageDrawable(acceptIconToTint);
            acceptButton.setOnClickListener(this::onAcceptClicked);
            // Starts without animation: the button is hidden when the field's trimmed text is
            // empty.
            updateAcceptButton(textInput.getText().toString().trim(), false);
        }

        // Generate initial stamp preview.
        refreshPreview();
    }

    public interface OnStampCreatedListener {
        void onStampCreated(@NonNull StampPickerItem stampPickerItem);
    }

    // region OnClickListeners

    private void onAcceptClicked(final View view) {
        // Accepts only when a listener exists and the current item has a non-empty title.
        if (listener != null && customStamp != null && !TextUtils.isEmpty(customStamp.getTitle())) {
            listener.onStampCreated(customStamp.mutate());
        }
    }

    private void onDateSwitchChanged(final CompoundButton compoundButton, final boolean isChecked) {
        refreshPreview();
    }

    private void onTimeSwitchChanged(final CompoundButton compoundButton, final boolean isChecked) {
        refreshPreview();
    }

    /**
     * The color is written onto the shared annotation first, because buildStampItem reads the text
     * color back from it. The title comes from the trimmed field text, and the subtitle is kept.
     */
    private void onColorPicked(ColorPickerView colorPickerView, int color) {
        if (stampAnnotation == null) {
            return;
        }
        stampAnnotation.setColor(color);

        String title = textInput.getText().toString().trim();
        String subtitle = customStamp.getSubtitle();
        setTitleAndSubtitle(title, subtitle);
    }

    /**
     * Returning true consumes every editor action, so the IME action only hides the keyboard and
     * drops focus.
     */
    private boolean onEditorAction(final TextView v, final int actionId, final KeyEvent event) {
        // Hide the keyboard on any editor action.
        KeyboardUtils.hideKeyboard(textInput);
        textInput.clearFocus();
        return true;
    }

    /**
     * Runs for every text change before the debounce. A null customStamp means setCustomStamp
     * hasn't run yet, so the text is ignored.
     */
    private void onTextCommitted(String text) throws Exception {
        if (customStamp != null) {
            setTitleAndSubtitle(text.trim(), customStamp.getSubtitle());
        }
    }

    private void onTextChanged(String text) throws Exception {
        updateAcceptButton(text.trim(), true);
    }

    /**
     * Emits the whole current text, not only the change, after every edit, including edits made
     * through setText.
     */
    private void observeTextChanges(EditText editText, ObservableEmitter<? super String> observableEmitter) throws Exception {
        editText.addTextChangedListener(new SimpleTextWatcher() {
            @Override
            public void afterTextChanged(final Editable s) {
                observableEmitter.onNext(s.toString());
            }
        });
    }

    // endregion

    // region Public API

    public final void applyBackground(final boolean isFullscreen, int cornerRadiusDimension) {
        // Fullscreen gets a flat fill. Otherwise the radius array passed for the rounded
        // background holds zeros in its first four entries and cornerRadiusDimension in its last
        // four.
        if (isFullscreen) {
            setBackgroundColor(backgroundColor);
        } else {
            DimensionUtils.setRoundedBackground(this, backgroundColor, new float[] {0, 0, 0, 0, cornerRadiusDimension, cornerRadiusDimension, cornerRadiusDimension, cornerRadiusDimension});
        }
    }

    public final void focusTextInput() {
        textInput.requestFocus();
        KeyboardUtils.showKeyboard(textInput);
    }

    /**
     * Callers trim first, so input made only of spaces counts as empty and hides the button.
     */
    private void updateAcceptButton(final String currentInput, boolean animate) {
        if (TextUtils.isEmpty(currentInput)) {
            hideAcceptButton(animate);
        } else {
            showAcceptButton(animate);
        }
    }

    private void showAcceptButton(boolean animate) {
        // Returning when the button is already visible keeps a repeated show from starting the
        // fade-in again.
        if (acceptButton.getVisibility() == VISIBLE) {
            return;
        }
        if (animate) {
            fadeInView(acceptButton).subscribe();
        } else {
            acceptButton.clearAnimation();
            acceptButton.setVisibility(VISIBLE);
        }
    }

    private void hideAcceptButton(boolean animate) {
        // Returning when the button is already gone keeps a repeated hide from starting the
        // fade-out again.
        if (acceptButton.getVisibility() == GONE) {
            return;
        }
        if (animate) {
            fadeOutView(acceptButton).subscribe();
        } else {
            acceptButton.clearAnimation();
            acceptButton.setVisibility(GONE);
        }
    }

    @NonNull
    private static Completable fadeInView(final View view) {
        // Completable.create runs the fade only on subscription, and subscribeOn starts it on the
        // main thread.
        return Completable.create(new FadeAnimation(view, FadeAnimation.FadeType.FADE_IN, 100)).subscribeOn(AndroidSchedulers.mainThread());
    }

    @NonNull
    private static Completable fadeOutView(final View view) {
        return Completable.create(new FadeAnimation(view, FadeAnimation.FadeType.FADE_OUT, 100)).subscribeOn(AndroidSchedulers.mainThread());
    }

    /**
     * Replaces the subtitle with the text the switches select and keeps the current title.
     */
    private void refreshPreview() {
        if (customStamp != null) {
            String date = getDate();
            setTitleAndSubtitle(customStamp.getTitle(), date);

            StampDrawable stampDrawable = createPreviewDrawable(customStamp.getTitle(), customStamp.getSubtitle(), false);
            previewImage.setImageDrawable(stampDrawable);
        }
    }

    private static void setSwitchTextColor(Switch Switch, int textColor) {
        // The enabled state and EMPTY_STATE_SET, which matches any state, both map to textColor,
        // so the label keeps its color when the switch is disabled.
        Switch.setTextColor(
                new ColorStateList(new int[][]{new int[]{android.R.attr.state_enabled}, EMPTY_STATE_SET},
                        new int[] {textColor, textColor}));
    }

    // endregion

    // region Private API

    private void setTitleAndSubtitle(String title, String subtitle) {
        // customStamp is replaced before the drawable is built. createPreviewDrawable then reuses
        // the existing annotation, because create is false.
        customStamp = buildStampItem(title, subtitle);
        StampDrawable stampDrawable = createPreviewDrawable(title, subtitle, false);
        previewImage.setImageDrawable(stampDrawable);
    }

    /**
     * Returns null while customStamp or stampAnnotation is missing. Width and height are copied
     * from the previous item and the text color from the annotation.
     */
    private StampPickerItem buildStampItem(String title, String subtitle) {
        if (customStamp == null || stampAnnotation == null) {
            return null;
        }
        return StampPickerItem.fromPredefinedType(getContext(), PredefinedStampType.CUSTOM)
                .withTitle(title)
                .withSubtitle(subtitle)
                .withSize(customStamp.getDefaultPdfWidth(), customStamp.getDefaultPdfHeight())
                .withTextColor(stampAnnotation.getColor())
                .build();
    }

    /**
     * A new annotation is made from customStamp when create is true or none exists yet; otherwise
     * the existing one, with its color, gets the new title and subtitle.
     */
    private StampDrawable createPreviewDrawable(String title, String subtitle, boolean create) {
        if (customStamp == null) {
            return null;
        }
        if (stampAnnotation == null || create) {
            stampAnnotation = customStamp.createStampAnnotation(0);
        }

        stampAnnotation.setTitle(title);
        stampAnnotation.setSubtitle(subtitle);
        StampDrawable stampDrawable = new StampDrawable(getContext(), stampAnnotation);

        // Size the drawable after the sorted bounding box.
        RectF boundingBox = stampAnnotation.getBoundingBox();
        // sort() swaps reversed edges so width() and height() are not negative.
        boundingBox.sort();
        // The float result is truncated to int, so for example 100.7 becomes 100.
        int width = (int) DimensionUtils.dpToPxFloat(getContext(), boundingBox.width());
        int height = (int) DimensionUtils.dpToPxFloat(getContext(), boundingBox.height());
        stampDrawable.setIntrinsicSize(width, height);

        return stampDrawable;
    }

    /**
     * Returns the latest rebuilt item, or null before setCustomStamp.
     */
    public final StampPickerItem getCustomStamp() {
        return customStamp;
    }

    /**
     * The argument must not be null, since its text color is read at once. A new annotation is
     * created first so the new item's values are used, refreshPreview then sets the date subtitle,
     * and setText restores the title and also fires the text watcher.
     */
    public final void setCustomStamp(final StampPickerItem customStamp) {
        this.customStamp = customStamp;

        if (customStamp.getTextColor() != null) {
            colorPicker.setSelectedColor(customStamp.getTextColor());
        }

        // Generate initial stamp preview.
        StampDrawable stampDrawable = createPreviewDrawable(customStamp.getTitle(), customStamp.getSubtitle(), true);
        previewImage.setImageDrawable(stampDrawable);

        refreshPreview();

        // Restore custom stamp title.
        if (this.customStamp != null && this.customStamp.getTitle() != null) {
            textInput.setText(this.customStamp.getTitle().trim());
        }

        // Resetting to on reaches refreshPreview only for a switch that was off, because a switch
        // reports only real state changes.
        dateSwitch.setChecked(true);
        timeSwitch.setChecked(true);
        updateAcceptButton(textInput.getText().toString().trim(), false);
    }

    /**
     * Both switches off gives null, so the stamp has no subtitle. Date only gives the date string,
     * time only gives the time string, and both on give the combined string.
     */
    private String getDate() {
        if (!dateSwitch.isChecked() && !timeSwitch.isChecked()) {
            return null;
        } else if (dateSwitch.isChecked() && !timeSwitch.isChecked()) {
            return DateFormatUtils.getDateString(getContext());
        } else if (!dateSwitch.isChecked() && timeSwitch.isChecked()) {
            return DateFormatUtils.getTimeString(getContext());
        }
        return DateFormatUtils.getDateTimeString(getContext());
    }

    public final boolean getDateSwitchState() {
        return dateSwitch.isChecked();
    }

    public final void setDateSwitchState(final boolean isChecked) {
        // A real change redraws the preview through the change listener; setting the current value
        // does nothing.
        dateSwitch.setChecked(isChecked);
    }

    public final boolean getTimeSwitchState() {
        return timeSwitch.isChecked();
    }

    public final void setTimeSwitchState(final boolean isChecked) {
        // A real change redraws the preview through the change listener; setting the current value
        // does nothing.
        timeSwitch.setChecked(isChecked);
    }

    // endregion
}
