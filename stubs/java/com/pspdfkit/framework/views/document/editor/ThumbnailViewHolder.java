// Stand-in for the PDF SDK's internal ThumbnailViewHolder: holds a thumbnail view, its bitmap and its pending render.
package com.pspdfkit.framework.views.document.editor;

import android.graphics.Bitmap;

import androidx.recyclerview.widget.RecyclerView;

import io.reactivex.disposables.Disposable;

public class ThumbnailViewHolder extends RecyclerView.ViewHolder {
    public Bitmap bitmap;
    public Disposable renderDisposable;

    public ThumbnailViewHolder(ThumbnailItemView itemView, ThumbnailGridRecyclerView.ThumbnailGridListener listener, ThumbnailCellConfig config) {
        super(itemView);
    }
}
