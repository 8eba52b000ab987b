/*
 * Reuses the parent list adapter's rows for picking a share target, hiding two of its labels and
 * marking at most one selected entry with a tick.
 */
package com.synodor.android.ui.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.synodor.android.R;
import com.synodor.android.model.share.ShareBase;

import java.util.List;

public class ShareWithSearchListAdapter extends NewPostListAdapter{
    private ShareBase selectedShareBase  = null;

    public ShareWithSearchListAdapter(Context context, List<ShareBase> arrayList) {
        super(context, arrayList);
    }

    public void setSelectedShareBase(ShareBase selectedShareBase) {
        this.selectedShareBase = selectedShareBase;
    }

    @Override public View getView(int position, View convertView, ViewGroup parent) {
        View v = super.getView(position, convertView, parent);
        ((ViewHolder)v.getTag()).recentTV.setVisibility(View.GONE);
        ((ViewHolder)v.getTag()).otherTV.setVisibility(View.GONE);

        // The test is reference identity, so only the very instance passed to setSelectedShareBase
        // gets the tick. The image is cleared in every other case, so a recycled row drops a tick
        // left from its earlier item.
        if(getItem(position) == this.selectedShareBase)
            ((ViewHolder)v.getTag()).checkIV.setImageDrawable(v.getResources().getDrawable(R.drawable.tick));
        else
            ((ViewHolder)v.getTag()).checkIV.setImageDrawable(null);

        return v;
    }
}
