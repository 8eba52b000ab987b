/*
 * Lists the editable fixed profile fields held in the static EditProfileFragment.fixedFields list,
 * writes each edit straight back into that list, and runs a code-verification dialog for the email
 * or phone row. getView builds each row once and attaches two text watchers that copy trimmed text
 * into the field at their position. DisplayPhoneandEmail then sets hints, the visibility checkbox,
 * locking and the verify button from the logged-in user's sign-up identity and show flags. Tapping
 * verify opens a dialog that requests a code and keeps the returned si in the adapter, then sends
 * the typed code with that si. Success marks the channel verified and invalidates the list so the
 * rows rebind.
 */
package com.synodor.android.ui.adapter;

import android.app.Dialog;
import android.content.Context;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.EditorInfo;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.MultiAutoCompleteTextView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import com.synodor.android.ConvoInstanceFactory;
import com.synodor.android.R;
import com.synodor.android.blockword.BlockWordEditText;
import com.synodor.android.model.base.ConvoObject;
import com.synodor.android.model.group.Methods;
import com.synodor.android.model.profile.AuthcodeRequest;
import com.synodor.android.model.profile.AuthencodeResponse.RequestAuthencodeResponse;
import com.synodor.android.model.profile.AuthencodeResponse.VerifyAuthCodeResponse;
import com.synodor.android.model.profile.VerifyAuthCodeRequest;
import com.synodor.android.model.profile.userprofile.FixedField;
import com.synodor.android.model.session.LoginInformation;
import com.synodor.android.receivers.ServerResponseReceiver;
import com.synodor.android.ui.EditProfileFragment;
import com.synodor.android.util.ServerCommunicator;
import com.synodor.android.util.StylesConfig;
import com.synodor.android.util.ThemeUtil;
import com.synodor.android.util.ValidationUtils;

public class FixedProfileFieldsListAdapter extends BaseAdapter {
    /**
     * Holds the si from the most recent successful code request; verifyAuthenticationCode sends
     * whatever it holds at that moment, so a successful resend replaces the value used by later
     * verifications.
     */
    public String si = "";
    /**
     * Fragment told to refreshData after a visibility toggle changes; only the three-argument
     * constructor sets it.
     */
    EditProfileFragment editProfileFragment;
    private Context context;
    /**
     * When true, the row at position 0 requests focus the first time its view is built.
     */
    private boolean canfocus;
    private LayoutInflater layoutInflater;

    /**
     * Leaves editProfileFragment null and canfocus false.
     */
    public FixedProfileFieldsListAdapter(Context context) {
        this.context = context;
        layoutInflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    public FixedProfileFieldsListAdapter(Context context, boolean canfocus, EditProfileFragment editProfileFragment) {
        this.context = context;
        this.canfocus = canfocus;
        this.editProfileFragment = editProfileFragment;
        layoutInflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }


    /**
     * The row count follows the static list, so the adapter has to be notified after that list
     * changes size.
     */
    @Override
    public int getCount() {
        return EditProfileFragment.fixedFields.size();
    }

    /**
     * No item or id is exposed; rows are read from EditProfileFragment.fixedFields by position
     * instead.
     */
    @Override
    public Object getItem(int position) {

        return null;
    }

    @Override
    public long getItemId(int position) {

        return 0;
    }

    /**
     * Every position gets its own view type, matching getViewTypeCount, so ListView only hands
     * back a recycled view that was built for this same position; that is why the recycled branch
     * of getView only reapplies the email and phone display.
     */
    @Override
    public int getItemViewType(int position) {
        return position;

    }

    /**
     * The first call for a position inflates and fully configures the row; later calls reuse the
     * tagged holder and only redo the email/phone display, the toggle listener and the cursor
     * position.
     */
    public View getView(final int position, View view, ViewGroup parent) {
        ViewHolder holder;
        if (view == null) {

            view = layoutInflater.inflate(R.layout.profile_fixed_fileds_item, parent, false);

            holder = new ViewHolder();

            holder.etCustomField = view.findViewById(R.id.et_field);
            holder.bio_field = view.findViewById(R.id.et_bioField);
            holder.lock = view.findViewById(R.id.lock);
            holder.eye_icon = view.findViewById(R.id.eye_icon);
            holder.verifyText = view.findViewById(R.id.verifyBtn);

            // Each row owns its watchers, bound to a position once, which holds because a view is
            // never reused for another position.
            holder.mWatcher = new MutableWatcher();
            holder.bioWather = new MutableBIOWatcher();

            FixedField field = EditProfileFragment.fixedFields.get(position);

            holder.etCustomField.addTextChangedListener(holder.mWatcher);
            holder.bio_field.addTextChangedListener(holder.bioWather);
            // Kept inactive while the stored value is loaded, so this setText does not write the
            // value back into the list trimmed.
            holder.mWatcher.setActive(false);

            holder.etCustomField.setText(field.getFieldValue(), TextView.BufferType.EDITABLE);

            // Locked fields are disabled and unfocusable; DisplayPhoneandEmail can still lock the
            // row through enableLock even when this flag is false.
            if (field.getIsLocked()) {

                holder.lock.setVisibility(View.VISIBLE);
                holder.etCustomField.setEnabled(false);
                holder.bio_field.setEnabled(false);
                holder.etCustomField.setFocusable(false);
                holder.bio_field.setFocusable(false);
            } else {
                holder.lock.setVisibility(View.GONE);
                holder.etCustomField.setEnabled(true);
                holder.bio_field.setEnabled(true);
                holder.etCustomField.setFocusable(true);
                holder.bio_field.setFocusable(true);
                // Unlocked rows get plain text input on the main view and multi-line input on the
                // bio view, without an enter action key.
                holder.etCustomField.setInputType(InputType.TYPE_CLASS_TEXT);
                holder.bio_field.setSingleLine(false);
                holder.bio_field.setImeOptions(EditorInfo.IME_FLAG_NO_ENTER_ACTION);
                holder.bio_field.setInputType(InputType.TYPE_TEXT_FLAG_MULTI_LINE | InputType.TYPE_CLASS_TEXT);

            }
            // Runs after the lock block, so a call to enableLock inside it overrides the unlocked
            // state set just above.
            DisplayPhoneandEmail(holder, field, position);

            holder.etCustomField.setHintTextColor(ContextCompat.getColor(context, R.color.white_edit_box_hint_color));
            holder.mWatcher.setPosition(position);
            // From here on, edits in the main view are copied into fixedFields at this position.
            holder.mWatcher.setActive(true);

            holder.bioWather.setPosition(position);
            holder.bioWather.setActive(true);

            // A field named "Short bio" in any case uses the multi-line bio view; every other
            // field uses the main view, so each row shows exactly one of the two.
            if (field.getFieldName().equalsIgnoreCase("Short bio")) {
                holder.bio_field.setVisibility(View.VISIBLE);
                holder.etCustomField.setVisibility(View.GONE);
                holder.bio_field.setText(field.getFieldValue());
                holder.bio_field.setHint(field.getFieldName());
                holder.bio_field.setHintTextColor(ContextCompat.getColor(context, R.color.white_edit_box_hint_color));
            } else {
                holder.etCustomField.setVisibility(View.VISIBLE);
                holder.bio_field.setVisibility(View.GONE);
            }
            if (position == 0 && canfocus) {
                holder.etCustomField.requestFocus();
            }

            // Fonts are applied only when the row is inflated, since the view never serves another
            // position.
            applyStyles(holder);

        } else {
            // Recycled view: the holder was stored in the tag at the end of the first call, and
            // the display is refreshed because session flags or the field value may have changed.
            holder = (ViewHolder) view.getTag();
            FixedField field = EditProfileFragment.fixedFields.get(position);
            DisplayPhoneandEmail(holder, field, position);
        }
        // Registered again on every call, replacing the previous listener. The position comes back
        // from the checkbox tag set in DisplayPhoneandEmail. Checking email also clears phone
        // visibility, and checking phone clears email, in both the user object and the fragment's
        // static flags, so at most one is shown; unchecking clears only its own flag. The
        // fragment's refreshData runs after either change.
        holder.eye_icon.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                int pos = (int) buttonView.getTag();
                FixedField field = EditProfileFragment.fixedFields.get(pos);
                if (field.getFieldName().equalsIgnoreCase("email")) {
                    if (isChecked) {
                        ConvoInstanceFactory.getInstance().getUserManager().getThisUser().setShow_email(1);
                        ConvoInstanceFactory.getInstance().getUserManager().getThisUser().setShow_phone(0);
                        EditProfileFragment.eyeStatusEmail = 1;
                        EditProfileFragment.eyestatusPhone = 0;
                    } else {
                        ConvoInstanceFactory.getInstance().getUserManager().getThisUser().setShow_email(0);
                        EditProfileFragment.eyeStatusEmail = 0;
                    }
                }
                if (field.getFieldName().equalsIgnoreCase("phone")) {
                    if (isChecked) {
                        ConvoInstanceFactory.getInstance().getUserManager().getThisUser().setShow_email(0);
                        ConvoInstanceFactory.getInstance().getUserManager().getThisUser().setShow_phone(1);
                        EditProfileFragment.eyeStatusEmail = 0;
                        EditProfileFragment.eyestatusPhone = 1;
                    } else {
                        ConvoInstanceFactory.getInstance().getUserManager().getThisUser().setShow_phone(0);
                        EditProfileFragment.eyestatusPhone = 0;
                    }
                }
                editProfileFragment.refreshData();
            }
        });


        // Puts the cursor after the last character of both views.
        holder.etCustomField.setSelection(holder.etCustomField.getText().length());
        holder.bio_field.setSelection(holder.bio_field.getText().length());
        // Stored so the recycled branch can recover the holder.
        view.setTag(holder);
        return view;
    }

    /**
     * Applies hint, text, visibility checkbox, lock and verify button for the phone and email
     * rows; other rows only get their hint. Sign-up identity and show flags are read from the
     * current login data's user on each call.
     */
    public void DisplayPhoneandEmail(ViewHolder holder, FixedField field, int position) {
        /***phone****/
        if (field.getFieldName().equalsIgnoreCase("phone")) {
            // The phone row gets a fixed hint; every other row uses its field name as the hint.
            holder.etCustomField.setHint("Phone (with country code)");
        } else {
            holder.etCustomField.setHint(field.getFieldName());
        }

        if (field.getFieldName().equalsIgnoreCase("phone")) {
            if (field.getFieldValue() != null) {
                // Identity 3 with a non-empty phone shows the checkbox, checked from isShow_phone,
                // and locks the row. The tag set here is what the toggle listener reads back as
                // the position.
                if (ConvoInstanceFactory.getInstance().getAppSessionManager().getLoginData().getUser().getSign_up_identity() == 3 && ConvoInstanceFactory.getInstance().getAppSessionManager().getLoginData().getUser().isShow_phone() && !field.getFieldValue().equalsIgnoreCase("")) {
                    holder.etCustomField.setText(field.getFieldValue());
                    holder.eye_icon.setChecked(true);
                    holder.eye_icon.setVisibility(View.VISIBLE);
                    holder.eye_icon.setTag(position);
                    holder.enableLock();
                } else if (ConvoInstanceFactory.getInstance().getAppSessionManager().getLoginData().getUser().getSign_up_identity() == 3 && !ConvoInstanceFactory.getInstance().getAppSessionManager().getLoginData().getUser().isShow_phone() && !field.getFieldValue().equalsIgnoreCase("")) {
                    holder.etCustomField.setText(field.getFieldValue());
                    holder.eye_icon.setChecked(false);
                    holder.eye_icon.setTag(position);
                    holder.eye_icon.setVisibility(View.VISIBLE);
                    holder.enableLock();
                }


                // A separate chain: identity 2 with a non-empty phone shows the checkbox without
                // locking; any other case, identity 3 included, only sets the text again.
                if (ConvoInstanceFactory.getInstance().getAppSessionManager().getLoginData().getUser().getSign_up_identity() == 2 && ConvoInstanceFactory.getInstance().getAppSessionManager().getLoginData().getUser().isShow_phone() && !field.getFieldValue().equalsIgnoreCase("")) {
                    holder.etCustomField.setText(field.getFieldValue());
                    holder.eye_icon.setChecked(true);
                    holder.eye_icon.setVisibility(View.VISIBLE);
                    holder.eye_icon.setTag(position);
                } else if (ConvoInstanceFactory.getInstance().getAppSessionManager().getLoginData().getUser().getSign_up_identity() == 2 && !ConvoInstanceFactory.getInstance().getAppSessionManager().getLoginData().getUser().isShow_phone() && !field.getFieldValue().equalsIgnoreCase("")) {
                    holder.etCustomField.setText(field.getFieldValue());
                    holder.eye_icon.setChecked(false);
                    holder.eye_icon.setTag(position);
                    holder.eye_icon.setVisibility(View.VISIBLE);
                } else {
                    holder.etCustomField.setText(field.getFieldValue());
                }
            }
        }

        /***************************email***************************/
        if (field.getFieldName().equalsIgnoreCase("email") && field.getFieldValue() == null) {
            holder.eye_icon.setVisibility(View.GONE);
        } else if (field.getFieldName().equalsIgnoreCase("email")) {
            if (field.getFieldValue() != null) {
                // For identity 2 or 3: email shown and valid gives a checked box; email not shown
                // gives an unchecked box, hidden again if the address fails validation; shown but
                // invalid only sets the text. Other identities only set the text.
                if (ConvoInstanceFactory.getInstance().getAppSessionManager().getLoginData().getUser().getSign_up_identity() == 3 || ConvoInstanceFactory.getInstance().getAppSessionManager().getLoginData().getUser().getSign_up_identity() == 2) {
                    if (ConvoInstanceFactory.getInstance().getAppSessionManager().getLoginData().getUser().isShow_email() && ValidationUtils.isValidEmailAddress(field.getFieldValue())) {
                        holder.etCustomField.setText(field.getFieldValue());
                        holder.eye_icon.setChecked(true);
                        holder.eye_icon.setTag(position);
                        holder.eye_icon.setVisibility(View.VISIBLE);
                    } else if (!ConvoInstanceFactory.getInstance().getAppSessionManager().getLoginData().getUser().isShow_email()) {
                        holder.etCustomField.setText(field.getFieldValue());
                        holder.eye_icon.setChecked(false);
                        holder.eye_icon.setTag(position);
                        holder.eye_icon.setVisibility(View.VISIBLE);
                        if (!ValidationUtils.isValidEmailAddress(field.getFieldValue())) {
                            holder.eye_icon.setVisibility(View.GONE);
                        }
                    } else {

                        holder.etCustomField.setText(field.getFieldValue());
                    }
                } else {

                    holder.etCustomField.setText(field.getFieldValue());
                }
            }
        }

        /********************Email / phone verification******************/
        if (!LoginInformation.getCurrentLoginData().getAccount_key().equalsIgnoreCase("hm") && LoginInformation.getCurrentLoginData().getUser().getSign_up_identity() == 3 && field.getFieldName().equalsIgnoreCase("email") && field.getFieldValue() != null && !field.getFieldValue().equalsIgnoreCase("")) {
            holder.verifyText.setVisibility(View.VISIBLE);
            if (EditProfileFragment.isEmailVerified == 1) {
                holder.verifyText.setText("VERIFIED");
                holder.verifyText.setEnabled(false);
            } else {
                holder.verifyText.setEnabled(true);
                setOnClickListener(holder, position);
            }

        } else if (!LoginInformation.getCurrentLoginData().getAccount_key().equalsIgnoreCase("hm") && LoginInformation.getCurrentLoginData().getUser().getSign_up_identity() != 3 && field.getFieldName().equalsIgnoreCase("phone") && field.getFieldValue() != null && !field.getFieldValue().equalsIgnoreCase("")) {
            holder.verifyText.setVisibility(View.VISIBLE);
            if (EditProfileFragment.isPhoneVerified == 1) {
                holder.verifyText.setText("VERIFIED");
                holder.verifyText.setEnabled(false);
            } else {
                holder.verifyText.setEnabled(true);
                setOnClickListener(holder, position);
            }

        }
    }

    /**
     * The field is looked up again at click time, so the dialog uses the value the row holds then,
     * including edits copied in by the watchers.
     */
    public void setOnClickListener(ViewHolder holder, final int position) {
        holder.verifyText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                FixedField field = EditProfileFragment.fixedFields.get(position);
                showAutentecationDialougeDialog(context, field);
            }
        });
    }

    private void applyStyles(ViewHolder holder) {

        StylesConfig.applyRegularFont(holder.etCustomField);
        StylesConfig.applyRegularFont(holder.bio_field);
        StylesConfig.applyRegularFont(holder.verifyText);


    }

    /**
     * Holds the views of one row and its two watchers; kept as the row view's tag.
     */
    static class ViewHolder {
        MultiAutoCompleteTextView etCustomField;
        ImageView lock;
        CheckBox eye_icon;
        TextView verifyText;
        MultiAutoCompleteTextView bio_field;
        public MutableWatcher mWatcher;
        public MutableBIOWatcher bioWather;

        /**
         * Same effect as the locked branch in getView: shows the lock icon and makes both text
         * views disabled and unfocusable.
         */
        public void enableLock() {

            lock.setVisibility(View.VISIBLE);
            etCustomField.setEnabled(false);
            bio_field.setEnabled(false);
            etCustomField.setFocusable(false);
            bio_field.setFocusable(false);

        }
    }

    /**
     * Kept equal to the list size so every position returned by getItemViewType falls within the
     * valid type range.
     */
    @Override
    public int getViewTypeCount() {
        return EditProfileFragment.fixedFields.size();
    }

    /**
     * Shows the dialog and at once requests a first code for the row's channel, "email" when the
     * field is named email in any case and "phone" otherwise. After that the buttons drive the
     * flow: verify sends the typed code, resend requests a new one and cancel closes the dialog.
     */
    public void showAutentecationDialougeDialog(Context context, final FixedField fixedField) {
        Dialog dialog = new Dialog(context);
        String titel_text;
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(true);
        dialog.setContentView(R.layout.auth_alert_dialouge);
        dialog.show();

        if (fixedField.getFieldName().equalsIgnoreCase("email")) {
            sendAuthCode("email", fixedField, dialog);
            titel_text = "Verify email address";
        } else {
            sendAuthCode("phone", fixedField, dialog);
            titel_text = "Verify phone number";
        }

        TextView title = dialog.findViewById(R.id.title);
        TextView resend_btn = dialog.findViewById(R.id.resend_btn);
        TextView verifyBtn = dialog.findViewById(R.id.verifyBtn);
        TextView cancelBtn = dialog.findViewById(R.id.CancelBtn);
        final ProgressBar progress_bar = dialog.findViewById(R.id.progress_bar);
        final TextView error = dialog.findViewById(R.id.error_mesg);

        final BlockWordEditText autcodeEdit = dialog.findViewById(R.id.et_aut_code);

        title.setText(titel_text);

        // Any edit hides the previous error; verify is enabled only while the code is non-empty.
        autcodeEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                error.setVisibility(View.GONE);

            }

            @Override
            public void afterTextChanged(Editable s) {
                if (s.toString().equalsIgnoreCase("")) {
                    verifyBtn.setEnabled(false);
                    verifyBtn.setTextColor(ContextCompat.getColor(context, R.color.colorGray));
                } else {
                    verifyBtn.setEnabled(true);
                    verifyBtn.setTextColor(ThemeUtil.getTextColor(context));
                }
            }
        });


        cancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.cancel();
            }
        });

        verifyBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // While the check runs, the dialog cannot be cancelled and input is frozen; both
                // verify callbacks restore these.
                dialog.setCancelable(false);
                autcodeEdit.setEnabled(false);
                verifyBtn.setEnabled(false);
                progress_bar.setVisibility(View.VISIBLE);
                if (fixedField.getFieldName().equalsIgnoreCase("email")) {
                    verifyAuthenticationCode("email", autcodeEdit.getText().toString(), dialog);
                } else {
                    verifyAuthenticationCode("phone", autcodeEdit.getText().toString(), dialog);
                }

            }
        });

        resend_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                if (fixedField.getFieldName().equalsIgnoreCase("email")) {
                    sendAuthCode("email", fixedField, dialog);
                } else {
                    sendAuthCode("phone", fixedField, dialog);
                }
                // Resend stays disabled until the request finishes, when the success or failure
                // handler in requestAuthenticationCode turns it back on.
                resend_btn.setTextColor(ContextCompat.getColor(context, R.color.dark_gray));
                resend_btn.setEnabled(false);
            }
        });
    }

    /**
     * Shows the spinner and forwards the field's current value; the request callbacks hide it
     * again.
     */
    public void sendAuthCode(String type, FixedField fixedField, Dialog dialog) {
        ProgressBar progress_bar = dialog.findViewById(R.id.progress_bar);
        progress_bar.setVisibility(View.VISIBLE);
        if (type.equalsIgnoreCase("email")) {
            requestAuthenticationCode("email", fixedField.getFieldValue(), dialog);
        } else {
            requestAuthenticationCode("phone", fixedField.getFieldValue(), dialog);
        }
    }

    public void requestAuthenticationCode(String type, String value, Dialog dialog) {
        // The channel carries the email address or phone number itself, and the type says which
        // one it is.
        AuthcodeRequest request = new AuthcodeRequest();
        request.setType(type);
        request.setChannel(value);
        request.setIs_mock(0);
        request.setMethod(Methods.AUTH_CODE_REQUEST_METHOD);
        final ProgressBar progress_bar = dialog.findViewById(R.id.progress_bar);

        ServerCommunicator.RequestAuthCode(request, new ServerResponseReceiver.Receiver<RequestAuthencodeResponse>() {
            @Override
            public void onReceiveResultSuccess(RequestAuthencodeResponse result, ConvoObject convoRequest) {
                progress_bar.setVisibility(View.GONE);
                // Kept for the next verify call; a later successful resend overwrites it.
                si = result.getData().getSi();
                Toast.makeText(context, result.getMessage(), Toast.LENGTH_SHORT).show();
                TextView resend_btn = dialog.findViewById(R.id.resend_btn);
                resend_btn.setTextColor(ThemeUtil.getTextColor(context));
                resend_btn.setEnabled(true);
            }

            @Override
            public void onReceiveResultProgress(int progress, int max) {

            }

            @Override
            public void onReceiveResultFailure(String message, String reason, ConvoObject convoRequest, int networkStatus) {
                // On failure the spinner is hidden, the message is shown and resend is enabled
                // again. si keeps its previous value.
                progress_bar.setVisibility(View.GONE);
                if (message != null) {
                    Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
                }
                TextView resend_btn = dialog.findViewById(R.id.resend_btn);
                resend_btn.setTextColor(ThemeUtil.getTextColor(context));
                resend_btn.setEnabled(true);
            }
        }, context);
    }

    /**
     * Checks the typed code against the si from the latest successful request.
     */
    public void verifyAuthenticationCode(String mode, String Code, Dialog dialog) {
        VerifyAuthCodeRequest request = new VerifyAuthCodeRequest();
        request.setAuth_mode(mode);
        request.setVerification_code(Code);
        request.setSi(si);
        request.setIs_mock(0);
        request.setMethod(Methods.AUTH_VERIFY_AUTH_CODE_REQUEST_METHOD);
        final ProgressBar progress_bar = dialog.findViewById(R.id.progress_bar);
        final TextView error = dialog.findViewById(R.id.error_mesg);
        TextView cancelBtn = dialog.findViewById(R.id.CancelBtn);
        TextView verifyBtn = dialog.findViewById(R.id.verifyBtn);
        final BlockWordEditText autcodeEdit = dialog.findViewById(R.id.et_aut_code);

        ServerCommunicator.VerifyAuthCode(request, new ServerResponseReceiver.Receiver<VerifyAuthCodeResponse>() {

            @Override
            public void onReceiveResultSuccess(VerifyAuthCodeResponse result, ConvoObject convoRequest) {
                progress_bar.setVisibility(View.GONE);
                error.setVisibility(View.VISIBLE);
                dialog.setCancelable(true);
                autcodeEdit.setEnabled(true);
                verifyBtn.setEnabled(true);
                // Marks the channel verified both in the fragment's static flag and in the current
                // login data.
                if (request.getAuth_mode().equalsIgnoreCase("email")) {
                    EditProfileFragment.isEmailVerified = 1;
                    LoginInformation.getCurrentLoginData().getUser().setEmail_verified(1);
                } else {
                    EditProfileFragment.isPhoneVerified = 1;
                    LoginInformation.getCurrentLoginData().getUser().setPhone_verified(1);
                }

                dialog.dismiss();
                // Invalidating makes the rows bind again, so the verified flag now set makes
                // DisplayPhoneandEmail show "VERIFIED" with the button disabled.
                notifyDataSetInvalidated();

            }

            @Override
            public void onReceiveResultFailure(String message, String reason, ConvoObject convoRequest, int networkStatus) {
                // Every failure shows the same text whatever the server returned, and re-enables
                // input so another code can be tried.
                error.setVisibility(View.VISIBLE);
                progress_bar.setVisibility(View.GONE);
                dialog.setCancelable(true);
                autcodeEdit.setEnabled(true);
                verifyBtn.setEnabled(true);
                error.setText("Invalid Verification Code");

            }

            @Override
            public void onReceiveResultProgress(int progress, int max) {

            }
        }, context);
    }


    /**
     * While active, copies the main view's trimmed text into fixedFields at its bound position
     * after every change; for example, typing "  Ann " stores "Ann".
     */
    class MutableWatcher implements TextWatcher {
        private int mPosition;
        private boolean mActive;

        void setPosition(int pos) {
            mPosition = pos;
        }

        void setActive(boolean a) {
            mActive = a;
        }

        @Override
        public void beforeTextChanged(CharSequence sequence, int i, int i1, int i2) {

        }

        @Override
        public void onTextChanged(CharSequence sequence, int i, int i1, int i2) {

        }

        @Override
        public void afterTextChanged(Editable editable) {

            if (mActive) {
                String newText = editable.toString().trim();
                EditProfileFragment.fixedFields.get(mPosition).setFieldValue(newText);

            }
        }
    }

    /**
     * Same as MutableWatcher but attached to the bio view; both write the fieldValue of their own
     * row.
     */
    class MutableBIOWatcher implements TextWatcher {
        private int mPosition;
        private boolean mActive;

        void setPosition(int pos) {
            mPosition = pos;
        }

        void setActive(boolean a) {
            mActive = a;
        }

        @Override
        public void beforeTextChanged(CharSequence sequence, int i, int i1, int i2) {

        }

        @Override
        public void onTextChanged(CharSequence sequence, int i, int i1, int i2) {

        }

        @Override
        public void afterTextChanged(Editable editable) {

            if (mActive) {
                String newText = editable.toString().trim();
                EditProfileFragment.fixedFields.get(mPosition).setFieldValue(newText);

            }
        }
    }
}
