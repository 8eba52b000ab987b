/*
 * Lists default-view options as checkable rows with a single selection held in selectedPosition,
 * where an option whose value is "custom" also shows a tag-aware text field. Row clicks, checkbox
 * clicks and focus on the custom field each change selectedPosition and then post
 * notifyDataSetChanged, so the checked state is always redrawn from that one index. Each
 * ViewHolder loads '@' recipient suggestions from ShareBaseManager as it is created. Tags picked
 * in the custom field are gathered into the adapter-wide selectedToList, which
 * enableDisableStartedBtn checks after every tag or text change.
 */
package com.synodor.android.ui.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.synodor.android.ConvoInstanceFactory;
import com.synodor.android.R;
import com.synodor.android.managers.ShareBaseManager;
import com.synodor.android.model.DefaultViewDataModel.Datum;
import com.synodor.android.model.DefaultViewDataModel.DefaultViewListModel;
import com.synodor.android.model.share.ShareBase;
import com.synodor.android.ui.widget.MultiAutoCompleteTextView;
import com.synodor.android.util.SoftKeyboard;
import com.synodor.android.util.UIUtils;
import com.google.android.material.textfield.TextInputLayout;
import com.onegravity.rteditor.RTManager;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Default_View_Adapter extends RecyclerView.Adapter<Default_View_Adapter.ViewHolder> {

    private DefaultViewListModel defaultViewListModel = null;
    /**
     * Index of the selected option, or -1 when none; every bind reads it back.
     */
    public int selectedPosition = -1;
    private RTManager mRTManager;
    public Context context;

    private ShareBaseManager shareBaseManager;
    private List<ShareBase> shareBaseList;
    private List<ShareBase> shareBaseListWithRecentsAtTop;
    private List<ShareBase> shareBaseListWithoutImportedContacts;
    /**
     * Shared by all rows; holds the ShareBase tags and link strings picked in a custom field.
     */
    private List<Object> selectedToList;

    public Default_View_Adapter(DefaultViewListModel defaultViewListModel, Context context) {

        this.defaultViewListModel = defaultViewListModel;
        this.context = context;
        // The loop does not stop at a match, so with several defaults the last one wins; indexOf
        // returns the first element equal to it.
        for (Datum datum : defaultViewListModel.getData()) {
            if (datum.getIsDefault() == 1) {
                selectedPosition = defaultViewListModel.getData().indexOf(datum);
            }
        }
        selectedToList = new ArrayList<>();


    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_default_view_options, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        if (defaultViewListModel != null) {
            Datum data = defaultViewListModel.getData().get(position);
            holder.selectionCheckBox.setText(data.getOptionName());
            if (data.getOptionValue().equalsIgnoreCase("custom")) {
                holder.selectionCheckBox.setText("");
                holder.custom_layout.setHint(data.getOptionName());
                holder.custom_layout.setVisibility(View.VISIBLE);
                holder.custom_et.setTag(data);
                // The position is kept under its own tag key beside the Datum so the focus
                // listener can tell which row gained focus; non-custom rows store -1 to opt out.
                holder.custom_et.setTag(R.string.postion_key,position);


            } else {
                holder.custom_layout.setVisibility(View.GONE);
                holder.selectionCheckBox.setText(data.getOptionName());
                holder.custom_et.setTag(R.string.postion_key,-1);
            }


            // Puts the cursor in the custom field when that option is the selected one, for
            // example after the focus listener below has selected it.
            if (data.getOptionValue().equalsIgnoreCase("custom") && position == selectedPosition) {
                holder.custom_et.requestFocus();

            }

            holder.itemView.setTag(position);
            holder.selectionCheckBox.setTag(position);
            if (selectedPosition == position) {
                holder.selectionCheckBox.setChecked(true);

            } else {
                holder.selectionCheckBox.setChecked(false);

            }
            holder.itemView.setOnClickListener(v -> {
                        selectedPosition = (int) v.getTag();
                        SoftKeyboard.hideKeyboard();
                        // The refresh is posted rather than run at once, which lets the click
                        // finish before every row is rebound to show the new check.
                        v.postDelayed(this::notifyDataSetChanged, 1);
                    }
            );
            holder.selectionCheckBox.setOnClickListener(v -> {
                final CheckBox checkBox = (CheckBox) v;

                // Unchecking the selected box leaves selectedPosition as it is, so the rebind
                // ticks it again; this listener can only move the selection, not clear it.
                if (checkBox.isChecked()) {
                    selectedPosition = (int) v.getTag();
                    SoftKeyboard.hideKeyboard();
                }
                v.postDelayed(this::notifyDataSetChanged, 1);
            });
            holder.custom_et.setOnFocusChangeListener((v, hasFocus) -> {
                Datum data1 = null;
                if(v.getTag()!=null)
                 data1 = (Datum) v.getTag();
                // Acts only when a custom row gains focus while it is not yet selected, so
                // refocusing the already selected field does not trigger another refresh.
                if(hasFocus && (int)v.getTag(R.string.postion_key)!=-1 && (int)v.getTag(R.string.postion_key)!= selectedPosition && data1!=null && data1.getOptionValue().equalsIgnoreCase("custom")){
                    selectedPosition = (int) v.getTag(R.string.postion_key);
                    v.postDelayed(this::notifyDataSetChanged, 100);
                    
                }
            });
        }

        // Listeners are added once per holder, because both calls add rather than replace and a
        // recycled holder would otherwise fire them several times; they act on this holder's
        // field.
        if (!holder.listenersAdded) {
        holder.listenersAdded = true;
        holder.custom_et.addTagListener(new MultiAutoCompleteTextView.Listener() {
            @Override
            public void tagAdded(Character token, Object tag) {
                ShareBase base = (ShareBase) tag;
                if (!selectedToList.contains(base)) {
                    selectedToList.add(base);
                }
                enableDisableStartedBtn(holder.custom_et);


            }

            @Override
            public void tagRemoved(Character token, Object tag) {
                // Removing any tag empties the whole list; enableDisableStartedBtn then puts the
                // field's tag back if exactly one remains.
                selectedToList.clear();
                enableDisableStartedBtn(holder.custom_et);
            }

            @Override
            public void linkAdded(String link) {
                selectedToList.add(link);
            }

            @Override
            public void hashTagAdded(Object tag) {

            }

            @Override
            public void queryChanged(Character token, String text) {
            }

            @Override
            public void workOptionAdded(Character token, Object tag) {

            }
        });
        holder.custom_et.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {

                if (s.toString().trim().equalsIgnoreCase("")) {
                    holder.custom_et.getSelectedTags().clear();
                }
                // Any edit resets selectedToList and rebuilds it from the field's selected tags; a
                // blank field clears those tags first, so the list ends up empty.
                selectedToList.clear();
                enableDisableStartedBtn(holder.custom_et);

            }
        });
        }

    }

    @Override
    public int getItemCount() {
        if (defaultViewListModel != null) {
            return defaultViewListModel.getData().size();
        }

        return 0;
    }

    public class ViewHolder extends RecyclerView.ViewHolder {

        CheckBox selectionCheckBox;
        TextInputLayout custom_layout;
        MultiAutoCompleteTextView custom_et;
        boolean listenersAdded;

        public ViewHolder(View itemView) {
            super(itemView);

            this.selectionCheckBox = itemView.findViewById(R.id.default_selection_checkbox);
            this.custom_layout = itemView.findViewById(R.id.custom_layout);
            this.custom_et = itemView.findViewById(R.id.custom_et);
            custom_et.setSource("Compose");

            selectionCheckBox.setPadding(UIUtils.dpToPx(16), 0, 0, 0);
            custom_et.setDefaultViewSelection(true);
            custom_et.setHashTagsEnabled(true);
            custom_et.setAlwaysShowDropDownOnTop(true);

            setCursorDrawableColor(custom_et, ContextCompat.getColor(context, R.color.white));

            // Sets the adapter's shared manager and reloads the recipient lists each time a holder
            // is created.
            shareBaseManager = ConvoInstanceFactory.getInstance(context).getShareBaseManager();
            updateReciepientsData();

            Map map = new HashMap<>();
            // Suggestions are keyed by the '@' token.
            map.put('@', shareBaseListWithoutImportedContacts);


            if (custom_et != null) {
                custom_et.setSuggestions(map);
                custom_et.notifyDataSetChanged();
            }


        }


    }

    /**
     * Swaps the data without notifying and without recomputing selectedPosition from the new
     * list's defaults.
     */
    public void setDefaultViewListModel(DefaultViewListModel defaultViewListModel) {
        this.defaultViewListModel = defaultViewListModel;
    }

    public void updateReciepientsData(){
        // The base list is fetched only when it is missing or has at most one entry; the
        // recents-first list and its copy are rebuilt on every call.
        if(shareBaseList == null || shareBaseList.size() <= 1) {
            shareBaseList = shareBaseManager.loadBaseSearchPostable(true);
        }
        shareBaseListWithRecentsAtTop = shareBaseManager.loadBaseSearchWithRecent(shareBaseList,true, true);
        shareBaseListWithoutImportedContacts = new ArrayList<>(shareBaseListWithRecentsAtTop);
    }
    public void enableDisableStartedBtn(MultiAutoCompleteTextView custom_et) {
        if (custom_et.getSelectedTags().size() == 1 && !selectedToList.contains(custom_et.getSelectedTags().get(0))) {
            selectedToList.add(custom_et.getSelectedTags().get(0));
        }

        if (selectedToList.size() == 1 && (custom_et.getText().toString().trim().startsWith("@") || custom_et.getText().toString().trim().startsWith("#"))) {
            custom_et.toString();
            Toast.makeText(context, "enabled started", Toast.LENGTH_LONG).show();
            SoftKeyboard.hideKeyboard();
            custom_et.clearFocus();


        } else {
            Toast.makeText(context, "disable started", Toast.LENGTH_LONG).show();
        }
    }

    public void setCursorDrawableColor(EditText editText, int color) {
        try {
            // Tints the cursor by reading TextView's private cursor resource and editor through
            // reflection and storing two color-filtered copies in the editor's cursor drawable
            // array.
            Field fCursorDrawableRes =
                    TextView.class.getDeclaredField("mCursorDrawableRes");
            fCursorDrawableRes.setAccessible(true);
            int mCursorDrawableRes = fCursorDrawableRes.getInt(editText);
            Field fEditor = TextView.class.getDeclaredField("mEditor");
            fEditor.setAccessible(true);
            Object editor = fEditor.get(editText);
            Field fCursorDrawable = editor.getClass().getDeclaredField("mCursorDrawable");
            fCursorDrawable.setAccessible(true);
            Drawable[] drawables = new Drawable[2];
            Resources res = editText.getContext().getResources();
            drawables[0] = res.getDrawable(mCursorDrawableRes);
            drawables[1] = res.getDrawable(mCursorDrawableRes);
            drawables[0].setColorFilter(color, PorterDuff.Mode.SRC_IN);
            drawables[1].setColorFilter(color, PorterDuff.Mode.SRC_IN);
            fCursorDrawable.set(editor, drawables);
        } catch (final Throwable ignored) {
        }
    }


}
