/*
 * A themed frame view that shows a loading indicator until a signature check ends, then fades in
 * either a colored status title with a summary or a red error title. The constructor wraps the
 * caller's context in a resolved style, inflates the layout into itself and inserts a title view
 * at the top of the content container. Callers fill in the status and summary, then call
 * showContent, or call showValidationError instead. The positive button only reports dismissal
 * through OnDismissListener.
 */
package com.pspdfkit.framework.ui.dialog.signatures;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.view.ContextThemeWrapper;
import androidx.core.content.ContextCompat;

import com.pspdfkit.R;
import com.pspdfkit.framework.ActionMenuTitleView;
import com.pspdfkit.framework.utilities.DateFormatUtils;
import com.pspdfkit.framework.utilities.ThemeUtils;
import com.pspdfkit.signatures.ValidationStatus;

/** Dialog showing passed signature metadata. */
public final class SignatureInfoView extends FrameLayout {

    /** Must be implemented in order to receive a dismiss callback. */
    public interface OnDismissListener {
        /** Called when dialog should be dismissed. */
        void onDismiss(@NonNull SignatureInfoView signatureInfoView);
    }

    private final View rootView;
    private final ViewGroup contentContainer;
    private final View throbber;
    private final TextView summaryView;
    private final ActionMenuTitleView titleView;

    public SignatureInfoView(@NonNull Context context, @NonNull final OnDismissListener listener) {
        // The style is resolved from sharingDialogStyleAttr and sharingDialogStyleRes, so every
        // later getContext() call, including inflation below, uses that theme; these constants are
        // static, which is what lets them be read before super returns.
        super(new ContextThemeWrapper(context, ThemeUtils.getStyleResId(context, sharingDialogStyleAttr, sharingDialogStyleRes)));

        LayoutInflater inflater = LayoutInflater.from(getContext());
        // With attachToRoot true the layout's views become children of this FrameLayout and
        // inflate returns this view itself.
        rootView = inflater.inflate(R.layout.pspdf__signature_info_dialog, this, true);

        contentContainer = rootView.findViewById(R.id.pspdf__signature_info_content);

        throbber = rootView.findViewById(R.id.pspdf__signature_info_throbber);

        summaryView = rootView.findViewById(R.id.pspdf__signature_info_summary);

        titleView = new ActionMenuTitleView(getContext());
        // Index 0 puts the title ahead of the children the layout already placed in the container.
        contentContainer.addView(titleView, 0);

        View positiveButton = rootView.findViewById(R.id.pspdf__positive_button);
        // The lambda captures the listener; the class keeps no other reference to it.
        positiveButton.setOnClickListener(v -> onPositiveClick(listener, v));
    }

    private void onPositiveClick(@NonNull OnDismissListener listener, @NonNull View v) {
        // The view only reports the click; removing or hiding it is up to the listener.
        listener.onDismiss(this);
    }

    /** Sets the title, its background and text color based on status. */
    public final void setStatus(@NonNull ValidationStatus status) {
        // Each case sets background color, text color and a symbol-prefixed title together, for
        // example WARNING gives a yellow bar with black text; any other status leaves the title as
        // it was.
        switch (status) {
            case VALID:
                // Signature is valid.
                titleView.setTitleColor(ContextCompat.getColor(getContext(), R.color.pspdf__color_signature_green));
                titleView.setTitleTextColor(Color.WHITE);
                titleView.setTitle(String.format("\u2714 %s", DateFormatUtils.getString(getContext(), R.string.pspdf__digital_signature_valid)));
                break;
            case WARNING:
                // Signature is valid, but with warnings.
                titleView.setTitleColor(ContextCompat.getColor(getContext(), R.color.pspdf__color_signature_yellow));
                titleView.setTitleTextColor(Color.BLACK);
                titleView.setTitle(String.format("\u26A0\uFE0E %s", DateFormatUtils.getString(getContext(), R.string.pspdf__digital_signature_valid_warnings)));
                break;
            case ERROR:
                // Signature is invalid.
                titleView.setTitleColor(ContextCompat.getColor(getContext(), R.color.pspdf__color_signature_red));
                titleView.setTitleTextColor(Color.WHITE);
                titleView.setTitle(String.format("\u2718 %s", DateFormatUtils.getString(getContext(), R.string.pspdf__digital_signature_invalid)));
                break;
            default:
                break;
        }
    }

    public final void setSummary(@NonNull CharSequence summary) {
        summaryView.setText(summary);
    }

    private void hideThrobber() {
        throbber.setVisibility(View.INVISIBLE);
    }

    /** Call to show the content. */
    public final void showContent() {
        // The throbber fades to alpha 0 and only turns INVISIBLE in the end action, so it keeps
        // its layout space rather than collapsing.
        throbber.animate().alpha(0).withEndAction(this::hideThrobber);

        contentContainer.setVisibility(View.VISIBLE);
        // Alpha is forced to 0 first so the container always fades in from transparent, even if it
        // was already visible.
        contentContainer.setAlpha(0);
        contentContainer.animate().alpha(1);
    }

    private void hideThrobberAfterError() {
        throbber.setVisibility(View.INVISIBLE);
    }

    /** Call to show a validation error. */
    public final void showValidationError() {
        throbber.animate().alpha(0).withEndAction(this::hideThrobberAfterError);

        // This mirrors the ERROR case of setStatus but uses the title resource directly, without a
        // symbol prefix.
        titleView.setTitleColor(ContextCompat.getColor(getContext(), R.color.pspdf__color_signature_red));
        titleView.setTitleTextColor(Color.WHITE);
        titleView.setTitle(R.string.pspdf__digital_signature_error_validation_failed);

        contentContainer.setVisibility(View.VISIBLE);
        contentContainer.setAlpha(0);
        // The summary is GONE, so only the error title shows; nothing in this class makes it
        // visible again.
        summaryView.setVisibility(View.GONE);
        contentContainer.animate().alpha(1);
    }

    public static final int sharingDialogStyleAttr = R.attr.pspdf__sharingDialogStyle;
    public static final int sharingDialogStyleRes = R.style.PSPDFKit_SharingDialog;
}
