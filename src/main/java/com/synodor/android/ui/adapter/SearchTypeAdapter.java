/*
 * Array adapter over strings whose item ids are the index each string had in the constructor list,
 * kept in a map.
 */
package com.synodor.android.ui.adapter;

import android.content.Context;
import android.widget.ArrayAdapter;

import java.util.HashMap;
import java.util.List;

public class SearchTypeAdapter extends ArrayAdapter<String> {
    HashMap<String, Integer> mIdMap = new HashMap<String, Integer>();

    public SearchTypeAdapter(Context context, int textViewResourceId, List<String> objects) {
        super(context, textViewResourceId, objects);
        // A repeated string keeps the index of its last occurrence, so for [a, b, a] both a rows
        // report id 2.
        for (int i = 0; i < objects.size(); ++i)
            mIdMap.put(objects.get(i), i);
    }

    @Override
    public long getItemId(int position) {
        String item = getItem(position);
        return mIdMap.get(item);
    }

}
