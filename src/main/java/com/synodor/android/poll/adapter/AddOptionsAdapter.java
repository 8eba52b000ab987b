package com.synodor.android.poll.adapter;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;

import com.synodor.android.R;
import com.synodor.android.poll.listener.OnClickTextItem;
import com.synodor.android.poll.listener.UpdateShareBtnListner;

import java.util.ArrayList;

/**
 * The option rows of a text poll being created. Each row edits its entry of the given list in
 * place and can be removed; sharing is enabled while the title and the first two options are
 * filled in.
 */
public class AddOptionsAdapter extends BaseAdapter {
    private final Context context;
    private final ArrayList<String> options;
    private final OnClickTextItem onClickTextItem;
    private final UpdateShareBtnListner updateShareBtnListner;
    private String titleText = "";

    public AddOptionsAdapter(Context context, ArrayList<String> options, OnClickTextItem onClickTextItem, UpdateShareBtnListner updateShareBtnListner) {
        this.context = context;
        this.options = options;
        this.onClickTextItem = onClickTextItem;
        this.updateShareBtnListner = updateShareBtnListner;
    }

    public void setTitleText(String titleText) {
        this.titleText = titleText;
    }

    private void updateShareBtn() {
        boolean filled = options.size() >= 2 && !titleText.trim().isEmpty();
        for (int i = 0; i < options.size() && i < 2; i++) filled &= !options.get(i).trim().isEmpty();
        updateShareBtnListner.onUpdateShareBtn(filled);
    }

    @Override
    public int getCount() {
        return options.size();
    }

    @Override
    public Object getItem(int position) {
        return options.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView != null ? convertView : LayoutInflater.from(context).inflate(R.layout.poll_text_option_item, parent, false);
        EditText optionET = view.findViewById(R.id.poll_option_et);
        ImageView removeIV = view.findViewById(R.id.poll_option_remove);
        // A recycled row drops the watcher of the row it showed before.
        if (optionET.getTag() instanceof TextWatcher) optionET.removeTextChangedListener((TextWatcher) optionET.getTag());
        optionET.setText(options.get(position));
        optionET.setHint("Option " + (position + 1));
        TextWatcher watcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (position < options.size()) options.set(position, s.toString());
                updateShareBtn();
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        };
        optionET.addTextChangedListener(watcher);
        optionET.setTag(watcher);
        removeIV.setOnClickListener(v -> onClickTextItem.onRemoveTextPollItem(position));
        return view;
    }
}
