package com.synodor.android.poll.adapter;

import android.content.Context;
import android.view.View;

import androidx.annotation.NonNull;

import com.facebook.drawee.view.SimpleDraweeView;
import com.synodor.android.R;
import com.synodor.android.model.resource.feed.Option;
import com.synodor.android.poll.listener.OnClickSelectOption;

/**
 * Options of an image poll in a feed item: each option's image above its text, voted as in a text
 * poll; tapping the image opens the poll's images in the gallery.
 */
public class FeedImagePollAdapter extends FeedTextPollAdapter {
    private String resourceID;
    private String resourceType;

    public FeedImagePollAdapter(Context context, OnClickSelectOption listener) {
        super(context, listener);
    }

    public void setResourceID(String resourceID) {
        this.resourceID = resourceID;
    }

    public void setResouceType(String resourceType) {
        this.resourceType = resourceType;
    }

    @Override
    protected int layout() {
        return R.layout.feed_image_poll_item;
    }

    @Override
    public void onBindViewHolder(@NonNull OptionHolder holder, int position) {
        super.onBindViewHolder(holder, position);
        Option option = options.get(position);
        SimpleDraweeView image = holder.itemView.findViewById(R.id.poll_option_image);
        if (option.getFile() != null) image.setImageURI(option.getFile().getFileUrl(resourceID, context, resourceType));
        image.setOnClickListener(v -> listener.onOpenGallery(feedItem));
    }
}
