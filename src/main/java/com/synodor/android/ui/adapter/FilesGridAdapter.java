/*
 * Fills a grid with file cells. Images and playable videos show a Fresco thumbnail, and videos
 * also show an overlay; other files show a type icon with the file name. Files, resourceId and the
 * animating flag come from setters, and while isAnimating is true, binding skips all image loading
 * and title text. Views are recycled through a ViewHolder stored as the view's plain tag.
 */
package com.synodor.android.ui.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.synodor.android.ConvoMain;
import com.synodor.android.R;
import com.synodor.android.model.base.ConvoFile;
import com.synodor.android.util.FileUtils;
import com.synodor.android.util.FrescoLoader;
import com.synodor.android.util.StylesConfig;
import com.facebook.drawee.drawable.ScalingUtils;
import com.facebook.drawee.view.SimpleDraweeView;

import java.util.List;

/**
 * GridView adapter for files
 */
public class FilesGridAdapter extends BaseAdapter {

    private List<ConvoFile> mFilesArray;
    private String resourceId;
    private boolean isAnimating;
    private Drawable placeHolderDrawable = null;
    private Context mContext;
    private LayoutInflater layoutInflater;

    public FilesGridAdapter(Context context) {
        mContext = context;
        // The context is cast to AppCompatActivity, so any other context type throws
        // ClassCastException here.
        placeHolderDrawable = ((AppCompatActivity) mContext).getResources().getDrawable(R.drawable.person_image_empty);
        layoutInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    public void setResourceId(String resourceId) {
        this.resourceId = resourceId;
    }

    public void setFiles(List<ConvoFile> files) {
        mFilesArray = files;
    }

    public void setIsAnimating(boolean isAnimating) {
        this.isAnimating = isAnimating;
    }

    @Override
    public int getCount() {
        // Returns zero until setFiles is called, which keeps getItem from being reached on a null
        // list.
        if (mFilesArray != null) return mFilesArray.size();
        return 0;
    }

    @Override
    public ConvoFile getItem(int i) {
        return mFilesArray.get(i);
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {

        ViewHolder holder;
        if (view == null){
            holder = new ViewHolder();
            view = layoutInflater.inflate(R.layout.files_grid_item, parent, false);

            holder.image = view.findViewById(R.id.file_imageView);
            holder.videoIconOverlay = view.findViewById(R.id.video_icon_overlay);
            // The drawee hierarchy is configured once per inflated cell, with center-inside
            // scaling.
            FrescoLoader.setHierarchy(holder.image, null, 0, ScalingUtils.ScaleType.CENTER_INSIDE, ConvoMain.context);
            holder.fileIcon = view.findViewById(R.id.file_icon_imageView);
            holder.title = view.findViewById(R.id.file_title_textView);
            StylesConfig.applySmallFont(holder.title, StylesConfig.nameTextColor);
            
        } else holder = (ViewHolder) view.getTag();

        ConvoFile file = getItem(position);
        // Stored under a key so it sits beside, not over, the holder kept in the plain tag.
        view.setTag(R.id.file, file);

        boolean isVideo = file.isPlayableVideo();
        holder.videoIconOverlay.setVisibility(isVideo ? View.VISIBLE : View.GONE);
        
        if (file.isImage() || isVideo) {
            holder.title.setVisibility(View.GONE);
            holder.fileIcon.setVisibility(View.GONE);
            holder.image.setVisibility(View.VISIBLE);
            // While animating, a recycled cell keeps whatever thumbnail, icon or title it last
            // showed until it is bound again with the flag off.
            if (!isAnimating){
                // The thumbnail path is built from resourceId, the file's thumbnail name and its
                // app instance id, so setResourceId should be called before binding.
                FrescoLoader.setImages(holder.image, FileUtils.getChatImageThumbnailPath(resourceId, file.getThumbnailName(), file.getAppInstanceId()), null);
            }
        } else {
            holder.title.setVisibility(View.VISIBLE);
            holder.fileIcon.setVisibility(View.VISIBLE);
            holder.image.setVisibility(View.GONE);

            if (!isAnimating){
                FrescoLoader.loadFileIcon(file.getType(), mContext, file.getThumbnailName(), resourceId,
                        holder.fileIcon, file.getFileFormat(), null, null,file.isMobilePreviewAvailable());
                holder.title.setText(file.getName());
            }
        }

        // For a new cell this is the first time the holder is attached; it must be in place before
        // the view comes back as convertView.
        view.setTag(holder);
        return view;

    }

    @Override
    public long getItemId(int i) {
        return 0;
    }

    static class ViewHolder {
        public SimpleDraweeView image;
        public View videoIconOverlay;
        public SimpleDraweeView fileIcon;
        public TextView title;
    }

}
