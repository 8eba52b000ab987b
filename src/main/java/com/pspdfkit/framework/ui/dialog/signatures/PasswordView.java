/*
 * Shows a password prompt with sign and cancel buttons and forwards the user's choice to a
 * PasswordListener. Typing toggles the sign button, and a click hands the field's text to
 * onPasswordEntered. The owner switches between the input and a progress indicator with
 * showThrobber and clearError, and reports failures with showError or showInvalidPasswordError.
 */
package com.pspdfkit.framework.ui.dialog.signatures;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.android.material.textfield.TextInputEditText;
import com.pspdfkit.R;
import com.pspdfkit.framework.SimpleTextWatcher;

public final class PasswordView extends FrameLayout {

    public static final int defStyleAttr = R.attr.pspdf__sharingDialogStyle;
    public static final int defStyleRes = R.style.PSPDFKit_SharingDialog;

    @Nullable
    private PasswordListener listener;
    @NonNull
    private View textContainer;
    @NonNull
    private TextInputEditText passwordField;
    @NonNull
    private View throbber;
    @NonNull
    private TextView signButton;

    public PasswordView(@NonNull Context context) {
        super(context);
        final LayoutInflater layoutInflater = LayoutInflater.from(context);
        View parent = layoutInflater.inflate(R.layout.pspdf__signature_list_dialog, this, true);
        textContainer = parent.findViewById(R.id.pspdf__signature_text_container);
        passwordField = parent.findViewById(R.id.pspdf__signature_password_edittext);
        // The watcher reads signButton, which is only assigned below; this works because the
        // callback first runs on a later edit. Text that trims to nothing, such as three spaces,
        // disables the button.
        passwordField.addTextChangedListener(new SimpleTextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                boolean isEmpty = s.toString().trim().length() == 0;
                if (isEmpty) {
                    signButton.setEnabled(false);
                } else {
                    signButton.setEnabled(true);
                }
            }
        });
        throbber = parent.findViewById(R.id.pspdf__signature_throbber);
        signButton = parent.findViewById(R.id.pspdf__signature_sign_button);
        signButton.setOnClickListener(this::onSignClicked);
        parent.findViewById(R.id.pspdf__signature_sign_cancel).setOnClickListener(this::onCancelClicked);
    }

    private void onSignClicked(@NonNull View view) {
        if (listener != null) {
            // The text is passed untrimmed, so leading or trailing spaces reach the listener;
            // without a listener the click does nothing.
            listener.onPasswordEntered(passwordField.getText().toString());
        }
    }

    private void onCancelClicked(@NonNull View view) {
        if (listener != null) {
            listener.onPasswordCanceled();
        }
    }

    public final void setListener(@Nullable PasswordListener listener) {
        this.listener = listener;
    }

    public final void clearError() {
        // Shows the text again after showThrobber and hides the throbber.
        throbber.setVisibility(View.GONE);
        textContainer.setVisibility(View.VISIBLE);
        passwordField.setError(null);
    }

    public final void showInvalidPasswordError() {
        passwordField.setError("Invalid password.");
    }

    public final void showError(@NonNull String errorMessage) {
        passwordField.setError(errorMessage);
    }

    public final void showThrobber() {
        throbber.setVisibility(View.VISIBLE);
        // INVISIBLE keeps the text container's space in the layout, so the view keeps its size
        // while the throbber shows.
        textContainer.setVisibility(View.INVISIBLE);
    }

    public interface PasswordListener {
        void onPasswordCanceled();

        void onPasswordEntered(@NonNull String password);
    }
}
