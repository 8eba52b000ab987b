/*
 * Builds one row per fixed profile field, showing its value or a hint, an eye icon for whether
 * phone or email is shown, a lock icon and, for email or phone, a verify button. Pressing verify
 * opens a dialog that at once asks the server to send a code to the field's value, and the reply
 * carries an si token that this adapter keeps in a field. Entering the code and pressing verify
 * sends it back with that token, so a code request must have succeeded first. On success the
 * static verified flags in EditProfileFragment and on the login user are set to 1, and the list is
 * redrawn so the row shows VERIFIED.
 */
package com.synodor.android.ui.adapter;

import android.app.Dialog;
import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.ImageView;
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

import java.util.ArrayList;
import java.util.List;

/**
 * Adapter class
 * for showing the fixed profile fields
 * and verifying email or phone
 */
public class SettingProfileFieldsAdapter extends  BaseAdapter {

    private Context context;
    private List<FixedField> fixedFields ;
    private LayoutInflater layoutInflater;
    /**
     * Token from the most recent successful code request, shared by every dialog this adapter
     * opens; a later request overwrites it, and verifyAuthenticationCode sends whatever value it
     * holds.
     */
    public String si="";

    /**
     * Starts with an empty field list, so this instance shows no rows.
     */
    public SettingProfileFieldsAdapter(Context context) {
        this.context = context;
        this.fixedFields = new ArrayList<>();
        layoutInflater =  (LayoutInflater)context.getSystemService(
                Context.LAYOUT_INFLATER_SERVICE);

    }

    /**
     * Keeps the given list itself, and rows read from it on each getView and click, so changes to
     * it show up once the list is redrawn.
     */
    public SettingProfileFieldsAdapter(Context context, List<FixedField> fixedFields) {
        this.context = context;
        this.fixedFields = fixedFields;

    }

    @Override
    public int getCount() {
        return fixedFields.size();
    }

    @Override
    public Object getItem(int position) {

        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    /**
     * Every position is its own view type, so the count below must stay above the highest
     * position. It matches the list size, and is at least 1, as a list view requires.
     */
    @Override
    public int getItemViewType(int position) {
        return position;
    }

    @Override
    public int getViewTypeCount() {
        return Math.max(1, fixedFields.size());
    }

    /**
     * Inflates a fresh row on every call and ignores convertView, which fits the
     * one-view-type-per-position scheme above; the holder is never stored as a tag.
     */
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final FixedField fixedField = fixedFields.get(position);
        final ViewHolder holder;
        View row = LayoutInflater.from(context).inflate(R.layout.setting_profile_custom_row, parent, false);
        holder = new ViewHolder();
        holder.etFixedField = row.findViewById(R.id.et_field);
        holder.verifyText = row.findViewById(R.id.verifyBtn);
        holder.etFixedField.setHintTextColor(ContextCompat.getColor(context, R.color.white_edit_box_hint_color));
        holder.lock = row.findViewById(R.id.lock);
        holder.eye_icon = row.findViewById(R.id.eye_icon);
        // The eye icon starts hidden and is shown only for a non-empty phone or email when the
        // user's sign-up identity is 2 or 3.
        holder.eye_icon.setVisibility(View.GONE);
        if (fixedFields != null) {

            holder.etFixedField.setText(fixedField.getFieldValue());
            // An empty or null phone value gets a hint that asks for the country code.
            if (fixedField.getFieldName().equalsIgnoreCase("phone") &&(fixedField.getFieldValue()==null || fixedField.getFieldValue().equalsIgnoreCase("")))
            {
                holder.etFixedField.setHint("Phone (with country code)");
                holder.eye_icon.setVisibility(View.GONE);
            }
            else if(	(fixedField.getFieldName().equalsIgnoreCase("phone") && (fixedField.getFieldValue()!=null  || !fixedField.getFieldValue().equalsIgnoreCase(""))))
            {
                // The icon picks the unhide or the hide drawable from the user's show_phone
                // setting; for any other identity it stays hidden.
                if((ConvoInstanceFactory.getInstance().getAppSessionManager().getLoginData().getUser().getSign_up_identity() == 3 || ConvoInstanceFactory.getInstance().getAppSessionManager().getLoginData().getUser().getSign_up_identity() == 2)&&ConvoInstanceFactory.getInstance().getAppSessionManager().getLoginData().getUser().isShow_phone())
                {
                    holder.eye_icon.setImageResource(R.drawable.unhide_gray);
                    holder.eye_icon.setVisibility(View.VISIBLE);
                }
                else if((ConvoInstanceFactory.getInstance().getAppSessionManager().getLoginData().getUser().getSign_up_identity() == 3 || ConvoInstanceFactory.getInstance().getAppSessionManager().getLoginData().getUser().getSign_up_identity() == 2)&&!ConvoInstanceFactory.getInstance().getAppSessionManager().getLoginData().getUser().isShow_phone())
                {
                    holder.eye_icon.setImageResource(R.drawable.hide_icn_gray);
                    holder.eye_icon.setVisibility(View.VISIBLE);
                }
            }

           // Writes an empty string back into the model, so the email checks below and
           // populateVerifyButton can call equalsIgnoreCase on the value without a null, and later
           // passes see the empty string.
           if(fixedField.getFieldValue()==null)
           {
               fixedField.setFieldValue("");
           }

           // An empty email gets the Email hint and no eye icon; a non-empty one follows the same
           // identity and show_email rule as phone.
           if    (fixedField.getFieldName().equalsIgnoreCase("email") && fixedField.getFieldValue().equalsIgnoreCase(""))
           {
               holder.etFixedField.setHint("Email");
               holder.eye_icon.setVisibility(View.GONE);
           }
           else if	  (fixedField.getFieldName().equalsIgnoreCase("email") &&(fixedField.getFieldValue()!=null))
            {
                if((ConvoInstanceFactory.getInstance().getAppSessionManager().getLoginData().getUser().getSign_up_identity() == 3 || ConvoInstanceFactory.getInstance().getAppSessionManager().getLoginData().getUser().getSign_up_identity() == 2)&&ConvoInstanceFactory.getInstance().getAppSessionManager().getLoginData().getUser().isShow_email())
                {
                    holder.eye_icon.setImageResource(R.drawable.unhide_gray);
                    holder.eye_icon.setVisibility(View.VISIBLE);
                }
                else if((ConvoInstanceFactory.getInstance().getAppSessionManager().getLoginData().getUser().getSign_up_identity() == 3 || ConvoInstanceFactory.getInstance().getAppSessionManager().getLoginData().getUser().getSign_up_identity() == 2	)&&!ConvoInstanceFactory.getInstance().getAppSessionManager().getLoginData().getUser().isShow_email())
                {
                    holder.eye_icon.setImageResource(R.drawable.hide_icn_gray);
                    holder.eye_icon.setVisibility(View.VISIBLE);
                }
            }
            else if(!fixedField.getFieldName().equalsIgnoreCase("phone"))
           {
                holder.etFixedField.setHint(fixedField.getFieldName());

            }


           populateVerifyButton(holder,fixedField,position);


           // The lock is shown when the field is locked, and the phone field is always locked for
           // sign-up identity 3.
           if (fixedField.getIsLocked() || (LoginInformation.getCurrentLoginData().getUser().getSign_up_identity() == 3 && fixedField.getFieldName().equalsIgnoreCase("phone"))) {
                holder.lock.setVisibility(View.VISIBLE);
            } else {
                holder.lock.setVisibility(View.GONE);
            }

        }

        applyStyles(holder);

        return row;
    }

    /**
     * Email can be verified only by identity 3 users and phone only by other users, in both cases
     * only when the account key is not hm and the value is non-empty. For example, an identity 3
     * user sees the button on email but never on phone. A flag of 1 in EditProfileFragment turns
     * the button into a disabled VERIFIED label; otherwise it is enabled and wired to open the
     * code dialog.
     */
    public void populateVerifyButton(ViewHolder holder, FixedField fixedField, final int position)
    {
       if(!LoginInformation.getCurrentLoginData().getAccount_key().equalsIgnoreCase("hm")&&
               (LoginInformation.getCurrentLoginData().getUser().getSign_up_identity() == 3 )&&fixedField.getFieldName().equalsIgnoreCase("email")&&(fixedField.getFieldValue()!=null)&&(!fixedField.getFieldValue().equalsIgnoreCase("")))
       {
           holder.verifyText.setVisibility(View.VISIBLE);

           if(EditProfileFragment.isEmailVerified==1)
           {
               holder.verifyText.setText("VERIFIED");
               holder.verifyText.setEnabled(false);

           }
           else {
               holder.verifyText.setEnabled(true);
               setOnClickListener(holder, position);
           }
       }
       else if(!LoginInformation.getCurrentLoginData().getAccount_key().equalsIgnoreCase("hm")&&(LoginInformation.getCurrentLoginData().getUser().getSign_up_identity() != 3 )&&fixedField.getFieldName().equalsIgnoreCase("phone")&&(fixedField.getFieldValue()!=null)&&(!fixedField.getFieldValue().equalsIgnoreCase("")))
       {
           holder.verifyText.setVisibility(View.VISIBLE);
           if(EditProfileFragment.isPhoneVerified==1)
           {
               holder.verifyText.setText("VERIFIED");
               holder.verifyText.setEnabled(false);

           }
           else {
               holder.verifyText.setEnabled(true);
               setOnClickListener(holder, position);
           }
       }
    }

    /**
     * The listener reads the field from the list by position at click time, so it acts on whatever
     * entry sits at that index when pressed.
     */
    public void setOnClickListener(ViewHolder holder, final int position)
    {
        holder.verifyText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final FixedField fixedField =fixedFields.get(position);
                showAutentecationDialougeDialog(context,fixedField);
            }
        });
    }

    private void applyStyles(ViewHolder holder) {
        StylesConfig.applySmallFont(holder.etFixedField);
        StylesConfig.applyRegularFont(holder.verifyText);

    }

    /**
     * Groups a row's views while getView sets them up; rows are not recycled, so it lives only for
     * that call.
     */
    static class ViewHolder {
        TextView etFixedField,verifyText;
        ImageView lock,eye_icon;
    }



    /**
     * Shows the dialog and sends the first code request at once, before the listeners below are
     * attached; any field name other than email is treated as phone.
     */
    public void  showAutentecationDialougeDialog(final Context context, final FixedField fixedField)
    {
        final Dialog dialog= new  Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(true);
        String authFor="";


        dialog.setContentView(R.layout.auth_alert_dialouge);
        dialog.show();

        if (fixedField.getFieldName().equalsIgnoreCase("email"))
        {
            authFor=(("Verify email address"));
            sendAuthCode("email",fixedField,dialog);
        }
        else
        {
            authFor=(("Verify phone number"));
            sendAuthCode("phone",fixedField,dialog);
        }

        TextView title= dialog.findViewById(R.id.title);
        final TextView resendCode= dialog.findViewById(R.id.resend_btn);
        final TextView verifyBtn =  dialog.findViewById(R.id.verifyBtn);
        TextView cancelBtn =  dialog.findViewById(R.id.CancelBtn);
        final ProgressBar progress_bar= dialog.findViewById(R.id.progress_bar);
        final TextView error= dialog.findViewById(R.id.error_mesg);
        final BlockWordEditText autcodeEdit=dialog.findViewById(R.id.et_aut_code) ;

        title.setText(authFor);

        // Typing hides any earlier error, and the verify button is enabled and themed only while
        // the box holds text; clearing the box disables the button and turns it grey.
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
                if(s.toString().equalsIgnoreCase(""))
                {
                    verifyBtn.setEnabled(false);
                    verifyBtn.setTextColor(ContextCompat.getColor(context, R.color.colorGray));
                }
                else {
                    verifyBtn.setEnabled(true);
                    verifyBtn.setTextColor(ThemeUtil.getTextColor(context));
                }


            }
        });



        // The cancel button closes the dialog directly, even while setCancelable(false) blocks the
        // back key during a pending check.
        cancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.cancel();
            }
        });

        // Locks the dialog, the code box and the button and shows progress while the server checks
        // the code; both callbacks in verifyAuthenticationCode undo this.
        verifyBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                dialog.setCancelable(false);
                autcodeEdit.setEnabled(false);
                verifyBtn.setEnabled(false);
                progress_bar.setVisibility(View.VISIBLE);
                if(fixedField.getFieldName().equalsIgnoreCase("email"))
                {
                    verifyAuthenticationCode("email",autcodeEdit.getText().toString(),dialog);
                }
                else {
                    verifyAuthenticationCode("phone", autcodeEdit.getText().toString(), dialog);
                }
            }
        });

        // Resend is greyed and disabled right after sending, and only a successful reply in
        // requestAuthenticationCode enables it again; after a failed request it stays disabled.
        resendCode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if(fixedField.getFieldName().equalsIgnoreCase("email"))
                {
                    sendAuthCode("email",fixedField,dialog);
                }
                else {
                    sendAuthCode("phone", fixedField, dialog);
                }

                resendCode.setTextColor(ContextCompat.getColor(context, R.color.dark_gray));
                resendCode.setEnabled(false);
            }
        });

    }

    /**
     * Shows the dialog's progress bar, then requests a code for the field's current value; an
     * authType other than email is sent as phone.
     */
    public void sendAuthCode(String authType, FixedField fixedField, Dialog dialog )
    {
        ProgressBar progress_bar= dialog.findViewById(R.id.progress_bar);
        progress_bar.setVisibility(View.VISIBLE);
        if (authType.equalsIgnoreCase("email"))
        {
            requestAuthenticationCode("email",fixedField.getFieldValue(),dialog);
        }
        else {
            requestAuthenticationCode("phone",fixedField.getFieldValue(),dialog);
        }
    }

    /**
     * Sends the code request with is_mock 0 and the field value as the channel. Success hides the
     * progress bar, keeps the si token from the reply for the later check, shows the server
     * message in a toast and re-enables resend; failure only hides the progress bar.
     */
    public void requestAuthenticationCode(String type, String value, final Dialog dialog)
    {
        AuthcodeRequest request = new AuthcodeRequest();
        request.setType(type);
        request.setChannel(value);
        request.setIs_mock(0);
        request.setMethod(Methods.AUTH_CODE_REQUEST_METHOD);


        final ProgressBar progress_bar = dialog.findViewById(R.id.progress_bar);
        ServerCommunicator.RequestAuthCode(request, new ServerResponseReceiver.Receiver<RequestAuthencodeResponse>() {
            @Override
            public void onReceiveResultProgress(final int Status, final int Progress) {

            }
            @Override
            public void onReceiveResultSuccess(final RequestAuthencodeResponse result, ConvoObject ar) {
                progress_bar.setVisibility(View.GONE);
                si=result.getData().getSi();
                Toast.makeText(context,result.getMessage(),Toast.LENGTH_SHORT).show();
                TextView resendCode= dialog.findViewById(R.id.resend_btn);
                resendCode.setTextColor(ThemeUtil.getTextColor(context));
                resendCode.setEnabled(true);
            }

            @Override
            public void onReceiveResultFailure(String errorTitle, String errorMessage, ConvoObject ar, int responseCode) {
                progress_bar.setVisibility(View.GONE);

            }

        },context);
    }

    /**
     * Sends the entered code together with the si stored by the last successful code request, so a
     * call made before any request has succeeded sends the initial empty string.
     */
    public void verifyAuthenticationCode(String authType,String code,final Dialog dialog)
    {
        final VerifyAuthCodeRequest request = new VerifyAuthCodeRequest();
        request.setAuth_mode(authType);
        request.setVerification_code(code);
        request.setSi(si);
        request.setIs_mock(0);
        request.setMethod(Methods.AUTH_VERIFY_AUTH_CODE_REQUEST_METHOD);

        final ProgressBar progress_bar=dialog.findViewById(R.id.progress_bar);
        final TextView error= dialog.findViewById(R.id.error_mesg);
        final TextView cancelBtn =  dialog.findViewById(R.id.CancelBtn);
        final TextView verifyBtn =  dialog.findViewById(R.id.verifyBtn);
        final BlockWordEditText autcodeEdit =  dialog.findViewById(R.id.et_aut_code);
        ServerCommunicator.VerifyAuthCode(request, new ServerResponseReceiver.Receiver<VerifyAuthCodeResponse>() {

            @Override
            public void onReceiveResultProgress(final int Status, final int Progress) {
            }
            @Override
            public void onReceiveResultSuccess(final VerifyAuthCodeResponse result, ConvoObject ar) {
                // Both outcomes first hide the progress bar and give back the control over the
                // dialog, the code box and the button that the verify click took away.
                progress_bar.setVisibility(View.GONE);
                error.setVisibility(View.VISIBLE);
                dialog.setCancelable(true);
                autcodeEdit.setEnabled(true);
                verifyBtn.setEnabled(true);

                // The verified flag is set both in the static EditProfileFragment field, which
                // populateVerifyButton reads, and on the current login user.
                if (request.getAuth_mode().equalsIgnoreCase("email"))
                {
                    EditProfileFragment.isEmailVerified=1;
                    LoginInformation.getCurrentLoginData().getUser().setEmail_verified(1);
                }
                else {
                    EditProfileFragment.isPhoneVerified=1;
                    LoginInformation.getCurrentLoginData().getUser().setPhone_verified(1);
                }
                dialog.dismiss();
                // Makes the list redraw its rows, so populateVerifyButton runs again and finds the
                // flag set to 1.
                notifyDataSetInvalidated();
            }

            @Override
            public void onReceiveResultFailure(String errorTitle, String errorMessage, ConvoObject ar, int responseCode) {
                error.setVisibility(View.VISIBLE);
                progress_bar.setVisibility(View.GONE);
                dialog.setCancelable(true);
                autcodeEdit.setEnabled(true);
                verifyBtn.setEnabled(true);
                // The server's own error text is not shown; every failure shows the same
                // invalid-code message.
                error.setText("Invalid Verification Code");
            }

        },context);
    }


}
