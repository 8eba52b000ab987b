/*
 * Provides a top-bar search widget: it inflates a layout with an editable and a read-only search
 * field, a pill container, and back, refine and cancel buttons, and lets the host show, hide and
 * wire each part. Pill events go from the container to an internal listener. That listener keeps
 * the stored SearchQuery in step and then passes each event to whatever listener the host set
 * through setPillContainerListener. The keyboard's search action also reaches the host through
 * that internal listener. setSearchQuery loads a query into the fields and pills,
 * getSearchQueryItemsMap reads pills and typed text back out, and the height getters count one bar
 * height for each visible row.
 */
package com.synodor.android.ui.widget;

import android.content.Context;
import android.os.SystemClock;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.synodor.android.R;
import com.synodor.android.model.search.SearchQueryItem;
import com.synodor.android.ui.SearchQuery;
import com.synodor.android.util.FontsUtil;
import com.synodor.android.util.SoftKeyboard;
import com.synodor.android.util.StylesConfig;
import com.synodor.android.util.ThemeUtil;
import com.synodor.android.util.file.BlockWordUtil;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * This class encapsulate Pill container to allow search.
 */
public class SearchBar extends RelativeLayout {

    /**
     * Only one of the two text fields is visible at a time, as chosen by setEditable; the bar
     * starts with the read-only one.
     */
    private ClearableEditText searchTextEditable;
    private TextView searchTextNonEditable;
    private android.widget.ImageButton backButton;
    private android.widget.ImageButton refineBtn;
    private PillContainer pillContainer;

    /**
     * Set by the host and may be null, in which case pill events are handled internally and go no
     * further.
     */
    private PillContainer.PillContainerListener pillContainerListenerExternal;
    /**
     * Created in initListeners and registered with the pill container, so every pill event passes
     * through it first.
     */
    private PillContainer.PillContainerListener pillContainerListenerInternal;

    /**
     * Holds the bar's own query; it is null until setSearchQuery or getSearchQuery creates one,
     * and clear sets it back to null.
     */
    private SearchQuery searchQuery;
    /**
     * Pixel height of one row, read once in init and used by the height getters.
     */
    private int barHeight = 0;

     private RelativeLayout searchBarLayout;
     private RelativeLayout pillsLayout;
    private Button cancelBtn;
    Context context;

    public SearchBar(final Context context) {
        super(context);
        init();
        this.context=context;
    }

    public SearchBar(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public SearchBar(final Context context, final AttributeSet attrs, final int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    /**
     * The order of the steps matters: views are looked up first, then the text pill type is
     * excluded and the read-only mode is set, and only then are listeners built and registered.
     */
    private void init() {
        final LayoutInflater inflater = (LayoutInflater) this.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Because attachToRoot is true, the layout's children become children of this view, so the
        // lookups below find them.
        final View layout = inflater.inflate(R.layout.feed_top_bar_search, this, true);

        searchBarLayout = layout.findViewById(R.id.search_bar_layout);
        barHeight = getResources().getDimensionPixelOffset(R.dimen.action_bar_height);
        pillsLayout = layout.findViewById(R.id.pills_layout);
        pillContainer = layout.findViewById(R.id.search_pill_container);
        pillContainer.setEditable(false);
        backButton = (android.widget.ImageButton) layout.findViewById(R.id.feed_search_bar_back_btn);
        refineBtn = (android.widget.ImageButton) layout.findViewById(R.id.feed_search_bar_refine_btn);
        cancelBtn = layout.findViewById(R.id.feed_search_bar_cancel_btn);
        cancelBtn.setTypeface(FontsUtil.getTypeFace(getContext(), FontsUtil.Font.OpenSansReg));
        searchTextEditable = layout.findViewById(R.id.search_text_editable);
        searchTextEditable.setTypeface(FontsUtil.getTypeFace(getContext(), FontsUtil.Font.OpenSansReg));
        searchTextNonEditable = layout.findViewById(R.id.search_text_non_editable);
        searchTextNonEditable.setTypeface(FontsUtil.getTypeFace(getContext(), FontsUtil.Font.OpenSansReg));
        // Passes the Text type to the container's exclusion setting; the typed text is read from
        // the editable field instead, in getSearchQueryItemsMap.
        setExcludePillForType(SearchQueryItem.Type.Text);
        setEditable(false);
        applyStyles();
        // initListeners must run before addListeners, because addListeners registers
        // pillContainerListenerInternal, which does not exist until initListeners creates it.
        initListeners();
        addListeners();

        // Runs after applyStyles, so the theme's top-bar colour is the background these views end
        // up with.
        searchTextNonEditable.setBackgroundColor(ThemeUtil.getTopbarColor(getContext()));
        searchBarLayout.setBackgroundColor(ThemeUtil.getTopbarColor(getContext()));


        // Tint the text selection handles through the editor's private fields.
        try {
            // Each selection handle is replaced with a themed copy of its drawable; if any lookup
            // or assignment throws, the empty catch below swallows it and the handles not yet
            // replaced keep their defaults.
            Field field = TextView.class.getDeclaredField("mEditor");
            field.setAccessible(true);
            Object editor = field.get(searchTextEditable);

            // The handle fields are looked up on the editor object's runtime class, not on
            // TextView.
            Field bound_left = editor.getClass().getDeclaredField("mSelectHandleLeft");
            Field bound_right = editor.getClass().getDeclaredField("mSelectHandleRight");
            Field bound_center = editor.getClass().getDeclaredField("mSelectHandleCenter");

            bound_left.setAccessible(true);
            bound_right.setAccessible(true);
            bound_center.setAccessible(true);

            bound_left.set(editor, ThemeUtil.getDrawableColor(getContext(), ContextCompat.getDrawable(getContext(), R.drawable.text_select_handle_left)));
            bound_right.set(editor, ThemeUtil.getDrawableColor(getContext(), ContextCompat.getDrawable(getContext(), R.drawable.text_select_handle_right)));
            bound_center.set(editor, ThemeUtil.getDrawableColor(getContext(), ContextCompat.getDrawable(getContext(), R.drawable.text_select_handle)));
        } catch (Exception ignored) {
        }

    }

    private void initListeners() {
        searchTextEditable.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(final TextView v, final int actionId, final KeyEvent event) {
                // Only the search action is handled, and it is consumed even when no listener is
                // set; every other action returns false so default handling still runs.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    // forward the search action to the pill listener.
                    if (pillContainerListenerInternal != null) {
                        // The text is passed to BlockWordUtil with the field and then trimmed
                        // before the search is signalled, so listeners that read the field get the
                        // processed, trimmed text.
                        BlockWordUtil.comapreEditableWithBlockListwithoutspace(searchTextEditable.getText(),searchTextEditable);

                        searchTextEditable.setText(searchTextEditable.getText().toString().trim());

                        pillContainerListenerInternal.onSearchPressed();
                    }
                    return true; // consume.
                }
                return false; // pass on to other listeners.
            }
        });

        pillContainerListenerInternal = new PillContainer.PillContainerListener() {
            // Removes the crossed-off pill object from the stored query's items before telling the
            // host; this uses searchQuery directly, so a query must have been set or created
            // through getSearchQuery before a pill can be crossed off.
            @Override
            public void onPillCrossPress(final Object pill, final PillBox.PillType pillType) {
                // pill was removed from pill container, remove it from query objects too.
                searchQuery.getSearchQueryItems().remove(pill);

                if (pillContainerListenerExternal != null) {
                    pillContainerListenerExternal.onPillCrossPress(pill, pillType);
                }
            }

            // This and the remaining callbacks only relay to the host's listener, and they drop
            // the event when none is set.
            @Override
            public void onPillClick(final Object referenceToThe, final PillBox.PillType pillType) {
                if (pillContainerListenerExternal != null) {
                    pillContainerListenerExternal.onPillClick(referenceToThe, pillType);
                }
            }

            @Override
            public void onPillContainerClick() {
                if (pillContainerListenerExternal != null) {
                    pillContainerListenerExternal.onPillContainerClick();
                }
            }

            @Override
            public void onSearchPressed() {
                if (pillContainerListenerExternal != null) {
                    pillContainerListenerExternal.onSearchPressed();
                }
            }

            @Override
            public void onPillDataChanged() {
                if (pillContainerListenerExternal != null) {
                    pillContainerListenerExternal.onPillDataChanged();
                }
            }
        };
    }

    private void addListeners() {
        pillContainer.setPillContainerListener(pillContainerListenerInternal);
    }

    public void setBackButtonClickListener(final View.OnClickListener clickListener) {
        backButton.setOnClickListener(clickListener);
    }

    public void setRefineButtonClickListener(final View.OnClickListener clickListener) {
        refineBtn.setOnClickListener(clickListener);
    }

    public void setCancelButtonClickListener(final View.OnClickListener clickListener) {
        cancelBtn.setOnClickListener(clickListener);
    }

    /**
     * The container keeps the internal listener, so this only replaces the target that events are
     * passed to; null stops them being passed on.
     */
    public void setPillContainerListener(final PillContainer.PillContainerListener pillListener) {
        this.pillContainerListenerExternal = pillListener;
    }

    public void setEditable(final boolean editable) {
        if (editable) {
            searchTextEditable.setVisibility(VISIBLE);
            searchTextNonEditable.setVisibility(GONE);
        } else {
            searchTextEditable.setVisibility(GONE);
            searchTextNonEditable.setVisibility(VISIBLE);
        }
    }

    public void setExcludePillForType(final SearchQueryItem.Type type) {
        pillContainer.setExcludePillForType(type);
    }

    public void removeAllPills() {
        pillContainer.removeAllPills();
    }

    /**
     * For set filters.
     *
     * @param query search query with all pills types, constraints and values.
     */
    public void setSearchQuery(final SearchQuery query) {
        // A null query is ignored, leaving the current text, pills and stored query unchanged.
        if (query != null) {
            // Stores a new SearchQuery built from the argument rather than the caller's object.
            this.searchQuery = new SearchQuery(query);
            // Old pills are cleared first, so pills from an earlier query do not remain next to
            // the new ones.
            removeAllPills();
            String keyword = query != null ? query.getKeyword() : "";
            // A null or empty keyword clears both fields, so text from an earlier query does not
            // carry over.
            if (keyword != null && keyword.length() > 0) {
                searchTextNonEditable.setText(keyword);
                searchTextEditable.setText(keyword);
            } else {
                searchTextNonEditable.setText("");
                searchTextEditable.setText("");
            }
            // Pills are built from the caller's query items, while crossing a pill off removes it
            // from the stored query's list.
            pillContainer.addPills(query.getSearchQueryItems());
        }
    }

    public List<SearchQueryItem> getAllQueryItems(){
        return getSearchQuery().getSearchQueryItems();
    }

    /**
     * Never returns null: when no query is stored, it creates and keeps one with an empty item
     * list.
     */
    public SearchQuery getSearchQuery() {
        if (searchQuery == null) {
            searchQuery = new SearchQuery(new ArrayList<SearchQueryItem>());
        }
        return searchQuery;
    }

    /**
     * Both fields get the listener, so it works in either editable or read-only mode.
     */
    public void setOnTextViewClickListener(final View.OnClickListener listener) {
        searchTextNonEditable.setOnClickListener(listener);
        searchTextEditable.setOnClickListener(listener);
    }

    public void hideSearchBarLayout(final boolean hide) {
        if (hide) {
            searchBarLayout.setVisibility(View.GONE);
        } else {
            searchBarLayout.setVisibility(View.VISIBLE);
        }
    }

    public void hidePillsLayout(final boolean hide) {
        if (hide) {
            pillsLayout.setVisibility(View.GONE);
        } else {
            pillsLayout.setVisibility(View.VISIBLE);
        }
    }

    public void showRefineButton(final boolean show) {
        if (show) {
            refineBtn.setVisibility(View.VISIBLE);
        } else {
            refineBtn.setVisibility(View.GONE);
        }
    }

    public void showCancelButton(final boolean show) {
        if (show) {
            cancelBtn.setVisibility(View.VISIBLE);
        } else {
            cancelBtn.setVisibility(View.GONE);
        }
    }

    public void showBackButton(final boolean show) {
        if (show) {
            backButton.setVisibility(View.VISIBLE);
        } else {
            backButton.setVisibility(View.GONE);
        }
    }

    public void showRightButtons(final boolean showCancelBtn, final boolean showRefineBtn) {
        showCancelButton(showCancelBtn);
        showRefineButton(showRefineBtn);
    }

    /**
     * Registered on both fields, so the watcher fires whichever one changes.
     */
    public void addTextChangedListener(final TextWatcher textWatcher) {
        searchTextEditable.addTextChangedListener(textWatcher);
        searchTextNonEditable.addTextChangedListener(textWatcher);
    }

    /**
     * Builds a map with one item per type: if two pills share a type, the later one wins.
     * Non-blank typed text is then added as a Text item, replacing any Text pill. For example,
     * pills of types A, A2 and A, plus the text "  shoes ", give the second A pill, the A2 pill
     * and Text "shoes". The editable field is read even while the read-only field is shown.
     */
    public Map<SearchQueryItem.Type, SearchQueryItem> getSearchQueryItemsMap() {
        final List<Object> pillValues = pillContainer.getAllPillsInstances();
        final Map<SearchQueryItem.Type, SearchQueryItem> items = new HashMap<>();
        // The unchecked cast treats every pill instance as a SearchQueryItem; an object of any
        // other type would throw ClassCastException inside the loop.
        for (final SearchQueryItem searchQueryItem : (List<SearchQueryItem>) (List) pillValues) {
            items.put(searchQueryItem.getType(), searchQueryItem);
        }

        String text = searchTextEditable.getText().toString().trim();
        if (searchTextEditable.getText().toString().length() > 0 && text.length() > 0) {
            final SearchQueryItem searchQueryItem = new SearchQueryItem(text, SearchQueryItem.Type.Text);
            items.put(searchQueryItem.getType(), searchQueryItem);
        }
        return items;
    }

    /**
     * Reads only the editable field and returns the text untrimmed.
     */
    public String getText() {
        return searchTextEditable.getText().toString();
    }

    /**
     * Sets only the editable field; the read-only field keeps its text.
     */
    public void setText(final String text) {
        searchTextEditable.setText(text);
    }

    public void clearText() {
        searchTextEditable.setText("");
        searchTextNonEditable.setText("");
    }

    /**
     * When focus is true, a synthetic tap is posted to the field. When it is false, the keyboard
     * is hidden. In both cases the cursor is then moved to the end of the text.
     */
    public void setFocus(final boolean focus) {
        if (searchTextEditable != null) {
            if (focus) {
                // This is a hack for request focus on view but keyboard does not show. first tap after request focus does not take into effect.
                searchTextEditable.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // Both events are sent at (0, 0) with the same timestamp, so the field
                        // handles them as one short tap.
                        searchTextEditable.dispatchTouchEvent(MotionEvent.obtain(SystemClock.uptimeMillis(),
                                SystemClock.uptimeMillis(), MotionEvent.ACTION_DOWN, 0, 0, 0));
                        searchTextEditable.dispatchTouchEvent(MotionEvent.obtain(SystemClock.uptimeMillis(),
                                SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 0, 0, 0));
                    }
                }, 0);
            } else {
                SoftKeyboard.hideKeyBoardFromEditText(getContext(), searchTextEditable);
            }
            // The 100 ms delay lets the posted tap or the keyboard hiding run first, so the cursor
            // ends up after the last character.
            searchTextEditable.postDelayed(new Runnable() {
                @Override
                public void run() {
                    searchTextEditable.setSelection(searchTextEditable.getText().length());
                }
            }, 100);
        }
    }

    /**
     * Counts the container's current pills, not the items in the stored query.
     */
    public boolean hasPills() {
        return pillContainer.getAllPillsInstances().size() > 0;
    }

    /**
     * Clearing the query to null means the next getSearchQuery call starts with an empty item
     * list.
     */
    public void clear() {
        clearText();
        removeAllPills();
        searchQuery = null;
    }

    /**
     * Adds one bar height for each visible row; for example, with a bar height of 56 px, both rows
     * visible give 112 and a hidden pills row gives 56.
     */
    public int getVisibleHeight() {
        int height = 0;
        height += getSearchFieldHeight();
        height += getPillsViewHeight();
        return height;
    }

    public int getPillsViewHeight() {
        int height = 0;
        if (isPillsViewVisible()) {
            height += barHeight;
        }

        return height;
    }

    public int getSearchFieldHeight() {
        int height = 0;
        if (isSearchFieldVisible()) {
            height += barHeight;
        }

        return height;
    }

    /**
     * Only VISIBLE counts, so an INVISIBLE layout adds no height even though it still takes up
     * space.
     */
    public boolean isSearchFieldVisible() {
        return searchBarLayout.getVisibility() == View.VISIBLE;
    }

    public boolean isPillsViewVisible() {
        return pillsLayout.getVisibility() == View.VISIBLE;
    }

    /**
     * Called in init before the theme background colours are applied, so those colours override
     * the header bar colour set here.
     */
    private void applyStyles() {
        StylesConfig.applyHeaderBarColor(searchBarLayout);
        StylesConfig.applyRegularLargeFont(searchTextNonEditable, StylesConfig.headerBarTextColor);
        StylesConfig.applyRegularLargeFont(searchTextEditable, StylesConfig.headerBarTextColor);
        StylesConfig.applyHeaderButtonsStyle(cancelBtn);
    }

}
