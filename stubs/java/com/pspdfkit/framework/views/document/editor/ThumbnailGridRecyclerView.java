// Stand-in for the PDF SDK's internal ThumbnailGridRecyclerView: the grid of page thumbnails.
package com.pspdfkit.framework.views.document.editor;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public class ThumbnailGridRecyclerView extends RecyclerView {
    public interface ThumbnailGridListener {
        void onPageClick(ThumbnailGridRecyclerView view, int pageIndex);
        boolean onPageLongClick(ThumbnailGridRecyclerView view, int pageIndex, View itemView);
    }

    public ThumbnailGridRecyclerView(Context context, AttributeSet attrs) { super(context, attrs); }
}
