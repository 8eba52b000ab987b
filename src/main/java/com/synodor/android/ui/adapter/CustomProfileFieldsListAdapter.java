/*
 * Shows each entry of the static EditProfileFragment.customFields list as one editable text row
 * and writes edits straight back into that shared list. getView inflates and binds a row only when
 * no convertView is given. Because every position is its own view type, ListView hands back a
 * recycled view only for that same position, so a bound row never has to be rebound for another
 * field. Each row's MutableWatcher remembers its position and, once switched on, copies the
 * trimmed text into the matching CustomField on every change. Locked fields show a lock icon and
 * cannot be edited or focused.
 */
package com.synodor.android.ui.adapter;

import android.content.Context;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.MultiAutoCompleteTextView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.synodor.android.R;
import com.synodor.android.model.profile.userprofile.CustomField;
import com.synodor.android.ui.EditProfileFragment;
import com.synodor.android.util.StylesConfig;

/**
 * Adapter for custom profile field items of {@link EditProfileFragment}
 */
public class CustomProfileFieldsListAdapter extends BaseAdapter {
    private Context context;
    private LayoutInflater layoutInflater;
    /**
     * When true, the first row asks for focus as it is built; the one-argument constructor leaves
     * it at its default of false.
     */
    private boolean canfocus;

    public CustomProfileFieldsListAdapter(Context context, boolean canfocus) {
        this.context = context;
        this.canfocus = canfocus;
        layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

    }

    public CustomProfileFieldsListAdapter(Context context) {
        this.context = context;
        layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

    }

    @Override
    public int getCount() {
        return EditProfileFragment.customFields.size();
    }

    @Override
    public int getViewTypeCount() {
        // One view type per row, paired with getItemViewType returning the position, so a recycled
        // view is only reused for the row it was built for; for example, 3 fields give types 0, 1
        // and 2.
        return getCount();
    }


    @Override
    public int getItemViewType(int position) {
        return position;
    }


    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = layoutInflater.inflate(R.layout.custom_profile_filed_item, parent, false);
            holder = new ViewHolder();
            holder.etCustomField = convertView.findViewById(R.id.et_field);
            holder.lock = convertView.findViewById(R.id.lock);
            holder.mWatcher = new MutableWatcher();

            CustomField customField = EditProfileFragment.customFields.get(position);
            holder.etCustomField.addTextChangedListener(holder.mWatcher);
            // The watcher is attached but inactive while the stored value is loaded, so setText
            // below does not write the same value back into the field model.
            holder.mWatcher.setActive(false);

            holder.etCustomField.setText(customField.getFieldValue(), TextView.BufferType.EDITABLE);
            holder.etCustomField.setHint(customField.getFieldName());
            holder.etCustomField.setHintTextColor(ContextCompat.getColor(context,R.color.white_edit_box_hint_color));
            holder.mWatcher.setPosition(position);

            holder.mWatcher.setActive(true);

            StylesConfig.applyRegularFont(holder.etCustomField);

            if (customField.getIsLocked()) {
                holder.lock.setVisibility(View.VISIBLE);
                holder.etCustomField.setEnabled(false);
                holder.etCustomField.setFocusable(false);
            } else {
                holder.lock.setVisibility(View.GONE);
                holder.etCustomField.setEnabled(true);
                holder.etCustomField.setFocusable(true);
                holder.etCustomField.setInputType(InputType.TYPE_CLASS_TEXT);
            }

            if (position == 0 && canfocus) {
                holder.etCustomField.requestFocus();
            }
            convertView.setTag(holder);
            applyStyles(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // Runs on every call, for new and recycled rows alike, and places the cursor after the
        // last character.
        holder.etCustomField.setSelection(holder.etCustomField.getText().length());
        return convertView;
    }

    private void applyStyles(ViewHolder holder) {
        StylesConfig.applyRegularFont(holder.etCustomField);
    }

    static class ViewHolder {
        MultiAutoCompleteTextView etCustomField;
        ImageView lock;
        public MutableWatcher mWatcher;
    }


    /**
     * Per-row TextWatcher whose position and active flag are set by getView; only afterTextChanged
     * does any work.
     */
    class MutableWatcher implements TextWatcher {
        private boolean mActive;
        private int mPosition;

        void setPosition(int position) {
            this.mPosition = position;
        }

        void setActive(boolean active) {
            this.mActive = active;
        }

        public void afterTextChanged(Editable s) {
            if (mActive) {
                // The text is trimmed before it is stored, so typing "  a " saves "a" while the
                // box keeps showing the spaces.
                String inputText = s.toString().trim();
                EditProfileFragment.customFields.get(mPosition).setFieldValue(inputText);
            }
        }

        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }
    }

}
