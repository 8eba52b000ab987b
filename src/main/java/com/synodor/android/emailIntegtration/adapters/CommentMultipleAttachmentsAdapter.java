/*
 * RecyclerView adapter that shows attached files as carousel cells, each one an image or video
 * preview, a gif loaded after a delay, or a file icon with its name and extension.
 * onBindViewHolder first sizes the cell, so a lone file fills the parent and several use the
 * layout's width, then setData hides the content views and routes the file to processImageOrVideo
 * or processNonImageFile. Taps and long presses go to the OnItemLongClickListener with the bound
 * position, so that listener must be set before a cell is touched. isPublishingComment switches
 * image loading to a placeholder-aware path that skips the gif step.
 */
package com.synodor.android.emailIntegtration.adapters;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.synodor.android.R;
import com.synodor.android.model.base.ConvoFile;
import com.synodor.android.model.comments.Conversation;
import com.synodor.android.model.file.File;
import com.synodor.android.model.resource.feed.FeedItemFile;
import com.synodor.android.model.resource.feed.SearchMatchingFile;
import com.synodor.android.ui.widget.TypefaceTextView;
import com.synodor.android.util.FrescoLoader;
import com.synodor.android.util.UIUtils;
import com.facebook.drawee.view.SimpleDraweeView;

import java.util.List;

public class CommentMultipleAttachmentsAdapter extends RecyclerView.Adapter<CommentMultipleAttachmentsAdapter.MyViewHolder> {
    private Context context;
    private List<File> files;
    private View itemView;
    boolean shouldLoadInstant = false;
    private Conversation.DisplayProperties displayProperties;
    private OnItemLongClickListener onItemLongClickListener;
    /**
     * When true, processImageOrVideo loads the thumbnail through FrescoLoader.load with the file's
     * in-memory bitmap as placeholder and never starts a gif load.
     */
    private boolean isPublishingComment=false;
    View.OnClickListener onClickListenerItem;

    public void setPublishingComment(boolean publishingComment) {
        isPublishingComment = publishingComment;
    }

    public void setDisplayProperties(Conversation.DisplayProperties displayProperties) {
        this.displayProperties = displayProperties;
    }

    public void setOnItemLongClickListener(OnItemLongClickListener onItemLongClickListener) {
        this.onItemLongClickListener = onItemLongClickListener;
    }

    public CommentMultipleAttachmentsAdapter(Context context, List<File> files)
    {
        this.context = context;
        this.files = files;

    }

    public List<File> getFiles() {
        return files;
    }

    /**
     * Replaces only the list reference and makes no notify call, so the caller must notify the
     * adapter before the change appears.
     */
    public void setFiles(List<File> files) {
        this.files = files;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, final int i) {
        itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.multiple_attachemts_items, parent, false);
        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, final int position) {
        // Width is applied on every bind, before the data, so a recycled holder picks up the
        // single-or-many rule for the current list size.
        setWidth( holder);
        setData(holder, position);

    }

    @Override
    public int getItemCount() {
        // A null list counts as empty.
        if(files != null)
            return files.size();
        else return 0;

    }

    private void setData(MyViewHolder holder, final int position){

        // Any exception while binding is printed and swallowed, leaving the cell in whatever state
        // it had reached.
        try{
            final String resourceId = files.get(position).getItemId();
            View elementLayout = holder.elementLayout;
            ((RelativeLayout) elementLayout).setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View view) {
                    onItemLongClickListener.onItemLongClicked(position);
                    return true;
                }
            });

            holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    onItemLongClickListener.onItemLongClicked(position);
                    return true;
                }
            });

            (elementLayout).setOnClickListener(view -> onItemLongClickListener.onClickItem(files.get(position), holder.imageORvideoFile, position));

            if(position < files.size()) {
                SimpleDraweeView imageORvideoFile = holder.imageORvideoFile;
                File finalFile = files.get(position);
                final SimpleDraweeView finalImageOrVideoFileView = imageORvideoFile ;
                SimpleDraweeView gifFile = holder.gifFile;
                final View gifSpinner = holder.feedSpinner;
                SimpleDraweeView pdfFile = holder.pdfFile;
                RelativeLayout fileFooterRL = holder.fileFooterRL;
                View playOverlay = holder.playOverlay;
                TypefaceTextView search_matchesTV = holder.search_matchesTV;
                // The play overlay is set before the branch below, so it also stays correct for
                // non-image files.
                int playVisibility = finalFile.isPlayableVideo() ? View.VISIBLE : View.GONE;
                playOverlay.setVisibility(playVisibility);
                pdfFile.setVisibility(View.GONE);
                fileFooterRL.setVisibility(View.GONE);
                search_matchesTV.setVisibility(View.GONE);
                finalImageOrVideoFileView.setVisibility(View.GONE);
                gifFile.setVisibility(View.GONE);
                // A pending gif load from an earlier bind of this recycled cell is stored as the
                // gif view's plain tag; removing it keeps that delayed load from putting the old
                // file into this cell.
                Object pendingGifLoad = gifFile.getTag();
                if (pendingGifLoad instanceof Runnable) gifFile.removeCallbacks((Runnable) pendingGifLoad);

                if( (finalFile.isImage()) || (finalFile.isPlayableVideo())  ) {
                    processImageOrVideo(fileFooterRL, pdfFile, finalImageOrVideoFileView, position, imageORvideoFile, finalFile, gifFile, gifSpinner, resourceId,elementLayout);
                } else {
                    processNonImageFile(pdfFile, position, fileFooterRL, finalImageOrVideoFileView, gifFile, gifSpinner, holder, finalFile, resourceId, elementLayout, null);
                }
            }else {
                elementLayout.setVisibility(View.GONE);
            }
        } catch (Exception e){
            e.printStackTrace() ;
        }

    }

    private void setWidth( CommentMultipleAttachmentsAdapter.MyViewHolder holder) {
        RecyclerView.LayoutParams param = (RecyclerView.LayoutParams)holder.carousel_root_layout.getLayoutParams();
        // For example, one file gives MATCH_PARENT, while two or more files, or an empty or null
        // list, give the defaultWidth taken from the layout when the holder was built.
        param.width = ((files != null) && (files.size() == 1)) ? RecyclerView.LayoutParams.MATCH_PARENT : holder.defaultWidth;
        holder.carousel_root_layout.setLayoutParams(param);
    }

    private void processImageOrVideo(RelativeLayout fileFooterRL, SimpleDraweeView pdfFile, SimpleDraweeView finalImageOrVideoFileView, int position, SimpleDraweeView imageORvideoFile, File finalFile, SimpleDraweeView gifFile, View gifSpinner, String resourceId, View elementLayout) {

        fileFooterRL.setVisibility(View.GONE);
        pdfFile.setVisibility(View.GONE);
        finalImageOrVideoFileView.setVisibility(View.VISIBLE);
        finalImageOrVideoFileView.setTag(R.id.position2, position);
        elementLayout.setTag(R.id.position2, position);
        SimpleDraweeView imageOrVideoView = finalImageOrVideoFileView;
        imageOrVideoView.setVisibility(View.VISIBLE);
        String thumbnailToLoad = null;
        BitmapDrawable placeHolderImage = null;

        // A bitmap already held by the file becomes the placeholder and no URL is set; otherwise
        // the thumbnail URL is used, falling back to the display-properties thumbnail URL.
        if (finalFile.getThumbnailImage() != null) {
           placeHolderImage = (new BitmapDrawable(context.getResources(), finalFile.getThumbnailImage()));
        } else {
            thumbnailToLoad = finalFile.getThumbnailURL();
            if (thumbnailToLoad == null)
                thumbnailToLoad = finalFile.getDisplayProperties().getFileThumbnailUrl();
        }
        // While publishing, the gif views stay hidden from setData; otherwise the still thumbnail
        // shows first and processGif can add the animated view later.
        if(isPublishingComment){
            FrescoLoader.load(imageOrVideoView, thumbnailToLoad, placeHolderImage,0);
        } else {
            gifFile.setVisibility(View.GONE);
            gifSpinner.setVisibility(View.GONE);

            FrescoLoader.setImages(imageOrVideoView,thumbnailToLoad,null);
            String type = finalFile.getType();
            // The type must be non-null here because equals is called on it; for a gif the still
            // thumbnail stays loaded under the animated view.
            if (type.equals("gif")) {
                processGif(gifFile,finalFile,resourceId,position,gifSpinner);
            }
        }
    }

    /**
     * Schedules the animated load 400 ms later on the gif view, and keeps the Runnable as the
     * view's plain tag so setData can cancel it if the cell is rebound before it runs.
     */
    private void processGif(final SimpleDraweeView gifView, final FeedItemFile finalFile, final String resourceId, final int itemPosition, final View gifSpinner) {

        Runnable gifLoad = new Runnable() {
            @Override
            public void run() {
                // These tags hold the URL and position from the last load into this view, so a
                // rebind to the same URL can skip reloading; the position only has to be present,
                // not equal.
                String previousURL = (String) gifView.getTag(R.id.feed_item_gif_url);
                Integer previousPosition = (Integer) gifView.getTag(R.id.position2);
                String currentURL = finalFile.getFileUrl(resourceId, context, null);
                gifView.setTag(R.id.position2, itemPosition);
                gifView.setTag(R.id.feed_item_gif_url, currentURL);
                gifView.setVisibility(View.VISIBLE);
                gifSpinner.setTag(R.id.position2, itemPosition);
                gifSpinner.setVisibility(View.GONE);

                // Only reload when the gif hasn't been loaded for this url yet
                if (previousURL != null && previousPosition != null && previousURL.equals(currentURL)
                        && gifView.getTag(R.id.is_previously_loaded).equals("true")) {

                } else {
                    // Reached when there was no earlier URL or position, the URL changed, or the
                    // loaded flag is not set; the flag is then marked true for the next bind.
                    FrescoLoader.load(gifView, finalFile.getRequestMain(), null);

                    gifView.setTag(R.id.is_previously_loaded, "true");
                }

            }
        };
        gifView.setTag(gifLoad);
        gifView.postDelayed(gifLoad, 400);

    }

    /**
     * Shows the file icon and footer and hides the image and gif views; the search match title
     * would replace the file name, but setData passes null, so the file's own name is shown.
     */
    private void processNonImageFile(SimpleDraweeView pdfFile, int position, RelativeLayout fileFooterRL, SimpleDraweeView finalImageOrVideoFileView, SimpleDraweeView gifFile, View gifSpinner, MyViewHolder holder, FeedItemFile finalFile, String resourceId, View elementLayout, SearchMatchingFile searchMatchingFile) {


        pdfFile.setTag(R.id.position2, position);
        elementLayout.setTag(R.id.position2, position);
        pdfFile.setVisibility(View.VISIBLE);
        fileFooterRL.setVisibility(View.VISIBLE);
        finalImageOrVideoFileView.setVisibility(View.GONE);
        gifFile.setVisibility(View.GONE);
        gifSpinner.setVisibility(View.GONE);

        CharSequence fileNameForDisplay = finalFile.getName();
        if(searchMatchingFile != null) {
            CharSequence searchFileNameForDisplay = searchMatchingFile.getDisplayProperties().getFileDisplayTitle();
            if(!TextUtils.isEmpty(searchFileNameForDisplay)) {
                fileNameForDisplay = searchFileNameForDisplay;
            }
        }
        holder.fileNameTV.setText(fileNameForDisplay);
        String thumbUrl = finalFile.getThumbnailName();
        TextView extensionTV = holder.extensionTV;
        String type = finalFile.getType();
        // The extension is shown in upper case, while a lower-case copy drives the colour and the
        // icon. A null type clears the text and icon.
        if (type != null) {
            extensionTV.setText(type.toUpperCase());
            type = type.toLowerCase();
            UIUtils.setExtensionBG(context, type, extensionTV);
            // The app instance id is turned into a string by concatenation, so an id of 7 becomes
            // "7", or it stays null before it goes to the icon loader.
            String appInstanceId = finalFile.getAppInstanceId() != null ? finalFile.getAppInstanceId() + "" : null;
            FrescoLoader.loadFileIcon(type, context, thumbUrl, resourceId, pdfFile,finalFile.getFileFormat(), appInstanceId, null,finalFile.isMobilePreviewAvailable());
        } else {
            extensionTV.setText("");
            // Clearing the URI drops any icon left in this recycled view by an earlier file.
            pdfFile.setImageURI((String) null);
        }

    }

    /**
     * Looks up every child view once for each inflated cell, so binding does no view lookups.
     */
    class MyViewHolder extends RecyclerView.ViewHolder{
        SimpleDraweeView imageORvideoFile;
        SimpleDraweeView gifFile ;
        ProgressBar feedSpinner;
        SimpleDraweeView pdfFile ;
        RelativeLayout fileFooterRL ;
        View playOverlay ;
        TypefaceTextView fileNameTV ;
        TextView extensionTV ;
        TypefaceTextView search_matchesTV ;
        View elementLayout ;
        RelativeLayout carousel_root_layout ;
        int defaultWidth ;
        TextView moreTV ;
        View more_overlay ;
        MyViewHolder(View view)
        {
            super(view);
            imageORvideoFile = view.findViewById(R.id.carousel_image_feed);
            gifFile = view.findViewById(R.id.carousel_gif_feed);
            pdfFile = view.findViewById(R.id.carousel_file_feed);
            playOverlay = view.findViewById(R.id.playOverlay);
            feedSpinner = view.findViewById(R.id.feed_spinner);
            fileFooterRL = view.findViewById(R.id.file_footer);
            extensionTV = view.findViewById(R.id.extension);
            moreTV = view.findViewById(R.id.moreTV);
            fileNameTV = view.findViewById(R.id.file_name);
            search_matchesTV = view.findViewById(R.id.search_matches_tv);
            elementLayout =  view.findViewById(R.id.element_layout);
            more_overlay =  view.findViewById(R.id.more_overlay);
            carousel_root_layout  = view.findViewById(R.id.carousel_root_layout);
            // Read from the freshly inflated layout params before setWidth ever changes them, so
            // this is the layout's own width that setWidth restores for lists with more than one
            // file.
            defaultWidth = carousel_root_layout.getLayoutParams().width;
        }
    }

    /**
     * onItemLongClicked receives the bound position; onClickItem receives the file as a ConvoFile,
     * the image-or-video view and the position.
     */
    public interface OnItemLongClickListener {
        void onItemLongClicked(int position);
        public void onClickItem(ConvoFile singleFile, SimpleDraweeView imageView, int position);
    }

}
