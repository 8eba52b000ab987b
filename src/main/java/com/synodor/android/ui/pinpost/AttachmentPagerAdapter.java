/*
 * A RecyclerView adapter that shows a note's attached files as a carousel, one item per file.
 * Position i indexes the note's file list and, in parallel, the thumbnail width and height lists
 * from the display properties. onBindViewHolder first hides every child view, then shows and sizes
 * those for the file's kind: image or video thumbnail, GIF, document preview, or a generic file
 * icon. ViewHolder records the layout's default file sizes so the icon case can restore them on
 * recycled holders.
 */
package com.synodor.android.ui.pinpost;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.synodor.android.R;
import com.synodor.android.model.base.ConvoFile;
import com.synodor.android.model.resource.DetailResponse;
import com.synodor.android.model.resource.note.NoteResponse;
import com.synodor.android.util.FrescoLoader;
import com.synodor.android.util.UIUtils;
import com.synodor.android.util.UnitConversionUtils;
import com.facebook.drawee.view.SimpleDraweeView;

import java.util.ArrayList;

public class AttachmentPagerAdapter extends RecyclerView.Adapter<AttachmentPagerAdapter.ViewHolder> {
    private ArrayList<Integer> thumbWidths;
    private ArrayList<Integer> thumbHeights;
    /**
     * Always cast to NoteResponse when read, so only a NoteResponse works here.
     */
    private DetailResponse detailResponse;
    private Activity mContext;
    private final int maxFileHeight;
    private final int maxFileWidth;

    public AttachmentPagerAdapter(FragmentActivity context, DetailResponse detailResponse) {
        mContext = context;
        this.detailResponse = detailResponse;
        thumbWidths = detailResponse.getDisplayProperties().getThumbWidths();
        thumbHeights = detailResponse.getDisplayProperties().getThumbHeights();
        // Fallback size of 284 by 190 dp, in pixels, for files with no usable thumbnail size.
        maxFileHeight = (int) UnitConversionUtils.dipToPixels(context, 190f);
        maxFileWidth = (int) UnitConversionUtils.dipToPixels(context, 284f);
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.image_carousel_element, viewGroup, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder viewHolder, int i) {
        // The thumb width and height lists must hold at least as many entries as the file list, or
        // these lookups fail.
        ConvoFile convoFile = (ConvoFile) ((NoteResponse) detailResponse).getFiles()
                .getFiles().get(i);
        int width = thumbWidths.get(i);
        int height = thumbHeights.get(i);
        // If either dimension is 0, both are replaced, e.g. a 0 by 150 thumbnail is shown at 284
        // by 190 dp.
        if (width == 0 || height == 0) {
            width = maxFileWidth;
            height = maxFileHeight;
        }

        // Holders are recycled, so everything a previous file may have shown is hidden first.
        viewHolder.playOverlay.setVisibility(convoFile.isPlayableVideo() ? View.VISIBLE : View.GONE);
        viewHolder.fileView.setVisibility(View.GONE);
        viewHolder.fileFooter.setVisibility(View.GONE);
        viewHolder.extension.setVisibility(View.GONE);
        viewHolder.imageView.setVisibility(View.GONE);
        viewHolder.gifView.setVisibility(View.GONE);
        viewHolder.gifSpinner.setVisibility(View.GONE);
        viewHolder.searchMatchesTv.setVisibility(View.GONE);
        // Images and playable videos share the thumbnail path; only videos get the play overlay.
        if (convoFile.isImage() || convoFile.isPlayableVideo()) {
            FrescoLoader.load(viewHolder.imageView, convoFile.getRequestThumb(), null);
            viewHolder.imageView.getLayoutParams().height = height;
            viewHolder.imageView.getLayoutParams().width = width;
            viewHolder.imageView.setVisibility(View.VISIBLE);
            viewHolder.playOverlay.setVisibility(convoFile.isPlayableVideo() ? View.VISIBLE : View.GONE);
            viewHolder.fileView.setVisibility(View.GONE);
            viewHolder.fileFooter.setVisibility(View.GONE);
            viewHolder.extension.setVisibility(View.GONE);
        } else if (convoFile.isGif()) {
            // GIFs load the main request rather than the thumbnail.
            FrescoLoader.load(viewHolder.gifView, convoFile.getRequestMain(), null);
            viewHolder.gifView.getLayoutParams().height = height;
            viewHolder.gifView.getLayoutParams().width = width;
            viewHolder.gifView.setVisibility(View.VISIBLE);
            viewHolder.playOverlay.setVisibility(!convoFile.isPlayableVideo() ? View.GONE : View.VISIBLE);
            viewHolder.fileView.setVisibility(View.GONE);
            viewHolder.fileFooter.setVisibility(View.GONE);
            viewHolder.extension.setVisibility(View.GONE);
        } else if (convoFile.isDocument() && convoFile.isMobilePreviewAvailable()) {
            FrescoLoader.load(viewHolder.fileView, convoFile.getRequestThumb(), null);
            viewHolder.extension.setText(convoFile.getType());
            UIUtils.setExtensionBG(mContext, convoFile.getType(), viewHolder.extension);
            viewHolder.file_name.setText(convoFile.getName());
            viewHolder.fileView.getLayoutParams().height = height;
            viewHolder.fileView.getLayoutParams().width = width;
            viewHolder.fileFooter.getLayoutParams().width = width;
            viewHolder.fileView.setVisibility(View.VISIBLE);
            viewHolder.fileFooter.setVisibility(View.VISIBLE);
            viewHolder.file_name.setVisibility(View.VISIBLE);
            viewHolder.extension.setVisibility(View.VISIBLE);
        } else {
            // Other files get an icon at the layout's default size, restored because a recycled
            // holder may carry sizes from an earlier bind.
            FrescoLoader.loadFileIcon(convoFile.getType(), mContext, convoFile.getThumbnailName(),
                    detailResponse.getResourceId(), viewHolder.fileView, convoFile.getFileFormat(), detailResponse.getResourceType(), null, convoFile.isMobilePreviewAvailable());
            viewHolder.extension.setText(convoFile.getType());
            viewHolder.file_name.setText(convoFile.getName());
            UIUtils.setExtensionBG(mContext, convoFile.getType(), viewHolder.extension);
            viewHolder.fileView.getLayoutParams().height = viewHolder.defaultFileHeight;
            viewHolder.fileView.getLayoutParams().width = viewHolder.defaultFileWidth;
            viewHolder.fileFooter.getLayoutParams().width = viewHolder.defaultFooterWidth;
            viewHolder.fileView.setVisibility(View.VISIBLE);
            viewHolder.fileFooter.setVisibility(View.VISIBLE);
            viewHolder.file_name.setVisibility(View.VISIBLE);
            viewHolder.extension.setVisibility(View.VISIBLE);
        }

    }

    @Override
    public int getItemCount() {
        // The count comes only from the file list; the thumbnail lists are not checked here.
        return ((NoteResponse) detailResponse).getFiles().getFiles().size();
    }


    public class ViewHolder extends RecyclerView.ViewHolder {
        SimpleDraweeView imageView;
        View playOverlay;
        SimpleDraweeView gifView;
        SimpleDraweeView fileView;
        RelativeLayout fileFooter;
        TextView file_name;
        TextView extension;
        View gifSpinner;
        TextView searchMatchesTv;
        /**
         * Taken from the freshly inflated layout, before any bind resizes the views.
         */
        int defaultFileWidth;
        int defaultFileHeight;
        int defaultFooterWidth;

        public ViewHolder(View view) {
            super(view);
            imageView = view.findViewById(R.id.carousel_image_feed);
            playOverlay = view.findViewById(R.id.playOverlay);
            gifView = view.findViewById(R.id.carousel_gif_feed);
            fileView = view.findViewById(R.id.carousel_file_feed);
            fileFooter = view.findViewById(R.id.file_footer);
            extension = view.findViewById(R.id.extension);
            gifSpinner = view.findViewById(R.id.feed_spinner);
            searchMatchesTv = view.findViewById(R.id.search_matches_tv);
            file_name = view.findViewById(R.id.file_name);
            defaultFileWidth = fileView.getLayoutParams().width;
            defaultFileHeight = fileView.getLayoutParams().height;
            defaultFooterWidth = fileFooter.getLayoutParams().width;
        }
    }

}
