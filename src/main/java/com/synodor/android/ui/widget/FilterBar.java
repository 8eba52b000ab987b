/*
 * A search bar that inflates the filter_bar layout into itself and sets up its ClearableEditText.
 * The cursor stays hidden until the field is tapped and hides again when back is pressed before
 * the IME handles it. Newlines are removed from any inserted text. After every change, including
 * one made by setText, the whole text is passed to the QueryChangeListener if one is set.
 */
package com.synodor.android.ui.widget;

import android.content.Context;
import android.text.Editable;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;

import com.synodor.android.R;
import com.synodor.android.ui.interfaces.ImeListener;

public class FilterBar extends RelativeLayout {
    private ClearableEditText searchFieldEditText;
    private QueryChangeListener queryChangeListener;

    public FilterBar(Context context) {
        super(context);
        init();
    }

    public FilterBar(Context context, AttributeSet attr) {
        super(context, attr);
        init();
    }

    public FilterBar(Context context, AttributeSet attr, int defStyle) {
        super(context, attr, defStyle);
        init();
    }

    public void init() {
        final LayoutInflater linflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // With attachToRoot true, inflate returns this FilterBar itself, so the lookup below
        // searches the children just added.
        final View rl = linflater.inflate(R.layout.filter_bar, this, true);
        searchFieldEditText = rl.findViewById(R.id.search_field);
        // The cursor starts hidden and is shown only after the first tap on the field.
        searchFieldEditText.setCursorVisible(false);
        searchFieldEditText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                searchFieldEditText.setCursorVisible(true);
            }
        });

        searchFieldEditText.setImeListener(new ImeListener() {
            @Override
            public void onKeyPreImeSpace() {}

            @Override
            public void onKeyPreImeBack() {
                searchFieldEditText.setCursorVisible(false);
            }
        });

        // Drop newline input
        searchFieldEditText.setFilters(new InputFilter[]{new InputFilter() {
            // Returning null accepts the input unchanged. Deletions pass an empty source and are
            // always accepted. Pasting "a\nb" inserts "ab", and because of toString any spans in
            // that text are dropped.
            public CharSequence filter(CharSequence source, int start, int end,
                                       Spanned dest, int dstart, int dend) {
                if (source.length() > 0) {
                    if (source.subSequence(start, end).toString().indexOf('\n') >= 0) {
                        return source.subSequence(start, end).toString().replace("\n", "");
                    }
                }
                return null;
            }
        }});

        searchFieldEditText.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Changes made before a listener is set are never reported; a later listener sees
                // only later changes.
                if(queryChangeListener != null) {
                    queryChangeListener.onQueryChanged(s.toString());
                }
            }
        });
    }

    public String getText() {
        return searchFieldEditText.getText().toString();
    }

    /**
     * setText goes through the newline filter and the text watcher, so the listener is also
     * notified of programmatic changes.
     */
    public void setText(String text) {
        searchFieldEditText.setText(text);
    }

    public void setQueryChangeListener(QueryChangeListener listener) {
        queryChangeListener = listener;
    }

    public interface QueryChangeListener {
        void onQueryChanged(String query);
    }
}
