package com.synodor.android.ui.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.synodor.android.ConvoMain;
import com.synodor.android.R;

import java.util.ArrayList;

public class FileSearchListAdapter extends BaseAdapter {
    LayoutInflater layoutInflater;
    RelativeLayout fileSearchListRowLayout;
    View fileSearchListEmptyView;
    TextView fileSearchStaticText;
    ImageView fileCheckItemCheckBox;
    ArrayList<String> stringArrayList = null;
    /**
     * Only stored and returned here. getView does not read it.
     */
    boolean isAllFilesChecked = false;
    /**
     * Starts at 0, so the first row shows the tick until this is changed.
     */
    int checkedRowPosition = 0;
    private ConvoMain.SearchedQueryDataObjectListener searchedQueryDataObjectListener;

    public boolean isAllFilesChecked() {
        return isAllFilesChecked;
    }

    public void setAllFilesChecked(boolean allFilesChecked) {
        isAllFilesChecked = allFilesChecked;
    }

    public int getCheckedRowPosition() {
        return checkedRowPosition;
    }

    public void setCheckedRowPosition(int checkedRowPosition) {
        this.checkedRowPosition = checkedRowPosition;
    }

    /**
     * Constructor to create instance of FileSearchListAdapter
     *
     * @param inflater      {@link LayoutInflater} to inflate the view
     * @param stringList    {@link ArrayList<String>} returned response
     * @param ssListener    {@link ConvoMain.SearchedQueryDataObjectListener} Global interface to update current query to ConvoMain
     *                      </p>
     */
    public FileSearchListAdapter(LayoutInflater inflater, ArrayList<String> stringList, ConvoMain.SearchedQueryDataObjectListener ssListener) {
        layoutInflater = inflater;
        stringArrayList = stringList;
        searchedQueryDataObjectListener = ssListener;
    }

    @Override
    public int getCount() {
        // stringArrayList must not be null.
        return stringArrayList.size();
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
     * Get the View of file search list for search result records for search and attachment view
     *
     * @param position {@link int} position of row to be added
     * @param view     {@link View} AutoCompleteTextView to set the view and have the dropdown view on suggestions
     * @param parent   {@link ViewGroup} to set all records in ViewGroup
     *                 </p>
     * @return View to be set in AutoCompleteTextView dropdown
     */

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        if (view == null) {
            // Views are looked up again on every call, because this adapter keeps no holder.
            view = layoutInflater.inflate(R.layout.file_search_list_row, null, false);
        }
        // These fields are overwritten on each call and end up pointing at the views of the last
        // row bound.
        fileSearchStaticText = view.findViewById(R.id.file_search_static_text_view);
        fileCheckItemCheckBox = view.findViewById(R.id.check_search_iv);

        fileSearchStaticText.setText(stringArrayList.get(position));
        fileSearchListRowLayout = view.findViewById(R.id.file_search_list_row_layout);
        fileSearchListEmptyView = view.findViewById(R.id.empty_file_search_view);
        // Every bind resets the row to visible and the empty view to hidden, since a reused view
        // may carry either state.
        fileSearchListRowLayout.setVisibility(View.VISIBLE);
        fileSearchListEmptyView.setVisibility(View.GONE);
        // The tick is cleared on every other row because a reused view may still show it.
        if (checkedRowPosition == position) {
            fileCheckItemCheckBox.setImageDrawable(view.getResources().getDrawable(R.drawable.tick));
        } else {
            fileCheckItemCheckBox.setImageDrawable(null);
        }
        return view;
    }


}
