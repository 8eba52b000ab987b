/*
 * Shows a grid of square chat-image thumbnails: the caller supplies the file list and resource id
 * through the setters, getCount sizes the grid from that list, and getView loads each file's
 * thumbnail path into a new or reused drawee view through FrescoLoader.
 */
package com.synodor.android.ui.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.synodor.android.model.file.Files;
import com.synodor.android.util.FileUtils;
import com.synodor.android.util.FrescoLoader;
import com.synodor.android.util.ImageLoader;
import com.facebook.drawee.view.SimpleDraweeView;

public class ImageAdapter extends BaseAdapter {

    private Context mContext;
    private Files mFilesArray;
    private String resourceId;
    private ImageLoader imageLoader;
    public void setResourceId(String resourceId) {
        this.resourceId = resourceId;
    }
    /**
     * Must be called before the adapter is attached, since getCount and getView read this list
     * without a null check.
     */
    public void setmFilesArray(Files filesArray) {
        mFilesArray = filesArray;
    }

    public ImageAdapter(Context c, ImageLoader imageLoader) {
        mContext = c;
        this.imageLoader = imageLoader;
    }

    public int getCount() {
        return mFilesArray.getFiles().size();
    }

    public Object getItem(int position) {
        return null;
    }

    public long getItemId(int position) {
        return 0;
    }

    /**
     * Reuses convertView when one is given; only a fresh cell is set up with a 185 by 185 pixel
     * size, centre crop and 8 pixel padding, so recycled cells keep those settings.
     */
    public View getView(int position, View convertView, ViewGroup parent) {
        SimpleDraweeView imageView = null;
        if (convertView == null) {
            imageView = new SimpleDraweeView(mContext);
            imageView.setLayoutParams(new AbsListView.LayoutParams(185, 185));
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            imageView.setPadding(8, 8, 8, 8);

        }
        else {
            imageView = (SimpleDraweeView) convertView;
        }
        FrescoLoader.load(imageView, FileUtils.getChatImageThumbnailPath(resourceId, mFilesArray.getFiles().get(position).getThumbnailName(),
                6));
        return imageView;
    }
}
